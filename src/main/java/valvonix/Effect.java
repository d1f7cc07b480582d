package valvonix;

/**
 * An effect (buff or state) carried by a character in its vEffect list.
 */
public class Effect {
    public int id;

    /**
     * The effect a skill plays instead while its caster carries effect 122, from the skill
     * template; 0 when the skill has none.
     */
    public static int getAltEffect(int idSkill) {
        Skill.Template t = new Skill(idSkill, 1).getSkillTemplate();
        return t == null ? 0 : t.altEffect;
    }
}
