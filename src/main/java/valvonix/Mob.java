package valvonix; public class Mob {}
