package valvonix; public class LangLa_TextWidth {}
