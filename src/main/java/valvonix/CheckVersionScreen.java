package valvonix; public class CheckVersionScreen {}
