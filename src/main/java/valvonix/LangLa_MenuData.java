package valvonix; public class LangLa_MenuData {}
