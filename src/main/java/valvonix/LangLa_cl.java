package valvonix; public class LangLa_cl {}
