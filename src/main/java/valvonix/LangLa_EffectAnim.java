/*
 * One running effect animation at a world point: it steps one frame per update through the frames
 * of DataCenter.gI().effectData[id] and is done after the last one. paint draws the frame's parts
 * (frameData icons at their offsets, mirrored when flip is set), or a plain growing burst when the
 * effect has no data.
 */
package valvonix;

public class LangLa_EffectAnim {

    /** Frames shown when the effect has no data. */
    private static final int DEFAULT_FRAMES = 8;

    public int id;
    public int x, y;
    public boolean flip;
    public int frame;
    private LangLa_EffectData data;

    public LangLa_EffectAnim(int id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
        LangLa_EffectData[] arr = DataCenter.gI().effectData;
        if (arr != null && id >= 0 && id < arr.length && arr[id] != null && arr[id].frames != null && arr[id].frames.length > 0) {
            this.data = arr[id];
        }
    }

    public int frameCount() {
        return data == null ? DEFAULT_FRAMES : data.frames.length;
    }

    public void update() {
        frame++;
    }

    public boolean isDone() {
        return frame >= frameCount();
    }

    public void paint(Graphics g) {
        if (isDone()) {
            return;
        }
        if (data == null) {
            int r = 4 + frame * 20 / DEFAULT_FRAMES;
            int lean = flip ? -frame : frame;
            g.setColor(0xfffff0a0);
            g.drawRect(x - r + lean, y - r, r * 2, r * 2);
            g.setColor(0xffffc040);
            g.fillRect(x - r / 3 + lean, y - r / 3, r * 2 / 3 + 1, r * 2 / 3 + 1);
            return;
        }
        LangLa_EffectData.Frame f = data.frames[frame];
        LangLa_FrameData[] frames = DataCenter.gI().frameData;
        if (frames == null || f.frameId < 0 || f.frameId >= frames.length || frames[f.frameId] == null || frames[f.frameId].parts == null) {
            return;
        }
        LangLa_FrameData.Part[] parts = frames[f.frameId].parts;
        for (int i = 0; i < parts.length; i++) {
            int dx = f.dx + parts[i].dx;
            LangLa_ImageDraw.drawIcon(g, parts[i].iconId & 0xffff, flip ? 2 : 0, flip ? x - dx : x + dx, y + f.dy + parts[i].dy, 3);
        }
    }
}
