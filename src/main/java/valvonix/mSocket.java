package valvonix; public class mSocket {}
