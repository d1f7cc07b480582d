package valvonix; public class LangLa_SkillAttack {}
