package valvonix; public class Writer {}
