package valvonix; public class LangLa_AutoMove {}
