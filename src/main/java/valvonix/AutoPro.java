package valvonix; public class AutoPro {}
