/*
 * Shows a four-tab panel. The first tab is a weekly schedule of timed events. The second is a
 * wrapped text notice. The third is a boss list with detail views and reward icons. The fourth is
 * a second list drawn from caption texts. A static initializer fills one shared, sorted event
 * table, and every schedule lookup filters that table by day. The constructor reads the notice
 * text and the boss entries from a Message in a fixed order, then builds the scroll regions.
 * getButtons turns those regions into hit targets with action ids. handleEvent and onAction
 * route those ids to panel state changes, popups, or auto-movement.
 */
package valvonix;

import com.tgame.model.Caption;

import java.util.Collections;
import java.util.Vector;

/**
 * Tab content is indexed by currentTab(), 0 to 3, and regions[tab] holds that tab's scroll
 * regions. The boss and list tabs each switch between a list view and a detail view using a
 * boolean flag.
 */
public class LangLa_SchedulePanel extends LangLa_TabPanel {

    /**
     * This is the event table shared by every instance, filled once in the static initializer and
     * kept sorted by LangLa_ScheduleEvent.comparator. Each entry carries its own day index from 0
     * to 6.
     */
    private static Vector bossEvents = new Vector();

    
    /**
     * The Message must hold, in this order, one UTF notice string, then one byte giving the boss
     * count, then that many pairs of UTF strings (title, then detail text). Everything is inside a
     * try, so a failure part way through is only printed and leaves the remaining regions unbuilt.
     */
    public LangLa_SchedulePanel(MainScreen p, Message msg) {
        super(p);
        try {
            LangLa_MenuData leftCommand = new LangLa_MenuData(5000);
            leftCommand.labels = Caption.tabCaptions;
            setPages(leftCommand, 170, 74, 4);
            closable=false;
            this.setSize(348, 216);
            // The initial day tab comes from Utlis.getDay(), and getActiveEvent uses the same
            // call, so the panel opens on the day whose events are tested for activity.
            selectedDay = Utlis.getDay();
            // With the width of 348 set just above, each of the seven day columns is (348 - 10) /
            // 7 = 48 pixels. The day strip, the event grid and rebuildPager all use that value.
            slotWidth = ((this.width - 10) / 7);
            // Event names are wrapped to a six-way split of the inner width, (348 - 10) / 6 = 56,
            // minus 8. That gives 48-pixel lines, the width of a grid cell.
            int cellX = (this.width - 10) / 6;
            listHeight = getContentHeight() - 30;
            rowHeight = 35;
            leftMargin = 6;
            topY = contentY() + 2;

            // Four tab slots. Slots 2 and 3 each hold three regions: the list, the detail body,
            // and the detail header that closes the detail view when tapped.
            this.regions = new LangLa_ScrollRegion[4][];
            
            // Region 0: Event schedule tab selector
            this.regions[0] = new LangLa_ScrollRegion[1];
            // One horizontal row of seven cells, each slotWidth wide and 18 high. A selection in
            // it arrives in handleEvent as id 1020 and switches the shown day.
            this.regions[0][0] = new LangLa_ScrollRegion((byte) 0, leftMargin, this.topY, slotWidth * 7, 18, slotWidth, 7);
            
            // Split event names into lines
            for (int d = 0; d < 7; d++) {
                // Name wrapping is stored on the shared static events, so each new panel re-splits
                // the same objects and overwrites their lines. Paint reads evt.lines to size each
                // cell's text block.
                Vector dayEvents = getEventsForDay(d);
                for (int i = 0; i < dayEvents.size(); i++) {
                    LangLa_ScheduleEvent evt = (LangLa_ScheduleEvent)dayEvents.get(i);
                    evt.lines = mFont.splitTextToLineArray(mFont.fontTitle, evt.name, cellX - 8);
                }
            }
            // The table is already sorted by the static initializer, so this re-sort leaves its
            // order unchanged unless the comparator looks at the freshly set lines.
            Collections.sort(bossEvents, LangLa_ScheduleEvent.comparator);
            // This must run after slotWidth and leftMargin are set, because the grid's origin and
            // cell size come from them.
            this.rebuildPager();
            
            // Region 1: text from the message
            try {
                // The notice is read first because the boss count byte follows it in the stream.
                // If this read throws, the inner catch swallows it, regions[1] stays null, and
                // reading goes on with the boss list.
                String msgText = msg.readUTF();
                
                
                // The text is split on the two-character sequence backslash-n as passed to
                // Utlis.split. Each part is then wrapped to 348 - 8 - 46 = 294 pixels, so one
                // logical line can become several rows.
                String[] parts = Utlis.split(msgText, "\\n");
                messageLines.clear();
                for (int j = 0; j < parts.length; j++) {
                    Vector lines = mFont.splitTextToLines(mFont.fontDefault, parts[j], width - 8 - 46);
                    messageLines.addAll(lines);
                }
                this.regions[1] = new LangLa_ScrollRegion[1];
                // Row height 14 and one row per wrapped line. paintMessage indexes messageLines
                // directly by row, so the item count must equal messageLines.size().
                this.regions[1][0] = new LangLa_ScrollRegion((byte) 1, 14, contentY()+14, width - 8 - 20, 154, 14, messageLines.size());

            } catch (Exception e) {
                
            }
            
            // Region 2: Boss list from Message
            bossTexts = new String[2][msg.reader.dis.readByte()];
            // bossTexts[0][i] is the title shown in the list and bossTexts[1][i] is the detail
            // text, which is split and wrapped only when the entry is opened in handleEvent.
            for (int i = 0; i < bossTexts[0].length; i++) {
                bossTexts[0][i] = msg.readUTF();
                bossTexts[1][i] = msg.readUTF();
            }
            // Must come after bossTexts is filled, since the per-boss icon table is sized by
            // bossTexts[0].length.
            this.initItemSlots();
            
            
            // The detail body region starts with zero rows. handleEvent id 9980 replaces it with
            // one sized to the wrapped detail lines of the chosen boss.
            this.regions[2] = new LangLa_ScrollRegion[3];
            this.regions[2][0] = new LangLa_ScrollRegion((byte) 1, 13, contentY()+11, width - 8 - 18, 162, 27, bossTexts[0].length);
            this.regions[2][1] = new LangLa_ScrollRegion((byte) 1, 13, contentY() + 45, width - 8 - 18, 105, 15, 0);
            this.regions[2][2] = new LangLa_ScrollRegion((byte) 1, 13, contentY()+11, width - 8 - 18, 27, 27, 1);
            
            // Region 3: Madara list from Caption
            madaraTexts = Caption.guideTexts;
            

            // Same three-region layout as the boss tab, but the list count comes from
            // Caption.guideTexts[0] instead of the Message. The detail body is 120 high instead of
            // 105 because this tab has no reward row.
            this.regions[3] = new LangLa_ScrollRegion[3];
            this.regions[3][0] = new LangLa_ScrollRegion((byte) 1, 13, contentY()+11, width - 8 - 18, 162, 27, madaraTexts[0].length);
            this.regions[3][1] = new LangLa_ScrollRegion((byte) 1, 13, contentY() + 45, width - 8 - 18, 120, 15, 0);
            this.regions[3][2] = new LangLa_ScrollRegion((byte) 1, 13, contentY()+11, width - 8 - 18, 27, 27, 1);
            
            // This records on GameSrc whether any event of today's entries is active right now. It
            // is computed once per panel creation, not on update.
            GameSrc.gI().noActiveEvent = (this.getActiveEvent() == null);
            
            // The action button's id 1011 is handled in handleEvent. update() enables it only
            // while a boss detail is open and hasFindNpc allows that boss.
            actionButton = this.createButton(this.width-75, this.height - 37, Caption.findNpc, this, 1011, - 8);
            this.addToPage(actionButton, 2);
            this.setPage(0);
            
        } catch (Exception e) {
            Utlis.println(e);
        }
    }
    /**
     * This is the find button on the boss detail view. Its disabled state is recomputed every
     * update().
     */
    private LangLa_Button actionButton;
    /**
     * This is parallel to itemSlots: itemsPerBoss[b][k] is the reward Item drawn in slot k for
     * boss b. Both are null wherever no icon list was set or the template id was missing.
     */
    private Item[][] itemsPerBoss;
    /**
     * Out-of-range boss indices are silently dropped. For example, if the server sends 10 bosses,
     * the calls for indices 10 to 20 do nothing and those icons never appear.
     */
    private static void setIcons(int[][] itemsPerBoss, int boss, int[] items) {
        if (boss >= 0 && boss < itemsPerBoss.length) {
            itemsPerBoss[boss] = items;
        }
    }
   
