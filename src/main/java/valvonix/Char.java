package valvonix; public class Char {}
