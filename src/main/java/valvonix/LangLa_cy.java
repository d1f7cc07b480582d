package valvonix; public interface LangLa_cy {}
