package valvonix; public class LangLa_EffectAnim {}
