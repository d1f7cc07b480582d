package valvonix; public class LangLa_Popup {}
