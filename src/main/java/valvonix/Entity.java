package valvonix; public class Entity {}
