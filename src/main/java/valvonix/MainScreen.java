package valvonix;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Base of screens, dialogs and popups. A screen holds its widgets, an open popup (currentPopup) and a
 * stack of open dialogs whose top is topDialog. AppListener drives the current screen through
 * updateFrame, paintFrame and the pointer and key entry points; taps go to the topmost open popup,
 * dialog or screen: first to its widgets, then to the tap targets its getButtons returns.
 */
public class MainScreen extends LangLa_DrawingWidget implements LangLa_ActionHandler {
    /** Widgets (LangLa_Widget) shown and tapped in this screen's coordinates. */
    public Vector widgets = new Vector();
    /** The open popup, or null. */
    public LangLa_Popup currentPopup;
    /** The top open dialog, or null; dialogs opened before it wait underneath. */
    public LangLa_Dialog topDialog;
    private Vector dialogsBelow = new Vector();
    /** The "loading" message of showWaiting; the next dialog opened replaces it. */
    private LangLa_Dialog waitingDialog;

    // The touch in progress: the container it started in, its origin, and what it hit.
    private MainScreen touchTarget;
    private int touchX;
    private int touchY;
    private LangLa_Widget touchWidget;
    private LangLa_TouchArea touchArea;

    /** A screen covers the whole window; dialogs and popups set their own size. */
    public MainScreen() {
        this.width = DataCenter.gI().widthScreen;
        this.height = DataCenter.gI().heightScreen;
    }

    // ---- hooks for subclasses ----

    /** Per-frame update of a dialog or popup (also run for a screen). */
    public void onShow() {
    }

    /** Tap targets (LangLa_TouchArea, or LangLa_Button) in this container's coordinates. */
    public Vector getButtons() {
        return new Vector();
    }

    /** Reads KeyState once per frame. */
    public void handleKeys() {
    }

    /** The back key (Escape). */
    public void onBack() {
    }

    /** Called when this dialog is closed. */
    public void onClose() {
    }

    /** Called when another screen replaces this one. */
    public void onExit() {
    }

    /** A hook ScreenLogin overrides; the application does not call it when paused. */
    public void onPause() {
    }

    public void handleEvent(LangLa_TouchArea area, int x, int y) {
    }

    public void onEvent(int id, Object data) {
    }

    public void onAction(int id, Object data, LangLa_ActionHandler source) {
    }

    // ---- screens, dialogs, popups ----

    /** Makes this screen the current one. */
    public void switchToMe() {
        MainScreen old = DataCenter.gI().currentScreen;
        if (old != this) {
            if (old != null) {
                old.onExit();
            }
            mTextBox.focusBox = null;
            DataCenter.gI().currentScreen = this;
        }
    }

    /** Opens d on top of the dialogs already open. */
    public void openDialog(LangLa_Dialog d) {
        if (d == null) {
            return;
        }
        if (this.waitingDialog != null && this.waitingDialog != d) {
            this.removeDialog(this.waitingDialog);
        }
        if (this.topDialog != null && this.topDialog != d) {
            this.dialogsBelow.addElement(this.topDialog);
        }
        this.dialogsBelow.removeElement(d);
        d.owner = this;
        this.topDialog = d;
    }

    public boolean hasDialog() {
        return this.topDialog != null;
    }

    /** The topmost open dialog of type (the top one or one waiting under it), or null. */
    public LangLa_Dialog findDialog(Class<?> type) {
        if (type.isInstance(this.topDialog)) {
            return this.topDialog;
        }
        for (int i = this.dialogsBelow.size() - 1; i >= 0; i--) {
            if (type.isInstance(this.dialogsBelow.elementAt(i))) {
                return (LangLa_Dialog) this.dialogsBelow.elementAt(i);
            }
        }
        return null;
    }

