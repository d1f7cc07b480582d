package valvonix; public interface LangLa_CharViewListener {}
