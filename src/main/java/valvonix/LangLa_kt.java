package valvonix; public class LangLa_kt {}
