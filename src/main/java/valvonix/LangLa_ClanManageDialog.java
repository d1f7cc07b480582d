/*
 * Clan management dialog (leader, vice leader): sends the clan info text typed in
 * (CLAN_SET_INFO: UTF text), which the info tab shows after the next clan message.
 */
package valvonix;

import com.tgame.model.Caption;

public class LangLa_ClanManageDialog extends LangLa_InputDialog {

    public LangLa_ClanManageDialog(MainScreen screen) {
        super(screen, 240, 110);
        addField(new mTextBox(10, 48, 220, "Giới thiệu gia tộc", this, 0), 120);
    }

    @Override
    public void paint(Graphics g) {
        this.drawFrame(g, this.cx, this.cy, this.width, this.height, Caption.manageClan, (byte) 2, this.closable);
        mFont.drawString(mFont.fontDefault, g, "Giới thiệu gia tộc:", 10, 33, 0, -1, 0);
    }

    @Override
    protected Message request() {
        String text = field.getText().trim();
        if (text.length() == 0) {
            field.setFocus(true);
            return null;
        }
        Message m = Message.create(MessageHandler.CLAN_SET_INFO);
        m.writeUTF(text);
        return m;
    }
}
