package valvonix; public class LangLa_Button {}
