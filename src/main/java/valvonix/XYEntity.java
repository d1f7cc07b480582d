package valvonix; public class XYEntity {}