    /** Takes d off this screen; the dialog under it becomes the top one. */
    public void removeDialog(LangLa_Dialog d) {
        if (this.waitingDialog == d) {
            this.waitingDialog = null;
        }
        if (this.topDialog == d) {
            this.topDialog = null;
            if (this.dialogsBelow.size() > 0) {
                this.topDialog = (LangLa_Dialog) this.dialogsBelow.lastElement();
                this.dialogsBelow.removeElement(this.topDialog);
            }
        } else {
            this.dialogsBelow.removeElement(d);
        }
    }

    public void showPopup(LangLa_Popup popup) {
        if (popup != null && popup.owner == null) {
            popup.owner = this;
        }
        this.currentPopup = popup;
    }

    /** Closes popup if it is the open one. */
    public void closePopup(LangLa_Popup popup) {
        if (popup != null && this.currentPopup == popup) {
            this.currentPopup = null;
        }
    }

    /** Closes the popups of this screen and of its dialogs. */
    public void hidePopups() {
        this.currentPopup = null;
        if (this.topDialog != null) {
            this.topDialog.currentPopup = null;
        }
        for (int i = 0; i < this.dialogsBelow.size(); i++) {
            ((LangLa_Dialog) this.dialogsBelow.elementAt(i)).currentPopup = null;
        }
    }

    /** Opens a message dialog with text (the message box draws its text white; color is not used). */
    public void showMessage(String text, int color) {
        this.openDialog(new LangLa_MessageDialog(text, this, 0));
    }

    /**
     * Opens a question with a confirm button: choosing it closes the question and sends a tap with
     * id (2000..3000) to handler.
     */
    public void showConfirm(String text, int id, LangLa_ActionHandler handler) {
        LangLa_MessageDialog d = new LangLa_MessageDialog(text, this, 0);
        d.listener = handler;
        d.addButton(Caption.confirm, id);
        this.openDialog(d);
    }

    /** Opens a "loading" message without buttons, until the server's answer replaces it. */
    public void showWaiting() {
        LangLa_Dialog d = this.openMessageDialog(Caption.loading);
        d.widgets.clear();
        this.waitingDialog = d;
    }

    /**
     * Opens a message dialog with text on the way back to the login screen and returns it, so the
     * caller can take its buttons away while the countdown runs.
     */
    public LangLa_Dialog openMessageDialog(String text) {
        LangLa_MessageDialog d = new LangLa_MessageDialog(text, this, 0);
        this.openDialog(d);
        return d;
    }

    /**
     * The text popup (LangLa_TextPopup: wrapped, scrolling, colour codes, close button 2001) at (x, y) in
     * parent's coordinates, w wide or wide enough for its longest word beside the close mark.
     */
    public LangLa_Popup createTextPopup(String text, MainScreen parent, int x, int y, int w) {
        String[] words = text == null ? new String[0] : text.split("\\s+");
        for (int i = 0; i < words.length; i++) {
            // getZoomedWidth is the width with colour codes measured as what they draw
            w = Math.max(w, mFont.getZoomedWidth(mFont.fontDefault, words[i]) + 36);
        }
        return new LangLa_TextPopup(x, y, w, parent, text);
    }

    /** A menu popup at (x, y) whose choice goes to handler.onAction. */
    public LangLa_MenuPopup createMenu(LangLa_ActionHandler handler, int x, int y, LangLa_MenuData menu) {
        return new LangLa_MenuPopup(handler, x, y, menu);
    }

    /** The item popup for item, placed beside the tapped cell of the area's list (or the area). */
    public LangLa_Popup createItemPopup(LangLa_TouchArea area, MainScreen owner, Item item) {
        int x = area.x, y = area.y;
        LangLa_ScrollRegion l = area.list;
        if (l != null && l.selectedIndex >= 0) {
            int cols = l instanceof LangLa_GridRegion ? ((LangLa_GridRegion) l).columns : 1;
            boolean across = l.direction == 0;
            int along = (across ? l.selectedIndex % l.itemCount : l.selectedIndex / cols) * l.rowHeight - l.scrollY;
            int side = (across ? l.selectedIndex / l.itemCount : l.selectedIndex % cols) * l.rowHeight;
            x = l.cx + (across ? along : side);
            y = l.cy + (across ? side : along);
        }
        return LangLa_ItemTooltip.show(owner, x + 2, y, 32, item);
    }

