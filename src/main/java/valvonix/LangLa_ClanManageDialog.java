/*
 * Clan management dialog (leader, vice leader): sends the clan info text typed in
 * (CLAN_SET_INFO: UTF text), which the info tab shows after the next clan message.
 */
package valvonix;

import com.tgame.model.Caption;

public class LangLa_ClanManageDialog extends LangLa_Dialog {
    private mTextBox infoField;

    public LangLa_ClanManageDialog(MainScreen screen) {
        this.p = screen;
        this.setSize(240, 110);
        infoField = new mTextBox(10, 48, 220, "Giới thiệu gia tộc", this, 0);
        infoField.maxLength = 120;
        addTextField(infoField);
        this.addButton(Caption.confirm, 100);
    }

    @Override
    public void paint(Graphics g) {
        this.a(g, this.cx, this.cy, this.width, this.height, Caption.manageClan, (byte) 2, this.r);
        mFont.drawString(mFont.fontDefault, g, "Giới thiệu gia tộc:", 10, 33, 0, -1, 0);
    }

    private void submit() {
        String text = infoField.getText().trim();
        if (text.length() == 0) {
            infoField.setFocus(true);
            return;
        }
        Message m = Message.create(MessageHandler.CLAN_SET_INFO);
        m.writeUTF(text);
        m.send();
        this.close();
    }

    @Override
    public void onEvent(int id, Object data) {
        if (data == infoField) {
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