    /**
     * Builds reward items and their tap regions for each boss index that has an icon list. Indices
     * 0 to 2 have none and stay null.
     */
    private void initItemSlots() {
        // item icons per boss index
        int[][] iconsPerBoss = new int[bossTexts[0].length][];
        // Each array lists item template ids for one boss index. They are used both as Item
        // template ids and, through getIconId(), to pick the drawn icon.
        setIcons(iconsPerBoss, 3, new int[]{687, 248, 163});
        setIcons(iconsPerBoss, 4, new int[]{687, 163, 191});
        setIcons(iconsPerBoss, 5, new int[]{566, 428, 218});
        setIcons(iconsPerBoss, 6, new int[]{564, 428, 218});
        setIcons(iconsPerBoss, 7, new int[]{8, 7, 163});
        setIcons(iconsPerBoss, 8, new int[]{163, 5});
        setIcons(iconsPerBoss, 9, new int[]{9, 192, 163});
        setIcons(iconsPerBoss, 10, new int[]{566, 564, 218});
        setIcons(iconsPerBoss, 11, new int[]{164, 216, 163});
        setIcons(iconsPerBoss, 12, new int[]{218, 9, 163});
        setIcons(iconsPerBoss, 13, new int[]{163, 192});
        setIcons(iconsPerBoss, 14, new int[]{476, 763, 10});
        setIcons(iconsPerBoss, 15, new int[]{178, 161, 9});
        setIcons(iconsPerBoss, 16, new int[]{354, 218, 599});
        setIcons(iconsPerBoss, 17, new int[]{434, 558, 619});
        setIcons(iconsPerBoss, 18, new int[]{687, 163});
        setIcons(iconsPerBoss, 19, new int[]{176, 428, 160});
        setIcons(iconsPerBoss, 20, new int[]{191, 163, 160});

        // Both arrays have the server's boss count as their length, so paint and getButtons
        // can index them with the same row or selectedBoss value.
        this.itemsPerBoss = new Item[iconsPerBoss.length][];
        this.itemSlots = new LangLa_ScrollRegion[iconsPerBoss.length][];


        // build per-boss item arrays and item slot regions
       int t = DataCenter.gI() != null && DataCenter.gI().ItemTemplate != null ? DataCenter.gI().ItemTemplate.length : 0;
        // t is the number of known item templates, or 0 when DataCenter or its template table is
        // missing. In that case every id fails the range check and all slots stay null.
        for (int b = 0; b < iconsPerBoss.length; b++) {
            if (iconsPerBoss[b] == null) continue;
            this.itemsPerBoss[b] = new Item[iconsPerBoss[b].length];
            this.itemSlots[b] = new LangLa_ScrollRegion[iconsPerBoss[b].length];
            for (int k = 0; k < iconsPerBoss[b].length; k++) {
                int iconId = iconsPerBoss[b][k];
                // Ids outside the template table, and ids whose template entry is null, leave a
                // null hole in both arrays. Every reader checks for null per slot.
                if (iconId <0 || iconId >= t) continue;
                if (DataCenter.gI().ItemTemplate[iconId] != null) {
                    Item it = new Item(iconId, true);
                    // These listed ids have isLock cleared after construction. All other items
                    // keep whatever lock state the Item constructor gave them, and paintBossPanel
                    // draws a lock overlay only when isLock is set.
                    if(iconId==191 || iconId==164 ||
                            iconId==476 || iconId==178 || iconId==176 || iconId==160){
                        it. isLock = false;
                    }
                    this.itemsPerBoss[b][k] = it;
                    // Slot k sits at x = 75 + k * 35, so for example 75, 110 and 145. This matches
                    // the x used by drawItemSlot in paintBossPanel, so the tap area lines up with
                    // the drawn icon.
                    this.itemSlots[b][k] = new LangLa_ScrollRegion((byte) 1, 75 + k*35, contentY() + height - 63, 28, 28, 1, 1);
                }
            }
        }
    }

    /**
     * This is the day index 0 to 6 shown by the schedule tab. It changes through id 1020, after
     * which the pager is rebuilt for that day's event count.
     */
    private int selectedDay;

    private int slotWidth;

