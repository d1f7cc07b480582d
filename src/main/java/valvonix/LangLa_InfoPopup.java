package valvonix; public class LangLa_InfoPopup {}
