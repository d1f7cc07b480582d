package valvonix; public class LangLa_TabBar {}
