package valvonix;

/**
 * An effect animation: the frames it shows in order, each a frameData id drawn at an offset.
 */
public class LangLa_EffectData {
    public int id;
    public Frame[] frames;

    public static class Frame {
        public short frameId;
        public short dx;
        public short dy;
    }
}
