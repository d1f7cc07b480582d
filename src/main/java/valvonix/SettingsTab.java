package valvonix; public class SettingsTab {}
