package valvonix;

/**
 * A skill a character has learned: template id and level. Name, icon, kind and cooldowns come from
 * the skill template with the same id in DataCenter.
 */
public class Skill {
    public int idTemplate;
    public int level;

    public Skill(int idTemplate, int level) {
        this.idTemplate = idTemplate;
        this.level = level;
    }

    /** The template for idTemplate, or null when the game data has none. */
    public Template getSkillTemplate() {
        Template[] arr = DataCenter.gI().skillTemplates;
        if (arr == null || this.idTemplate < 0 || this.idTemplate >= arr.length) {
            return null;
        }
        return arr[this.idTemplate];
    }

    public boolean isBuff() {
        Template t = getSkillTemplate();
        return t != null && t.type == Template.TYPE_BUFF;
    }

    /** Cooldown in milliseconds at this skill's level (level 1 is the first entry). */
    public int getEffectiveCoolDown() {
        Template t = getSkillTemplate();
        if (t == null || t.coolDown == null || t.coolDown.length == 0) {
            return 0;
        }
        int i = Math.max(0, Math.min(this.level - 1, t.coolDown.length - 1));
        return t.coolDown[i];
    }

    /** Skill template from the game data file. */
    public static class Template {
        public static final byte TYPE_PASSIVE = 0;
        public static final byte TYPE_BUFF = 2;
        public int id;
        public String name;
        public short idIcon;
        public int levelNeed;
        public byte type;
        /** Cooldown in milliseconds per level. */
        public int[] coolDown;
        /** Effect played instead while the caster carries effect 122, 0 for none. */
        public short altEffect;
    }
}