    // ---- widgets ----

    public LangLa_Button createButton(int x, int y, String label, LangLa_ActionHandler handler, int id, int skin) {
        LangLa_Button button = new LangLa_Button(x, y, 0, 0, label, handler, id, skin);
        this.widgets.addElement(button);
        return button;
    }

    public mTextBox createTextBox(int x, int y, int w, String hint, LangLa_ActionHandler handler, int id) {
        mTextBox box = new mTextBox(x, y, w, hint, handler, id);
        this.widgets.addElement(box);
        return box;
    }

    public void addTextField(mTextBox box) {
        this.widgets.addElement(box);
    }

    public void removeTextBox(mTextBox box) {
        box.setFocus(false);
        this.widgets.removeElement(box);
    }

    public LangLa_CheckBox createCheckBox(int x, int y, String label, int actionId) {
        LangLa_CheckBox box = new LangLa_CheckBox(x, y, label, actionId, this);
        this.widgets.addElement(box);
        return box;
    }

    // ---- frame entry points (AppListener) ----

    public void updateFrame() {
        this.update();
        this.onShow();
        if (this.currentPopup != null) {
            this.currentPopup.onShow();
        }
        if (this.topDialog != null) {
            this.topDialog.onShow();
            if (this.topDialog.currentPopup != null) {
                this.topDialog.currentPopup.onShow();
            }
            this.topDialog.handleKeys();
        } else {
            this.handleKeys();
        }
    }

    public void paintFrame(Graphics g) {
        this.paintLayer(g, this, this.cx, this.cy);
        if (this.currentPopup != null) {
            this.paintLayer(g, this.currentPopup, this.cx + this.currentPopup.cx, this.cy + this.currentPopup.cy);
        }
        for (int i = 0; i < this.dialogsBelow.size(); i++) {
            LangLa_Dialog d = (LangLa_Dialog) this.dialogsBelow.elementAt(i);
            this.paintLayer(g, d, d.cx, d.cy);
        }
        if (this.topDialog != null) {
            this.paintLayer(g, this.topDialog, this.topDialog.cx, this.topDialog.cy);
            if (this.topDialog.currentPopup != null) {
                this.paintLayer(g, this.topDialog.currentPopup, this.topDialog.cx + this.topDialog.currentPopup.cx, this.topDialog.cy + this.topDialog.currentPopup.cy);
            }
        }
        this.clipOff(g, 0, 0);
    }

    /** Paints c with the origin at (x, y), then its widgets there. */
    private void paintLayer(Graphics g, MainScreen c, int x, int y) {
        this.clipOff(g, x, y);
        c.paint(g);
        this.clipOff(g, x, y);
        for (int i = 0; i < c.widgets.size(); i++) {
            LangLa_Widget widget = (LangLa_Widget) c.widgets.elementAt(i);
            if (!widget.hidden) {
                widget.paint(g);
            }
        }
    }

    /** The container that takes input now, and its origin. */
    private MainScreen topTarget(int[] origin) {
        origin[0] = this.cx;
        origin[1] = this.cy;
        if (this.topDialog != null) {
            origin[0] = this.topDialog.cx;
            origin[1] = this.topDialog.cy;
            if (this.topDialog.currentPopup != null) {
                origin[0] += this.topDialog.currentPopup.cx;
                origin[1] += this.topDialog.currentPopup.cy;
                return this.topDialog.currentPopup;
            }
            return this.topDialog;
        }
        if (this.currentPopup != null) {
            origin[0] += this.currentPopup.cx;
            origin[1] += this.currentPopup.cy;
            return this.currentPopup;
        }
        return this;
    }

