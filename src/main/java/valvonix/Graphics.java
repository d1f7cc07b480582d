package valvonix; public class Graphics {}
