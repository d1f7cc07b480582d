package valvonix; public class LangLa_FrameData {}
