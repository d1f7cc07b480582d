package valvonix; public class Binary2 {}
