package valvonix; public class LangLa_ClanManageDialog {}
