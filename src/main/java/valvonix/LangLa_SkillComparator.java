/*
 * Reads Char.gI().selectedSkill on every compare, so the order depends on the selection at sort
 * time; with no character or no selected skill, only levelNeed decides.
 */
package valvonix;

import java.util.Comparator;

/**
 * So sanh skill: skill dang chon cua nhan vat luon dung dau danh sach; phan
 * con lai sap xep theo cap do yeu cau giam dan.
 */
public class LangLa_SkillComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        Skill o1 = (Skill) obj1;
        Skill o2 = (Skill) obj2;
        Skill p = o1;
        if (Char.gI() != null && Char.gI().selectedSkill != null) {
            if (p.idTemplate == Char.gI().selectedSkill.idTemplate && o2.idTemplate != Char.gI().selectedSkill.idTemplate) {
                return -1;
            }
            if (o2.idTemplate == Char.gI().selectedSkill.idTemplate && p.idTemplate != Char.gI().selectedSkill.idTemplate) {
                return 1;
            }
        }
        // Subtracting puts the higher levelNeed first: levelNeed 10 against 30 gives 20, so o2
        // sorts ahead.
        return o2.getSkillTemplate().levelNeed - p.getSkillTemplate().levelNeed;
    }
}
