package valvonix; public class LangLa_FontData {}
