package valvonix; public class LangLa_cz {}
