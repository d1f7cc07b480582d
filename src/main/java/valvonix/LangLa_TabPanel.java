package valvonix; public class LangLa_TabPanel {}