    /**
     * Only the day-0 instances are added to this list and the next one. isCaoThuActive and
     * isMadaraActive scan these lists instead of searching the whole table.
     */
    private static Vector caoThuList = new Vector();
    private static Vector madaraList = new Vector();
    static {
        // Start and end values are seconds after midnight, as the trailing times confirm: 24600 =
        // 6 × 3600 + 50 × 60. Each day gets 24 entries, plus one more on days 0, 2 and 4, so those
        // days have 25.
        for (int day = 0; day < 7; day++) {
            // The last two arguments are read elsewhere as mapId and npcId. These entries have
            // mapId -1 and npcId 99, so choosing one in handleEvent ends in goTo(99).
            bossEvents.add(new LangLa_ScheduleEvent(day, Caption.eventNames[2], 24600, 25200, -1, 99)); // 6:50
            bossEvents.add(new LangLa_ScheduleEvent(day, Caption.eventNames[2], 35400, 36000, -1, 99)); // 9:50
            bossEvents.add(new LangLa_ScheduleEvent(day, Caption.eventNames[2], 46200, 46800, -1, 99)); // 12:50
            bossEvents.add(new LangLa_ScheduleEvent(day, Caption.eventNames[2], 57000, 57600, -1, 99)); // 15:50
            bossEvents.add(new LangLa_ScheduleEvent(day, Caption.eventNames[2], 67800, 68400, -1, 99)); // 18:50
            
            // npcId -2 marks these entries. In handleEvent 1010 they open a text popup of spawn
            // maps instead of a confirm or a move.
            bossEvents.add(new LangLa_ScheduleEvent(day, "Boss Vĩ Thú", 25200, 28800, -1, -2)); // 07:00-08:00
            bossEvents.add(new LangLa_ScheduleEvent(day, "Boss Vĩ Thú", 37800, 41400, -1, -2)); // 10:30-11:30
            bossEvents.add(new LangLa_ScheduleEvent(day, "Boss Vĩ Thú", 59400, 63000, -1, -2)); // 16:30-17:30
            bossEvents.add(new LangLa_ScheduleEvent(day, "Boss Vĩ Thú", 72000, 75600, -1, -2)); // 20:00-21:00
            
            // npcId -5 marks these entries. After confirmation, handleEvent 2001 starts an
            // auto-move with 78 as its first argument and 86 as its fourth.
            bossEvents.add(new LangLa_ScheduleEvent(day, "Boss Hang VT", 25200, 28800, -1, -5)); // 07:00-08:00
            bossEvents.add(new LangLa_ScheduleEvent(day, "Boss Hang VT", 36000, 39600, -1, -5)); // 10:00-11:00
            bossEvents.add(new LangLa_ScheduleEvent(day, "Boss Hang VT", 46800, 50400, -1, -5)); // 13:00-14:00
            bossEvents.add(new LangLa_ScheduleEvent(day, "Boss Hang VT", 61200, 64800, -1, -5)); // 17:00-18:00
            bossEvents.add(new LangLa_ScheduleEvent(day, "Boss Hang VT", 72000, 75600, -1, -5)); // 20:00-21:00
            
            // mapId 57 routes these entries in handleEvent 1010 to the entrance menu instead of
            // the confirm dialog.
            LangLa_ScheduleEvent cao1 = new LangLa_ScheduleEvent(day, Caption.eventNames[1], 32400, 36000, 57, -1);
            LangLa_ScheduleEvent cao2 = new LangLa_ScheduleEvent(day, Caption.eventNames[1], 36000, 39600, 57, -1);
            LangLa_ScheduleEvent cao3 = new LangLa_ScheduleEvent(day, Caption.eventNames[1], 39600, 43200, 57, -1);
            LangLa_ScheduleEvent cao4 = new LangLa_ScheduleEvent(day, Caption.eventNames[1], 50400, 54000, 57, -1);
            LangLa_ScheduleEvent cao5 = new LangLa_ScheduleEvent(day, Caption.eventNames[1], 68400, 72000, 57, -1);
            LangLa_ScheduleEvent cao6 = new LangLa_ScheduleEvent(day, Caption.eventNames[1], 75600, 79200, 57, -1);
            // These three statics are reassigned on every pass, so after the loop they hold the
            // day-6 instances.
            caoThuStart = cao1;
            caoThuMid   = cao4;
            caoThuLate  = cao5;
            bossEvents.add(cao1); // 9-10
            bossEvents.add(cao2); // 10-11
            bossEvents.add(cao3); // 11-12
            bossEvents.add(cao4); // 14-15
            bossEvents.add(cao5); // 19-20
            bossEvents.add(cao6); // 21-22
            if(day==0){
                caoThuList.add(cao1);
                caoThuList.add(cao2);
                caoThuList.add(cao3);
                caoThuList.add(cao4);
                caoThuList.add(cao5);
                caoThuList.add(cao6);
            }
            
            // Boss Đệ Tử: 20:00-21:00, map 79
            bossDeTu=new LangLa_ScheduleEvent(day, Caption.eventNames[9], 72000, 75600, 79, -1);
            // bossDeTu is also overwritten each day and ends as the day-6 instance. handleEvent
            // 2001 checks its isActive() before moving to map 79.
            bossEvents.add(LangLa_SchedulePanel.bossDeTu);
            
            // npcId -4 routes these entries to the map-86 auto-move in handleEvent 2001, gated by
            // isMadaraActive().
            LangLa_ScheduleEvent madara1=new LangLa_ScheduleEvent(day, "Boss Madara", 72000, 75600, -1, -4); 
            LangLa_ScheduleEvent madara2=new LangLa_ScheduleEvent(day, "Boss Madara", 75600, 79200, -1, -4);            
            bossEvents.add(madara1);
            bossEvents.add(madara2);
            if(day==0){
                madaraList.add(madara1);
                madaraList.add(madara2);
            }
            
            
            // Only days 0, 2 and 4 get this npcId 105 entry. Choosing it warps by player level:
            // 102 at level 60 or above, 68 at 50 to 59, and 59 otherwise.
            if(day==0 ||
                day==2 ||
                day==4){
                bossEvents.add(new LangLa_ScheduleEvent(day, Caption.eventNames[7],77400, 81600, -1, 105));
            }
            bossEvents.add(new LangLa_ScheduleEvent(day, Caption.eventNames[3], 80820, 81420, -1, 32));

        }
        // Sorted once so every getEventsForDay result comes back in comparator order. The grid
        // index used by listPager.selected depends on that order.
        Collections.sort(bossEvents, LangLa_ScheduleEvent.comparator);

    }
    
    /**
     * This holds the wrapped notice rows, one string per row of regions[1][0].
     */
    private Vector messageLines = new Vector();
    /**
     * This holds the wrapped rows of the open boss detail. It is rebuilt on each 9980 selection
     * and read by index in paintBossPanel.
     */
    private Vector bossDetailLines = new Vector();
    private Vector madaraDetailLines = new Vector();
    private String[][] bossTexts;
    private String[][] madaraTexts;
    /**
     * When true, tab 2 shows the header, detail body and rewards instead of the list. Id 9980 sets
     * it and id 9981 clears it.
     */
    private boolean showingBossDetail;
    private boolean showingMadaraDetail;
    /**
     * This is the boss row last opened. It indexes bossTexts, itemsPerBoss and itemSlots, and
     * picks the 1011 destination.
     */
    private int selectedBoss;
    private int selectedMadara;
    /**
     * The event grid for the selected day: seven columns, with rows from Utlis.ceilDiv of the
     * day's event count and 7. Its selected value is a flat index row × 7 + column into
     * getEventsForDay(selectedDay).
     */
    private LangLa_GridRegion listPager;
    
