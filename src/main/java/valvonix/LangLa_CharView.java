package valvonix; public class LangLa_CharView {}
