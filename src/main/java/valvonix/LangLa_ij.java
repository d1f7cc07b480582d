package valvonix; public class LangLa_ij {}