    /**
     * Returns the first of today's events, in sorted order, whose isActive() is true, or null when
     * none is.
     */
    public static LangLa_ScheduleEvent getActiveEvent() {
        Vector events = getEventsForDay(Utlis.getDay());
        for (int i = 0; i < events.size(); i++) {
            LangLa_ScheduleEvent e = (LangLa_ScheduleEvent)events.elementAt(i);
            if (e.isActive())
                return e;
        }
        return null;
    }
    
    /**
     * Linear filter over the shared table. It returns a new Vector in table order, so callers can
     * index it without touching bossEvents.
     */
    private static Vector getEventsForDay(int day) {
        Vector result = new Vector();
        for (int i = 0; i < bossEvents.size(); i++) {
            if (((LangLa_ScheduleEvent)bossEvents.get(i)).day == day)
                result.add(bossEvents.get(i));
        }
        return result;
    }
    
    /**
     * Builds the tap targets for the current tab. Each region becomes a command whose id later
     * reaches handleEvent, so the ids here must match the cases there.
     */
    @Override
    public Vector getButtons() {
        Vector sub = super.getButtons();
        switch(currentTab()) {
            case 0:
                // Day-strip regions get ids 1020 upward, one per region (only one exists).
                // handleEvent treats any id from 1020 to 1029 as a day change.
                int i = 0;
                for (; i < this.regions[currentTab()].length; i++)
                    sub.addElement(this.regions[currentTab()][i].createZone(1020 + i, this));
                if (this.listPager != null) {
                    sub.addElement(this.listPager.createZone(1010, this));
                }
                break;
            case 1:
                i = 0;
                for (; i < this.regions[currentTab()].length; i++) {
                    sub.addElement(this.regions[currentTab()][i].createZone(1030, this));
                }
                break;
            case 2:
                // In the list view only the list is tappable (9980). In the detail view the header
                // (9981) closes it, and each non-null reward slot sends 3000 with its Item as
                // data.
                if (!showingBossDetail) {
                    sub.addElement(regions[currentTab()][0].createZone(9980, this));
                } else {
                    sub.addElement(regions[currentTab()][2].createZone(9981, this));
                    sub.addElement(regions[currentTab()][1].createZone(1030, this));
                    // itemSlots rows are null for bosses without icon lists, so the whole reward
                    // loop is skipped for them.
                    if(itemSlots[selectedBoss]!=null){
                        for (i = 0; i < itemSlots[selectedBoss].length; i++) {
                            if(itemSlots[selectedBoss][i]!=null){
                                sub.addElement(itemSlots[selectedBoss][i].toItemCommand(3000, this, itemsPerBoss[selectedBoss][i]));
                            }
                        }
                    } 
                }
                break;
            case 3:
                // This mirrors tab 2 with its own ids: 8980 opens a detail and 8981 closes it.
                // There are no reward slots here.
                if (!showingMadaraDetail) {
                    sub.addElement(regions[currentTab()][0].createZone(8980, this));
                } else {
                    sub.addElement(regions[currentTab()][2].createZone(8981, this));
                    sub.addElement(regions[currentTab()][1].createZone(2030, this));
                }
                break;
        }  return sub;
    }
    private Item selectedItem;
    /**
     * Paints the current tab. Tab 0 is drawn inline; the other tabs are delegated to their own
     * paint methods.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        switch(currentTab()) {
            case 0:
                this.beginClip(g, this.regions[currentTab()][0]);
                LangLa_ScrollRegion r0 = this.regions[currentTab()][0];
                
                // The selected day gets a different box style and white text. The other days use
                // the default colour, so the strip always shows which day the grid lists.
                for (int i=0;i<r0.itemCount;i++){
                    int col = (selectedDay == i) ? -1 : -6488;
                    int x = 2 + i * slotWidth;
                    this.drawBox(g, x , 0, slotWidth - 4, 18, i == selectedDay ? -20 : -19, 84, 5, 1, 1);

                    mFont.drawString(mFont.fontDefault, g, Caption.dayNames[i], x + slotWidth/2 - 2 , 2 + mFont.getFontHeight(mFont.fontDefault)/2, 2, col, -10275328);
                }
                this.endClip(g);
                // The grid walks rows then columns while count advances across every cell, so
                // count equals row × 7 + column. For example, row 1, column 2 is event 9.
                Vector dayEvents = getEventsForDay(selectedDay);
                int count = 0;
                if (dayEvents.size() > 0){
                    this.beginClip(g, this.listPager);
                    // The loop visits every row, but drawing only happens for rows the pager
                    // reports visible. count still advances for hidden rows to keep the index
                    // aligned.
                    for (int i = 0; i < this.listPager.itemCount; i++) {
                        for (int j = 0; j < this.listPager.columns; j++) {
                            // Cells past the end of the day's events are left blank. For example,
                            // with 25 events, row 3 has 4 filled cells and 3 empty ones.
                            if (count < dayEvents.size()) {
                                LangLa_ScheduleEvent event = (LangLa_ScheduleEvent)dayEvents.get(count);
                                if(this.listPager.isRowVisible(i)){
                                    try {
                                        int col = -6488;
                                        // An event running now gets a highlighted box and text
                                        // colour.
                                        if (event.isActive() && event.day == Utlis.getDay()){
                                            col = -2560;
                                            drawBox(g, 2 + j * this.listPager.rowHeight, 7 + i * this.listPager.rowHeight, slotWidth - 6, rowHeight + 5, -21, 84, 5, 1, 1);
                                        }else{
                                           drawBox(g, 2 + j * this.listPager.rowHeight, 7 + i * this.listPager.rowHeight, slotWidth - 6, rowHeight + 5, -14, 84, 5, 1, 1);
                                        }
                                        int line = event.lines.length;
                                        for (int k = 0; k < line; k++) {
                                            mFont.drawBitmapString(Graphics.scaledFont(75), g, event.lines[k], j * this.listPager.rowHeight + slotWidth/2 - 1, 15 + i * this.listPager.rowHeight + k * mFont.getFontHeight(mFont.fontTitle), 2, col, -10275328);
                                        }
                                        // The time range goes directly below the wrapped name
                                        // lines, offset by line count × title font height. A
                                        // two-line name pushes it down two rows.
                                        mFont.drawBitmapString(Graphics.scaledFont(75), g, Utlis.formatTime(event.start) + " - " + Utlis.formatTime(event.end), j * this.listPager.rowHeight + slotWidth/2 - 1, 15 + i * this.listPager.rowHeight + line * mFont.getFontHeight(mFont.fontTitle), 2, col, -10275328);
                                        // This outlines the cell whose flat index matches
                                        // listPager.selected, the same index handleEvent 1010 uses
                                        // to fetch the event.
                                        if (count == this.listPager.selectedIndex) {
                                            g.setColor(-1);
                                            g.drawRect(2 + j * this.listPager.rowHeight - 1, 7 + i * this.listPager.rowHeight - 1, slotWidth - 6 + 1, rowHeight + 5 + 1);
                                        }
                                    } catch (Exception e) {
                                        
                                    }
                                }
                                
                            }
                            count++;
                        }
                    }
                    this.endClip(g);
                }
                break;
            case 1:
                this.paintMessage(g);
                break;
            case 2:
                this.paintBossPanel(g);
                break;
            case 3:
                this.paintMadaraPanel(g);
                break;
        }
    }
    /**
     * True when any day-0 instance in caoThuList reports isActive(). It gates every entrance warp
     * in openWarpOrNotice.
     */
    private static boolean isCaoThuActive() {
        for (int j = 0; j < caoThuList.size(); j++) {
            LangLa_ScheduleEvent e = (LangLa_ScheduleEvent) caoThuList.get(j);
            if (e.isActive()) {
                return true;
            }
        }
        return false;
    }
    /**
     * Same check over madaraList. It gates the npcId -4 branch of handleEvent 2001.
     */
    private static boolean isMadaraActive() {
        for (int j = 0; j < madaraList.size(); j++) {
            LangLa_ScheduleEvent e = (LangLa_ScheduleEvent) madaraList.get(j);
            if (e.isActive()) {
                return true;
            }
        }
        return false;
    }
    /**
     * Draws the notice rows. Row i reads messageLines.get(i), relying on the region's item count
     * equalling the list size.
     */
    private void paintMessage(Graphics g) {
        this.drawBackground(g, 9, contentY() + 5, this.width - 8 - 10, this.getContentHeight()-10, 4, 55, 56);

        
        
        this.beginClip(g, this.regions[currentTab()][0]);
        
        LangLa_ScrollRegion messageRegion = this.regions[currentTab()][0];
        
        // Only rows the region reports visible are drawn, at y = i × itemSize + 6 (itemSize is 14
        // for this region).
        for (int i = 0; i < this.regions[currentTab()][0].itemCount; i++) {
            if(this.regions[currentTab()][0].isRowVisible(i)){
                mFont.drawRaw(g, (String)messageLines.get(i), 5, i*messageRegion.rowHeight + 6, 0, -1);

            }
        }
        this.endClip(g);
        
    }
    
