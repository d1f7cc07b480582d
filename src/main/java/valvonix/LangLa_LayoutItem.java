package valvonix; public class LangLa_LayoutItem {}
