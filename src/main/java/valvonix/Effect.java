package valvonix; public class Effect {}
