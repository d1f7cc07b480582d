package valvonix;

/**
 * One frame of a skill timeline: the caster's pose, an effect to start at an offset from the
 * caster and a bullet to fire from an offset (0 = none).
 */
public class LangLa_SkillFrame {
    public byte pose;
    public short effectId;
    public short effectDx;
    public short effectDy;
    public short bulletId;
    public short bulletDx;
    public short bulletDy;
}
