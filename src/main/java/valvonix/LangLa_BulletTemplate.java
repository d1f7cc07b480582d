package valvonix;

/**
 * A bullet kind: how it flies (type 5 also sends eight bullets from around the target), its
 * speed in pixels per tick, the icons it cycles through and the effect it leaves (0 = none).
 */
public class LangLa_BulletTemplate {
    public int id;
    public byte type;
    public int speed;
    public short[] icons;
    public short effectId;
}
