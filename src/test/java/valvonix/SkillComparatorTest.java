package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** Skill list order: the selected skill first, the rest by required level, highest first. */
class SkillComparatorTest {

    @Test
    void selectedSkillFirstThenLevelNeedDescending() {
        DataCenter.gI().readArrDataGame(true);
        Vector skills = new Vector();
        skills.addElement(new Skill(0, 1));
        skills.addElement(new Skill(53, 1));
        skills.addElement(new Skill(2, 1));
        skills.addElement(new Skill(41, 1));
        Char.gI().selectedSkill = null;
        Collections.sort(skills, new LangLa_SkillComparator());
        assertEquals(53, ((Skill) skills.elementAt(0)).idTemplate);
        assertEquals(0, ((Skill) skills.elementAt(3)).idTemplate);
        Char.gI().selectedSkill = new Skill(2, 1);
        Collections.sort(skills, new LangLa_SkillComparator());
        assertEquals(2, ((Skill) skills.elementAt(0)).idTemplate);
        assertEquals(53, ((Skill) skills.elementAt(1)).idTemplate);
        Char.gI().selectedSkill = null;
    }
}
