package valvonix; public class LangLa_Dialog {}
