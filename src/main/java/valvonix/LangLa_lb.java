package valvonix; public class LangLa_lb {}
