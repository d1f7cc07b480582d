package valvonix; public class LangLa_ly {}
