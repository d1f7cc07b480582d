package valvonix; public class LangLa_MemberDialog {}
