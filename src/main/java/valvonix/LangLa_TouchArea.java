package valvonix;

/**
 * A tap target: a rectangle (x, y)-(x2, y2) in its container's coordinates with an id, the list it
 * belongs to (or null), the handler that receives the tap and optional data.
 */
public class LangLa_TouchArea {
    public int id;
    public int x;
    public int y;
    public int x2;
    public int y2;
    public LangLa_ScrollRegion list;
    public LangLa_ActionHandler handler;
    public Object data;

    public LangLa_TouchArea(int id, int x1, int y1, int x2, int y2, LangLa_ScrollRegion region, LangLa_ActionHandler handler) {
        this(id, x1, y1, x2, y2, region, handler, null);
    }

    public LangLa_TouchArea(int id, int x1, int y1, int x2, int y2, LangLa_ScrollRegion region, LangLa_ActionHandler handler, Object data) {
        this.id = id;
        this.x = x1;
        this.y = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.list = region;
        this.handler = handler;
        this.data = data;
    }

    public boolean contains(int px, int py) {
        return px >= this.x && px < this.x2 && py >= this.y && py < this.y2;
    }
}
