package valvonix; public class ItemOption {}
