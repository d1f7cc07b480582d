package valvonix; public class LangLa_fo {}
