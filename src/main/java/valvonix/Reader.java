package valvonix; public class Reader {}
