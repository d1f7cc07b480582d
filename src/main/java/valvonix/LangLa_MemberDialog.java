/*
 * Leader's dialog for one clan member: sends the silver amount typed in as a reward from the clan
 * fund to that member (CLAN_MEMBER_REWARD: UTF name, int amount).
 */
package valvonix;

import com.tgame.model.Caption;

public class LangLa_MemberDialog extends LangLa_Dialog {
    private String memberName;
    private mTextBox amountField;

    public LangLa_MemberDialog(MainScreen screen, String memberName) {
        this.p = screen;
        this.memberName = memberName;
        this.setSize(220, 125);
        amountField = new mTextBox(85, 60, 110, "", this, 0, 2, 0);
        amountField.maxLength = 10;
        addTextField(amountField);
        this.addButton(Caption.confirm, 100);
    }

    @Override
    public void paint(Graphics g) {
        this.a(g, this.cx, this.cy, this.width, this.height, Caption.memberDialog, (byte) 2, this.r);
        mFont.drawString(mFont.fontDefault, g, Caption.memberInfoLabels[3] + " " + memberName, 10, 38, 0, -1, 0);
        mFont.drawString(mFont.fontDefault, g, "Thưởng bạc:", 10, 65, 0, -1, 0);
    }

    private void submit() {
        int amount;
        try {
            amount = amountField.getNumber();
        } catch (Exception e) {
            amount = 0;
        }
        if (amount <= 0) {
            DataCenter.gI().currentScreen.showMessage(Caption.invalidNumber, -65536);
            return;
        }
        Message m = Message.create(MessageHandler.CLAN_MEMBER_REWARD);
        m.writeUTF(memberName);
        m.writeInt(amount);
        m.send();
        this.close();
    }

    @Override
    public void onEvent(int id, Object data) {
        if (data == amountField) {
            submit();
        }
    }

    @Override
    public void a(LangLa_TouchArea area, int x, int y) {
        super.a(area, x, y);
        if (area.id == 100) {
            submit();
        }
    }
}