    /**
     * The list view draws every visible boss row with its reward icons. The detail view draws the
     * header, the wrapped text, and the reward slots under the reward label.
     */
    private void paintBossPanel(Graphics g) {
        this.drawBackground(g, 7, contentY() + 5, this.width - 8 - 6, this.getContentHeight()-10, 4, 55, 56);
        if (!showingBossDetail) {
            this.beginClip(g, this.regions[currentTab()][0]);
            
            for (int i = 0; i < regions[currentTab()][0].itemCount; i++) {
                if(this.regions[currentTab()][0].isRowVisible(i)){
                    drawBox(g, 0, i*this.regions[currentTab()][0].rowHeight, this.regions[currentTab()][0].width, 26, -17, 84, 5, 1, 1);
                    LangLa_ImageDraw.drawImage(g, 395, 0, 6, i*this.regions[currentTab()][0].rowHeight + 8, 20);
                    // A pressed row draws its title one pixel lower than the 12-pixel baseline, as
                    // press feedback.
                    if(this.regions[currentTab()][0].pressed == i)
                        mFont.drawRaw(g, bossTexts[0][i], 22, 13 + i*this.regions[currentTab()][0].rowHeight, 0, -1);
                    else    
                        mFont.drawRaw(g, bossTexts[0][i], 22, 12 + i*this.regions[currentTab()][0].rowHeight, 0, -1);
                    // Reward icons are right-aligned in the row: icon h of n starts at width - n ×
                    // 25 + h × 25. With three icons they sit at width - 75, width - 50 and width -
                    // 25.
                    if(itemsPerBoss!=null && itemsPerBoss[i]!=null){
                        for (int h = 0; h < itemsPerBoss[i].length; h++) {
                            if(itemsPerBoss[i][h]!=null){
                                // A 22 × 22 frame is drawn first and the item icon is centred in
                                // it 12 pixels in. A lock overlay follows only for items whose
                                // isLock is still set.
                                LangLa_ImageDraw.drawImageSized(g, 53, 0, this.regions[currentTab()][0].width - ( itemsPerBoss[i].length)*25 + (h)*25, 2 + i*this.regions[currentTab()][0].rowHeight, 22, 22);
                                LangLa_ImageDraw.drawIcon(g, itemsPerBoss[i][h].getIconId(), 0, this.regions[currentTab()][0].width - ( itemsPerBoss[i].length)*25 + (h)*25 + 12, 1 + i*this.regions[currentTab()][0].rowHeight + 12, 95, (byte) 3);
                               
                                if(itemsPerBoss[i][h].isLock){
                                     LangLa_ImageDraw.drawImage(g, 44, 0, this.regions[currentTab()][0].width - ( itemsPerBoss[i].length)*25 + (h)*25 + 2, 2 + i*this.regions[currentTab()][0].rowHeight + 2, 80);
                                }
                            }
                        }
                    }
                }
            }
            this.endClip(g);
            this.regions[currentTab()][0].paintScrollBar(g,-4, -10);
        } else {
            // The header row repeats the selected boss title. Tapping it (id 9981) returns to the
            // list, and the icon at the right edge is dimmed with alpha 30 while pressed.
            this.beginClip(g, this.regions[currentTab()][2]);
            drawBox(g, 0, 0*this.regions[currentTab()][2].rowHeight, this.regions[currentTab()][2].width, 26, -17, 84, 5, 1, 1);
            if(this.regions[currentTab()][2].pressed == 0){
                mFont.drawRaw(g, bossTexts[0][selectedBoss], 22, 13, 0, -1);
                g.setAlpha(30);
                LangLa_ImageDraw.drawImage(g, 398, 0, this.regions[currentTab()][2].width - 21, 5, 20);
                g.resetAlpha();
            }
            else{
                mFont.drawRaw(g, bossTexts[0][selectedBoss], 22, 12, 0, -1);
                LangLa_ImageDraw.drawImage(g, 398, 0, this.regions[currentTab()][2].width - 22, 4, 20);
            }
            LangLa_ImageDraw.drawImage(g, 396, 0, 6, 0*this.regions[currentTab()][2].rowHeight + 8, 20);
            
            this.endClip(g);
            this.beginClip(g, this.regions[currentTab()][1]);
            
            // Every detail row is drawn without a visibility check. The region's item count was
            // set to bossDetailLines.size() in handleEvent 9980, so the indices stay in range.
            for (int i = 0; i < this.regions[currentTab()][1].itemCount; i++) {
                mFont.drawAndMeasure(mFont.fontDefault, g, (String) bossDetailLines.get(i), 2, 6 + i*this.regions[currentTab()][1].rowHeight, 0, -1, 0);
            }
            this.endClip(g);
            this.regions[currentTab()][1].paintScrollBar(g,-12, -10);
            // Rewards use x = 75 + i × 35, the same as the itemSlots tap regions. The slot whose
            // Item equals selectedItem, the last one tapped, is drawn highlighted.
            if(itemsPerBoss!=null && itemsPerBoss.length > 0 && itemsPerBoss[selectedBoss]!=null){
                 mFont.drawRaw(g, Caption.rewardLabel , 16, contentY() + this.height - 52, 0, -1);
                for (int i = 0; i < itemsPerBoss[selectedBoss].length; i++) {
                    if(itemsPerBoss[selectedBoss][i]!=null){
                        drawItemSlot(g, (75 + i *35), contentY() + this.height - 72, itemsPerBoss[selectedBoss][i], selectedItem!=null? selectedItem.equals(itemsPerBoss[selectedBoss][i]) : false);
                    }
                }
            }
        }
    }
    
