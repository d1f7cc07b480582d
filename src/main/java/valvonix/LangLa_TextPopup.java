/*
 * Shows a text popup: the text is wrapped to the box width minus 20, at most 10 lines of 13 px are
 * visible with a minimum height of 100, and the lines sit in a list box. The only button has id
 * 2001, which calls the parent's b with this popup. The list command 2000 does nothing.
 */
package valvonix;

import java.util.Vector;

public class LangLa_TextPopup extends LangLa_Popup {
    private LangLa_Button[] buttons = new LangLa_Button[1];
    private LangLa_ScrollRegion[] buttonSlots;
    private LangLa_ScrollRegion listBox;
    public String[] lines;

    public LangLa_TextPopup(int x, int y, int boxWidth, MainScreen parent, String text) {
        this.owner = parent;
        this.setXY(x, y);
        // Text containing "c#" is wrapped by mFont.splitTextToLines into a Vector; other text goes to mFont.splitTextToLineArray.
        // Both use the box width minus 20.
        if (text != null && text.indexOf("c#") >= 0) {
            Vector wrapped = mFont.splitTextToLines(mFont.fontDefault, text, boxWidth - 20);
            this.lines = new String[wrapped.size()];
            wrapped.copyInto(this.lines);
        } else {
            this.lines = mFont.splitTextToLineArray(mFont.fontDefault, text, boxWidth - 20);
        }

        // For example, 25 lines give 10 visible and height 140, while 3 lines give 49, which is
        // raised to 100.
        int visibleLines = this.lines.length > 10 ? 10 : this.lines.length;
        int boxHeight = visibleLines * 13 + 10;
        if (boxHeight < 100) {
            boxHeight = 100;
        }

        this.setSize(boxWidth, boxHeight);
        this.buttons[0] = new LangLa_Button(boxWidth - 17, 3, 0, 0, "", parent, 2001, 52);
        this.buttonSlots = this.createButtonZones(this.buttons);
        // The list box holds every line at 13 px each, but its visible height is at most 10 lines.
        this.listBox = new LangLa_ScrollRegion((byte) 1, 0, 5, boxWidth, visibleLines * 13, 13, this.lines.length);
    }

    @Override
    public void paint(Graphics graphics) {
        this.drawBackground(graphics, 0, 0, this.width, this.height, -11, 55, 56);
        int oldTransX = graphics.translateX;
        int oldTransY = graphics.translateY;
        this.beginClip(graphics, this.listBox);

        for (int k = 0; k < this.lines.length; ++k) {
            // Lines containing "c#" are drawn with mFont.drawAndMeasure, and the rest with mFont.drawString.
            if (this.lines[k] != null && this.lines[k].indexOf("c#") >= 0) {
                mFont.drawAndMeasure(mFont.fontDefault, graphics, this.lines[k], 8, k * this.listBox.rowHeight + 5, 0, -1, -16777216);
            } else {
                mFont.drawString(mFont.fontDefault, graphics, this.lines[k], 8, k * this.listBox.rowHeight + 5, 0, -1, -16777216);
            }
        }

        this.endClip(graphics);
        this.paintButtons(graphics, this.buttons, oldTransX, oldTransY);
        this.translateTo(graphics, oldTransX, oldTransY);
        this.listBox.paintScrollBar(graphics, -21, -5);
    }

    @Override
    public void onShow() {
        this.listBox.update();
        this.updateButtons(this.buttons, this.buttonSlots);
    }

    @Override
    public Vector getButtons() {
        Vector commands;
        (commands = new Vector<>()).addElement(this.buttonSlots[0].createZone(this.buttons[0].command, this));
        commands.add(this.listBox.createZone(2000, this));
        return commands;
    }

    @Override
    public void handleEvent(LangLa_TouchArea command, int x, int y) {
        switch (command.id) {
            case 2000:
                break;
            case 2001:
                // Passes this popup to the parent screen's closePopup(...).
                this.owner.closePopup(this);
        }

    }
}
