package valvonix; public class LangLa_ClanMember {}
