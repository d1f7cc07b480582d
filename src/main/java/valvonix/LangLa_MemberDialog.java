/*
 * Leader's dialog for one clan member: sends the silver amount typed in as a reward from the clan
 * fund to that member (CLAN_MEMBER_REWARD: UTF name, int amount).
 */
package valvonix;

import com.tgame.model.Caption;

public class LangLa_MemberDialog extends LangLa_InputDialog {
    private String memberName;

    public LangLa_MemberDialog(MainScreen screen, String memberName) {
        super(screen, 220, 125);
        this.memberName = memberName;
        addAmountField(0);
    }

    @Override
    public void paint(Graphics g) {
        paintAmountForm(g, Caption.memberDialog, Caption.memberInfoLabels[3] + " " + memberName, -1, "Thưởng bạc:");
    }

    @Override
    protected Message request() {
        int amount = amount(Integer.MAX_VALUE);
        if (amount == 0) {
            return null;
        }
        Message m = Message.create(MessageHandler.CLAN_MEMBER_REWARD);
        m.writeUTF(memberName);
        m.writeInt(amount);
        return m;
    }
}