    /**
     * Same list/detail layout as paintBossPanel, using madaraTexts and madaraDetailLines, with no
     * reward icons.
     */
    private void paintMadaraPanel(Graphics g) {
        this.drawBackground(g, 7, contentY() + 5, this.width - 8 - 6, this.getContentHeight()-10, 4, 55, 56);
        if (!showingMadaraDetail) {
            this.beginClip(g, this.regions[currentTab()][0]);
            for (int i = 0; i < regions[currentTab()][0].itemCount; i++) {
                if(this.regions[currentTab()][0].isRowVisible(i)){
                    drawBox(g, 0, i*this.regions[currentTab()][0].rowHeight, this.regions[currentTab()][0].width, 26, -17, 84, 5, 1, 1);
                    LangLa_ImageDraw.drawImage(g, 395, 0, 6, i*this.regions[currentTab()][0].rowHeight + 8, 20);
                    if(this.regions[currentTab()][0].pressed == i)
                        mFont.drawRaw(g, madaraTexts[0][i], 22, 13 + i*this.regions[currentTab()][0].rowHeight, 0, -1);
                    else    
                        mFont.drawRaw(g, madaraTexts[0][i], 22, 12 + i*this.regions[currentTab()][0].rowHeight, 0, -1);

                }
            }
            this.endClip(g);
            this.regions[currentTab()][0].paintScrollBar(g,-4, -10);
        } else {
            this.beginClip(g, this.regions[currentTab()][2]);
            drawBox(g, 0, 0*this.regions[currentTab()][2].rowHeight, this.regions[currentTab()][2].width, 26, -17, 84, 5, 1, 1);
            if(this.regions[currentTab()][2].pressed == 0){
                mFont.drawRaw(g, madaraTexts[0][selectedMadara], 22, 13, 0, -1);
                g.setAlpha(30);
                LangLa_ImageDraw.drawImage(g, 398, 0, this.regions[currentTab()][2].width - 21, 5, 20);
                g.resetAlpha();
            }
            else{
                mFont.drawRaw(g, madaraTexts[0][selectedMadara], 22, 12, 0, -1);
                LangLa_ImageDraw.drawImage(g, 398, 0, this.regions[currentTab()][2].width - 22, 4, 20);
            }
            LangLa_ImageDraw.drawImage(g, 396, 0, 6, 0*this.regions[currentTab()][2].rowHeight + 8, 20);
            
            this.endClip(g);
            this.beginClip(g, this.regions[currentTab()][1]);
            for (int i = 0; i < this.regions[currentTab()][1].itemCount; i++) {
                mFont.drawAndMeasure(mFont.fontDefault, g, (String) madaraDetailLines.get(i), 2, 6 + i*this.regions[currentTab()][1].rowHeight, 0, -1, 0);
            }
            this.endClip(g);
            this.regions[currentTab()][1].paintScrollBar(g,-12, -10);
        }
    }
    
