package valvonix; public class mConfig {}
