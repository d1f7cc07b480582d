package valvonix; public class LangLa_ScrollRegion {}