    /**
     * Advances every non-null region and the pager each frame. A null regions[1] slot, left when
     * the notice read failed, is skipped here.
     */
    @Override
    public void onShow() {
        for (int i = 0; i < this.regions.length; i++) {
            for (int j = 0; j < this.regions[i].length; j++) {
                if (this.regions[i][j]!=null)
                    this.regions[i][j].update();
            }
        }
        
        if (this.listPager != null)
            this.listPager.update();
        
        // The button stays usable only when a boss detail is open and hasFindNpc accepts that
        // boss. Returning to the list disables it on the next frame.
        if(showingBossDetail && hasFindNpc(selectedBoss)) {
            actionButton.setLocked(false);
        } else {
           actionButton.setLocked(true); 
        }
    }
    /**
     * Lists the boss indices that have a find destination in handleEvent 1011. Indices 8, 11, 12,
     * 13 and 15, and anything not listed, return false.
     */
    private static boolean hasFindNpc(int bossIdx) {
        switch(bossIdx) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                return true;
            case 8:
            case 11:
            case 12:
            case 13:
            case 15:
                return false;
        }
        return false;
    }

    /**
     * The superclass handles the event first. The day-strip check runs before the switch, so the
     * dayEvents used below already reflect a day just chosen.
     */
    @Override
    public void handleEvent(LangLa_TouchArea action, int i, int j) {
        super.handleEvent(action, i, j);
        // Only a non-negative selection changes the day. A tap on no cell reports a negative value
        // and is ignored.
        if (action.id >= 1020 && action.id < 1030 && action.list.selectedIndex >= 0) {
            selectedDay = action.list.selectedIndex;
            rebuildPager();
        }
        // This is fetched fresh on every event, so the listPager.selected index is always resolved
        // against the currently shown day's sorted list.
        Vector dayEvents = getEventsForDay(selectedDay);
        switch(action.id) {
            case 1011:
                // Players with idClass 0 get a message and the panel stays open. Every other path
                // of 1011 ends with close().
                if(Char.gI().idClass == 0) {
                    GameSrc.gI().showMessage(Caption.needClassMessage, -1);
                    return;
                }
                // Maps the opened boss row to a destination, either a goTo target or an auto-move.
                // Rows with no case, or an empty case, only close the panel.
                switch(selectedBoss) {
                    case 2:
                    case 9:
                    case 6:
                    case 7:
                        GameSrc.gI().goTo(32);
                        break;
                    case 3:
                        GameSrc.gI().goTo(102);
                        break;
                    case 4:
                        GameSrc.gI().goTo(98);
                        break;
                    case 5:
                        GameSrc.gI().goTo(59);
                        break;
                    case 10:
                        GameSrc.gI().goTo(99);
                        break;
                    case 13:
                        break;
                    case 14:
                        GameSrc.gI().autoMove = new LangLa_AutoMove(78, -1, -1, 86, 0, 0);
                        break;
                    case 16:
                        // Level picks the destination map: 60 or above gives 102, 50 to 59 gives
                        // 68, and below 50 gives 59. For example, level 55 warps toward 68.
                        int mapToWarp = Char.gI().level() >= 60 ? 102 : Char.gI().level() >= 50 ? 68 : 59;
                        GameSrc.gI().autoMove = new LangLa_AutoMove(105, -1, -1, mapToWarp, 0, 0);
                        break;
                    case 17:
                        GameSrc.gI().goTo(93);
                        break;
                    case 18:
                        GameSrc.gI().goTo(45);
                        break;
                    case 19:
                        GameSrc.gI().autoMove = new LangLa_AutoMove(75, -1, -1, 86, 0, 0);
                        break;
                    case 20:
                        GameSrc.gI().goTo(21);
                        break;    
                    case 8:
                        break;
                    case 11:
                        break;
                    case 12:
                    case 15:
                    case 0:
                    case 1:
                        break;    
                } close();
                return;
            case 1010:
                // The index is range-checked here because a tap past the last event of a row
                // yields an index with no event behind it.
                if (this.listPager.selectedIndex >= 0 && this.listPager.selectedIndex < dayEvents.size()) {
                    // Unlike the 1011 check for idClass == 0, this rejects any idClass of 0 or
                    // below and shows a popup instead of a message.
                    if (Char.gI().idClass <= 0) {
                        currentPopup = createTextPopup(Caption.needClassPopup, this, i, j, 180);
                        return;
                    }

                    LangLa_ScheduleEvent selected = (LangLa_ScheduleEvent)dayEvents.get(this.listPager.selectedIndex);
                    // The npcId -2 check must come before the mapId test, because these entries
                    // have mapId -1 and would otherwise fall into the confirm branch.
                    if (selected.npcId == -2) {
                        // Vĩ Thú: hiển thị các map xuất hiện.
                        this.currentPopup = createTextPopup("Boss Vĩ Thú xuất hiện tại 9 map: Làng Cát, Mây, Sương Mù, Miếu Iwa, Làng Đá, Amega, Rừng Nấm, Làng Mưa, Akatsuki (khu 0-8). Xem chi tiết ở Cẩm Nang.", this, i, j, 180);
                    } else if (selected.mapId != 57) {
                        // The confirm text is the caption with the event name substituted.
                        // Confirming raises id 2001, handled below by looking up the same
                        // listPager.selected entry.
                        DataCenter.gI().currentScreen.showConfirm(Utlis.replaceAll(Caption.moveToEventQuestion, selected.name), 2001, this);
                        return;
                    } else {
                        // Entries with mapId 57 open a menu of five entrances with option ids 2001
                        // to 2005. onAction maps each id to a map and a target position.
                        int method = 1;
                        Vector normal = new Vector();
                        normal.addElement(new LangLa_MenuEntry(2001, Caption.caoThuEntrances[0])); // map 57
                        normal.addElement(new LangLa_MenuEntry(2002, Caption.caoThuEntrances[1])); // map 65
                        normal.addElement(new LangLa_MenuEntry(2003, Caption.caoThuEntrances[2])); // map 87
                        normal.addElement(new LangLa_MenuEntry(2004, Caption.caoThuEntrances[3])); // map 79
                        normal.addElement(new LangLa_MenuEntry(2005, Caption.caoThuEntrances[4])); // map 73
                        if (normal.size() > 0) {
                            String[] options = new String[normal.size()];
                            short[] optionID = new short[normal.size()];
                            for (int l = 0; l < normal.size(); l++) {
                                LangLa_MenuEntry opt = (LangLa_MenuEntry)normal.elementAt(l);
                                options[l] = opt.text;
                                optionID[l] = (short)opt.id;
                            }
                            // The menu is wrapped in a command with id 3000. The option chosen
                            // arrives in onAction through its short id.
                            this.currentPopup = createMenu(this, i, j, new LangLa_MenuData(3000, optionID, options));
                        }
                    }
                }
                break;
            case 2001:
                {
                    // This re-reads the entry at listPager.selected for the current day. It relies
                    // on the selection being unchanged since the confirm was shown.
                    LangLa_ScheduleEvent event = (LangLa_ScheduleEvent)dayEvents.get(this.listPager.selectedIndex);
                    // mapId 79 with npcId -1 matches only the Boss Đệ Tử entries.
                    // bossDeTu.isActive() decides between moving, a you-are-here message, or a
                    // not-yet message.
                    if (event.mapId == 79 && event.npcId == -1) {
                        if (bossDeTu != null && bossDeTu.isActive()) {
                            if (GameSrc.gI().mapID == 79) {
                                GameSrc.gI().showMessage("Boss H\u1ed3 Ly \u0111ang \u1edf g\u1ea7n \u0111\u00e2y, h\u00e3y \u0111i t\u00ecm xung quanh. N\u1ebfu kh\u00f4ng t\u00ecm th\u1ea5y h\u00e3y th\u1eed \u0111\u1ed5i k\u00eanh khu v\u1ef1c.", -2560);
                            } else {
                                GameSrc.gI().autoMove = new LangLa_AutoMove(79, 1036, 141);
                            }
                        } else {
                            GameSrc.gI().showMessage("Kh\u00f4ng th\u1ec3 t\u00ecm th\u1ea5y Boss H\u1ed3 Ly, hi\u1ec7n t\u1ea1i ch\u01b0a \u0111\u1ebfn th\u1eddi gian di\u1ec5n ra ho\u1ea1t \u0111\u1ed9ng n\u00e0y.", -1);
                        }
                        close();
                        break;
                    }
                    // The order of these checks matters: the -4 and -5 markers must be handled
                    // before the general mapId and npcId branches, since both have mapId -1 and
                    // negative npcIds.
                    if (event.npcId == -4) {
                        if (!isMadaraActive()) {
                            GameSrc.gI().showMessage("Ch\u01b0a \u0111\u1ebfn th\u1eddi gian xu\u1ea5t hi\u1ec7n Si\u00eau Boss Madara (20:00 v\u00e0 21:00).", -1);
                        } else if (GameSrc.gI().mapID == 86) {
                            GameSrc.gI().showMessage("Si\u00eau Boss Madara \u0111ang \u1edf Tr\u01b0\u1eddng h\u1ecdc, h\u00e3y \u0111\u1ed5i k\u00eanh khu 0-8 \u0111\u1ec3 t\u00ecm.", -2560);
                        } else {
                            GameSrc.gI().autoMove = new LangLa_AutoMove(86, 2295, 315);
                        }
                        close();
                        break;
                    }
                    // Every path in this case ends with close(), except the ticket-event check,
                    // which returns early and leaves the panel open.
                    if (event.npcId == -5) {
                        GameSrc.gI().autoMove = new LangLa_AutoMove(78, -1, -1, 86, 0, 0);
                        close();
                        break;
                    }
                    // For entries with a map, the npcId is passed as the first auto-move argument
                    // and the map as the fourth, the same argument layout the 1011 auto-moves use.
                    if (event.mapId >= 0) {
                        GameSrc.gI().autoMove = new LangLa_AutoMove(event.npcId, -1, -1, event.mapId, 0, 0);
                    } else if (event.npcId >= 0) {
                        // Non-negative npcIds without a map: 30 and 105 have special handling, and
                        // any other id goes straight to goTo(npcId). For example, the npcId 99 and
                        // 32 entries end up there.
                        if (event.npcId == 30) {
                            if (ticketEvent == null || !ticketEvent.isActive()) {
                                GameSrc.gI().showMessage(Caption.ticketEventClosed, -1);
                                return;
                            }
                            if (GameSrc.gI().mapID == 86) {
                                GameSrc.gI().showMessage(Caption.ticketEventHere, -2560);
                            } else {
                                GameSrc.gI().autoMove = new LangLa_AutoMove(86, 0, 0);
                            }
                        } else if (event.npcId == 105) {
                            // The same level-to-map rule as boss case 16 in 1011 is used here for
                            // the npcId 105 event.
                            int mapToWarp = Char.gI().level() >= 60 ? 102 : Char.gI().level() >= 50 ? 68 : 59;
                            GameSrc.gI().autoMove = new LangLa_AutoMove(105, -1, -1, mapToWarp, 0, 0);
                        } else {
                            GameSrc.gI().goTo(event.npcId);
                        }
                    }
                    close();
                    break;
                }
            // Shows a tooltip for the tapped reward. The Item is stored in selectedItem so
            // paintBossPanel can highlight its slot.
            case 3000:
                {
                    selectedItem = (Item) action.data;
                    Item item = selectedItem;
                    currentPopup = LangLa_ItemTooltip.show(this, action.x + 2, action.y, 32, item);
                    LangLa_SoundManager.gI().playClickSound();
                    return;
                }
            // Opens a list-tab detail. The chosen text is split and wrapped to 348 - 8 - 40 = 300
            // pixels, and the body region is rebuilt with one row per wrapped line.
            case 8980:
                if (action.list.selectedIndex >= 0) {
                    selectedMadara = action.list.selectedIndex;
                    String[] btLines = Utlis.split(madaraTexts[1][selectedMadara], "\\n");
                    madaraDetailLines.clear();
                    for (int j2 = 0; j2 < btLines.length; j2++) {
                        Vector lines = mFont.splitTextToLines(mFont.fontDefault, btLines[j2], width - 8 - 40);
                        madaraDetailLines.addAll(lines);
                    }
                    // The region is replaced rather than resized, so its row count always matches
                    // madaraDetailLines. The paint loop depends on that.
                    this.regions[3][1] = new LangLa_ScrollRegion((byte) 1, 13, contentY() + 45, width - 8 - 18, 120, 15, madaraDetailLines.size());                    
                    showingMadaraDetail = true;
                }
                break;
            case 8981:
                showingMadaraDetail = false;
                break;
            // This is the boss counterpart of 8980. selectedBoss is set here and later decides the
            // reward icons, the action button's enabled state, and the 1011 destination.
            case 9980:
                if (action.list.selectedIndex >= 0) {
                    this.selectedBoss = action.list.selectedIndex;
                    String[] btLines = Utlis.split(bossTexts[1][selectedBoss], "\\n");
                    bossDetailLines.clear();
                    for (int j2 = 0; j2 < btLines.length; j2++) {
                        Vector lines = mFont.splitTextToLines(mFont.fontDefault, btLines[j2], this.width - 8 - 40);
                        bossDetailLines.addAll(lines);
                    }
                    // Body height 105 leaves space under the text for the reward label and item
                    // slots drawn at contentY() + height - 72.
                    this.regions[2][1] = new LangLa_ScrollRegion((byte) 1, 13, contentY() + 45, width - 8 - 18, 105, 15, bossDetailLines.size());
                    showingBossDetail = true;
                }
                break;
            case 9981:
                showingBossDetail = false;
                break;
        }
    }
    private int listHeight;
    private int rowHeight;
    private int leftMargin;
    private int topY;

    /**
     * First index is the tab and second is the region within that tab. Slot 1 may be null if the
     * notice could not be read.
     */
    private LangLa_ScrollRegion[][] regions;
    /**
     * This is parallel to itemsPerBoss. It holds the tap regions for reward slots, null where no
     * item was built.
     */
    private LangLa_ScrollRegion[][] itemSlots;
    /**
     * Read only by the npcId 30 branch of handleEvent 2001. A null value makes that branch show
     * the closed message and return.
     */
    private static LangLa_ScheduleEvent ticketEvent;
    /**
     * These three are set in the static initializer to day-6 instances and are not read by the
     * code in this panel.
     */
    private static LangLa_ScheduleEvent caoThuStart;
    private static LangLa_ScheduleEvent caoThuMid;
    private static LangLa_ScheduleEvent caoThuLate;
    private static LangLa_ScheduleEvent bossDeTu;
    
    /**
     * Recreated rather than updated so the row count follows the selected day. For example, a day
     * with 25 events gets Utlis.ceilDiv(25, 7) rows of seven cells.
     */
    private void rebuildPager() {
        this.listPager = new LangLa_GridRegion((byte) 1, leftMargin, contentY() + 25, slotWidth * 7, slotWidth * 3, slotWidth,
                Utlis.ceilDiv(getEventsForDay(selectedDay).size(), 7), 7);
    }

    /**
     * Receives the entrance menu choice, ids 2001 to 2005. Each one moves toward a fixed map and
     * position through openWarpOrNotice, then closes the panel.
     */
    @Override
    public void onAction(int i, Object obj, LangLa_ActionHandler handler) {
        
        // Ids outside 2001 to 2005 fall through with no effect and the panel stays open.
        switch(i) {
    case 2001: // map 57
            openWarpOrNotice(57, 958, 443);
            close();
            break;
    case 2002: // map 65
            openWarpOrNotice(65, 906, 137);
            close();
            break;
    case 2003: // map 87
            openWarpOrNotice(87, 969, 150);
            close();
            break;
    case 2004: // map 79
            openWarpOrNotice(79, 1036, 141);
            close();
            break;
    case 2005: // map 73
            openWarpOrNotice(73, 751, 178);
            close();
            break;
}
    }

    /**
     * Required by the handler interface. The panel takes no action on fired events.
     */
    @Override
    public void onEvent(int i, Object obj) {
    }
    
    /**
     * Shows the closed message when no day-0 instance is active, and the you-are-here message when
     * already on mapId. Otherwise it sets an auto-move to (x, y) on that map.
     */
    private static void openWarpOrNotice(int mapId, int x, int y) {
        if (!isCaoThuActive()) {
            GameSrc.gI().showMessage(Caption.caoThuClosed, -1);
        } else if (GameSrc.gI().mapID == mapId) {
            GameSrc.gI().showMessage(Caption.caoThuHere, -2560);
        } else {
            GameSrc.gI().autoMove = new LangLa_AutoMove(mapId, x, y);
        }
    }
}
