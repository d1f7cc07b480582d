/*
 * An automatic walk of the player, run by GameSrc every frame: to a point of a map, or to an NPC
 * (on a given map or wherever the server places it). When the player is on another map, GameSrc
 * asks the server once to go there and waits for the map; then the player walks to the point.
 * A point of (0, 0) or (-1, -1) means no particular point: arriving on the map is enough.
 */
package valvonix;

public class LangLa_AutoMove {

    /** NPC to reach, -1 for none. */
    public int npcId = -1;
    public int npcX = -1, npcY = -1;
    /** Map to reach, -1 when the server finds the NPC's map. */
    public int mapId = -1;
    public int x, y;
    /** Set once the go-to request has been sent. */
    public boolean requested;
    /** Set once the player walks to the point on the target map. */
    public boolean walking;

    public LangLa_AutoMove(int mapId, int x, int y) {
        this.mapId = mapId;
        this.x = x;
        this.y = y;
    }

    public LangLa_AutoMove(int npcId, int npcX, int npcY, int mapId, int x, int y) {
        this(mapId, x, y);
        this.npcId = npcId;
        this.npcX = npcX;
        this.npcY = npcY;
    }

    /** The point to walk to on the target map, or null when arriving on the map is enough. */
    public XYEntity getPoint() {
        if (npcX > 0 || npcY > 0) {
            return XYEntity.create(npcX, npcY);
        }
        if (x > 0 || y > 0) {
            return XYEntity.create(x, y);
        }
        return null;
    }
}
