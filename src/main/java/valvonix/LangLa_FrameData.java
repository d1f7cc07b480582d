package valvonix;

/**
 * One drawn frame: the icons it is made of, each at an offset from the frame's position.
 */
public class LangLa_FrameData {
    public int id;
    public Part[] parts;

    public static class Part {
        public short iconId;
        public short dx;
        public short dy;
    }
}
