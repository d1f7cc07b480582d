package valvonix; public class LangLa_MenuEntry {}