    public void pointerPressed(int x, int y) {
        int[] origin = new int[2];
        MainScreen target = this.topTarget(origin);
        this.touchTarget = target;
        this.touchX = origin[0];
        this.touchY = origin[1];
        this.touchWidget = null;
        this.touchArea = null;
        int lx = x - origin[0];
        int ly = y - origin[1];
        for (int i = target.widgets.size() - 1; i >= 0; i--) {
            LangLa_Widget widget = (LangLa_Widget) target.widgets.elementAt(i);
            if (widget.isActive() && widget.contains(lx, ly)) {
                this.touchWidget = widget;
                if (widget instanceof LangLa_Button) {
                    ((LangLa_Button) widget).pressed = true;
                }
                return;
            }
        }
        Vector zones = target.getButtons();
        for (int i = 0; zones != null && i < zones.size(); i++) {
            LangLa_TouchArea area = toArea(zones.elementAt(i));
            if (area != null && area.contains(lx, ly)) {
                this.touchArea = area;
                if (area.list != null) {
                    area.list.pointerPressed(lx, ly);
                }
                return;
            }
        }
    }

    private static LangLa_TouchArea toArea(Object o) {
        if (o instanceof LangLa_TouchArea) {
            return (LangLa_TouchArea) o;
        }
        if (o instanceof LangLa_Button) {
            LangLa_Button b = (LangLa_Button) o;
            return b.hidden || b.locked ? null : b.toTouchArea();
        }
        return null;
    }

    public void pointerDragged(int x, int y) {
        if (this.touchArea != null && this.touchArea.list != null) {
            this.touchArea.list.pointerDragged(x - this.touchX, y - this.touchY);
        }
    }

    public void pointerReleased(int x, int y) {
        MainScreen target = this.touchTarget;
        LangLa_Widget widget = this.touchWidget;
        LangLa_TouchArea area = this.touchArea;
        this.touchTarget = null;
        this.touchWidget = null;
        this.touchArea = null;
        if (target == null) {
            return;
        }
        int lx = x - this.touchX;
        int ly = y - this.touchY;
        if (widget != null) {
            if (widget instanceof LangLa_Button) {
                ((LangLa_Button) widget).pressed = false;
            }
            if (!(widget instanceof mTextBox) && mTextBox.focusBox != null) {
                mTextBox.focusBox.setFocus(false);
            }
            if (widget.isActive() && widget.contains(lx, ly)) {
                widget.tap(lx, ly);
            }
            return;
        }
        if (mTextBox.focusBox != null) {
            mTextBox.focusBox.setFocus(false);
        }
        if (area != null) {
            if (area.list != null) {
                if (area.list.pointerReleased(lx, ly) && area.handler != null) {
                    area.handler.handleEvent(area, lx, ly);
                }
            } else if (area.contains(lx, ly) && area.handler != null) {
                area.handler.handleEvent(area, lx, ly);
            }
            return;
        }
        // A tap outside a popup closes it.
        if (target instanceof LangLa_Popup && (lx < 0 || ly < 0 || lx >= target.width || ly >= target.height)) {
            LangLa_Popup popup = (LangLa_Popup) target;
            if (this.topDialog != null && this.topDialog.currentPopup == popup) {
                this.topDialog.closePopup(popup);
            } else {
                this.closePopup(popup);
            }
        }
    }

    public void keyPressed(int keyCode) {
        if (mTextBox.focusBox != null) {
            mTextBox.focusBox.keyPressed(keyCode);
            return;
        }
        if (keyCode == com.badlogic.gdx.Input.Keys.ESCAPE || keyCode == com.badlogic.gdx.Input.Keys.BACK) {
            if (this.topDialog != null) {
                if (this.topDialog.currentPopup != null) {
                    this.topDialog.currentPopup = null;
                } else {
                    this.topDialog.onBack();
                }
            } else if (this.currentPopup != null) {
                this.currentPopup = null;
            } else {
                this.onBack();
            }
        }
    }

    public void keyTyped(char c) {
        if (mTextBox.focusBox != null) {
            mTextBox.focusBox.keyTyped(c);
        }
    }
}
