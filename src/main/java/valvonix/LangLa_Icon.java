package valvonix; public class LangLa_Icon {}
