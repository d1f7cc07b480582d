package valvonix; public class Binary {}
