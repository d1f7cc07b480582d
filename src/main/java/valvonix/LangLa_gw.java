package valvonix; public class LangLa_gw {}
