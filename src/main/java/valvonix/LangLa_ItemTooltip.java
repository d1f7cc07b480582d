package valvonix; public class LangLa_ItemTooltip {}
