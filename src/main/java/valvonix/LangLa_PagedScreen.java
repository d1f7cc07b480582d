package valvonix; public class LangLa_PagedScreen {}
