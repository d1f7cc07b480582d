package valvonix; public class SkillClan {}
