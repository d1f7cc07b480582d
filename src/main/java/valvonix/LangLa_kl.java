package valvonix; public class LangLa_kl {}
