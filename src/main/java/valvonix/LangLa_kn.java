package valvonix; public class LangLa_kn {}
