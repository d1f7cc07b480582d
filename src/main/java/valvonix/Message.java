package valvonix; public class Message {}
