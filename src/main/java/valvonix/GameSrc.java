package valvonix; public class GameSrc {}
