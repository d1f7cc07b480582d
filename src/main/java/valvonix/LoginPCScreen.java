package valvonix; public class LoginPCScreen {}
