package valvonix; public class MainScreen {}
