package valvonix; public class Server {}
