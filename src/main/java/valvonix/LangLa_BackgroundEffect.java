package valvonix; public class LangLa_BackgroundEffect {}
