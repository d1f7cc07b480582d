package valvonix; public class LangLa_TouchArea {}
