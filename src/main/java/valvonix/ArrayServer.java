package valvonix; public class ArrayServer {}
