package valvonix; public class LangLa_TextNode {}
