package valvonix; public class LangLa_ScheduleEvent {}
