package valvonix; public class LangLa_SoundManager {}
