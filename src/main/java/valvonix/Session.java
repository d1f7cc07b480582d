package valvonix; public class Session {}
