package valvonix; public class LangLa_CheckBox {}
