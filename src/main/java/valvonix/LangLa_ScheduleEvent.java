/*
 * One entry of the weekly event table in LangLa_SchedulePanel: a day index (0 to 6, as Utlis.getDay), a name, a
 * start and end time in seconds after midnight, and the destination (map id, NPC id; -1 where
 * unused). lines holds the name wrapped to a grid cell, set by LangLa_SchedulePanel.
 */
package valvonix;

import java.util.Calendar;
import java.util.Comparator;

public class LangLa_ScheduleEvent {
    /**
     * Orders the table by day, then start time, then end time.
     */
    public static Comparator<LangLa_ScheduleEvent> comparator = new Comparator<LangLa_ScheduleEvent>() {
        @Override
        public int compare(LangLa_ScheduleEvent a, LangLa_ScheduleEvent b) {
            if (a.day != b.day) {
                return a.day - b.day;
            }
            if (a.start != b.start) {
                return a.start - b.start;
            }
            return a.end - b.end;
        }
    };

    public int day;
    public String name;
    public int start;
    public int end;
    public int mapId;
    public int npcId;
    public String[] lines = new String[0];

    public LangLa_ScheduleEvent(int day, String name, int start, int end, int mapId, int npcId) {
        this.day = day;
        this.name = name;
        this.start = start;
        this.end = end;
        this.mapId = mapId;
        this.npcId = npcId;
    }

    /**
     * True while the local time of day lies in [start, end). The day is not tested here: the
     * panel filters by day itself, and the per-day lists (caoThuList, madaraList) and bossDeTu
     * stand for the same window on every day.
     */
    public boolean isActive() {
        Calendar now = Calendar.getInstance();
        int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        return seconds >= start && seconds < end;
    }
}
