package valvonix; public class mTextBox {}
