package valvonix; public class LangLa_TextLayout {}
