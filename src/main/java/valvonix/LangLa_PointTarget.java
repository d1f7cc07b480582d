package valvonix; public class LangLa_PointTarget {}
