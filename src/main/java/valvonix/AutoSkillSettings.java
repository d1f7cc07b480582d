package valvonix;

import java.util.Vector;

/**
 * Settings kept across runs: the skills the auto routine may use. The chosen skill ids are stored
 * in Binary under "auto_skill" as a comma-separated list.
 */
public class AutoSkillSettings {
    private static AutoSkillSettings instance;
    /** Template ids (Integer) of the skills chosen for auto use. */
    private final Vector autoSkills = new Vector();

    public static AutoSkillSettings gI() {
        if (instance == null) {
            instance = new AutoSkillSettings();
            instance.load();
        }
        return instance;
    }

    /** A skill can be chosen for auto use when it has a template and is not passive. */
    public static boolean isSelectableAutoSkill(Skill sk) {
        if (sk == null) {
            return false;
        }
        Skill.Template t = sk.getSkillTemplate();
        return t != null && t.type != Skill.Template.TYPE_PASSIVE;
    }

    public boolean isAutoSkillSelected(int idTemplate) {
        return autoSkills.contains(Integer.valueOf(idTemplate));
    }

    public void toggleAutoSkill(int idTemplate) {
        Integer id = Integer.valueOf(idTemplate);
        if (!autoSkills.remove(id)) {
            autoSkills.addElement(id);
        }
        save();
    }

    /** Chooses (or clears) every selectable skill on the game's skill bar. */
    public void setAllAutoBarSkillsSelected(boolean selected) {
        Vector bar = GameSrc.gI().skillBar;
        for (int i = 0; i < bar.size(); i++) {
            Skill sk = (Skill) bar.elementAt(i);
            if (!isSelectableAutoSkill(sk)) {
                continue;
            }
            Integer id = Integer.valueOf(sk.idTemplate);
            autoSkills.remove(id);
            if (selected) {
                autoSkills.addElement(id);
            }
        }
        save();
    }

    private void load() {
        autoSkills.clear();
        try {
            String[] ids = Binary.readUTF("auto_skill").split(",");
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].trim().length() > 0) {
                    autoSkills.addElement(Integer.valueOf(ids[i].trim()));
                }
            }
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    private void save() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < autoSkills.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(autoSkills.elementAt(i));
        }
        Binary.writeUTF("auto_skill", sb.toString());
    }
}
