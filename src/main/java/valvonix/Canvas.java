package valvonix; public class Canvas {}
