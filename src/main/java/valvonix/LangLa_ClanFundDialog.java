package valvonix; public class LangLa_ClanFundDialog {}
