package valvonix; public class LangLa_SlideLayout {}
