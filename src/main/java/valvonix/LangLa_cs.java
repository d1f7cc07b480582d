package valvonix; public class LangLa_cs {}
