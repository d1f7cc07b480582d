package valvonix; public class LangLa_EffectData {}
