package valvonix; public class LangLa_Bullet {}
