package valvonix;

/**
 * Attack data of one skill: its timelines (one frame list per variant) and the effect shown on the
 * target when it is hit (hitType 1 places it at the target's anchor point).
 */
public class LangLa_SkillAttack {
    public int id;
    public short hitEffect;
    public byte hitType;
    public LangLa_SkillFrame[][] timelines;
}
