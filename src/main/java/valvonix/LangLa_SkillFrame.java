package valvonix; public class LangLa_SkillFrame {}
