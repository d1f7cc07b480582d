package valvonix; public class LangLa_BulletTemplate {}
