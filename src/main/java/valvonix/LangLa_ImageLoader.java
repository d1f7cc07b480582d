package valvonix; public class LangLa_ImageLoader {}
