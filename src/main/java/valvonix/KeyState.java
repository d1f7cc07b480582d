package valvonix; public class KeyState {}
