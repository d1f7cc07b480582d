/*
 * Shows a message dialog whose text is wrapped to fit its width and handles the commands sent to
 * it. The constructor picks a layout: short text is drawn directly, while text that wraps to more
 * than five lines gets a larger size and a scrollable list. For styles 3 and 4, onShow() recomputes the
 * remaining seconds on each call and rewraps the text with that number substituted. Command ids
 * 2000 to 3000 go to the listener, a fixed set of ids triggers network sends or screen actions,
 * and any other id falls through to the superclass.
 */
package valvonix;

import com.tgame.model.Caption;

import java.util.Vector;

public class LangLa_MessageDialog extends LangLa_Dialog {
  public byte messageId = 0;
  /**
   * Receives every command whose id is between 2000 and 3000 after close() runs, so it must be set
   * before such a command arrives.
   */
  public LangLa_ActionHandler listener;
  private LangLa_Button okButton;
  public int startTime;
  public String title=Caption.noticeTitle;
  public String text;
  public String[] lines;
  public byte style;
  public mImage image;

  public LangLa_MessageDialog(String message, MainScreen screen, int style) {
    screen.closePopup(screen.currentPopup);
    if (screen.topDialog != null) {
      screen.topDialog.closePopup(screen.topDialog.currentPopup);
    }

    this.dialogKind = 4;
    this.owner = screen;
    this.style = (byte)style;
    this.text = message;
    // Default size 200x140 is set first so the initial wrap below uses width - 30, which is 170
    // pixels.
    this.setSize(200, 140);
    if (style!=3 && style!=4) {
      String[] wrapped = mFont.splitTextToLineArray(mFont.fontDefault, message, this.width - 30);
      if (wrapped.length > 5) {
        // For example, a 640-wide screen gives 616, clamped to 300, so the text is rewrapped at
        // 268 pixels.
        int w = DataCenter.gI().widthScreen - 24;
        if (w > 300)w = 300;
        else if (w < 200)w = 200;

        this.lines = mFont.splitTextToLineArray(mFont.fontDefault, message, w - 32);
        int ww = DataCenter.gI().heightScreen - 20;
        if (ww > 220)ww = 220;
        if (ww < 150)ww = 150;
        // Allows 13 pixels per line plus 78, bounded by a screen-based cap of 150 to 220. For
        // example, 10 lines give 208, and a 200-high screen caps this at 180.
        int h = 78 + this.lines.length * 13 ;
        if (h > ww)h = ww;
        else if (h < 150)h = 150;
        this.setSize(w ,h);

        int hh = height - 72 ;
        if (hh < 60)hh=60;
        // The row height of 13 here must match the per-row offset used when drawing the list rows.
        this.scrollList = new LangLa_ScrollRegion((byte) 1, 10, 38, width - 22, hh, 13, this.lines.length);
      } else this.lines = wrapped;
    }else {
      // styles 3 and 4 show a countdown substituted into the text
      this.startTime = (int)(Utlis.time()/1000);
      // countdown has no initializer, so it is still 0 here, and the first wrap substitutes 0.
      this.lines = mFont.splitTextToLineArray(mFont.fontDefault	, Utlis.replaceAll(message, ""+ this.countdown), this.width - 30);
    }
    this.okButton = this.addButton(Caption.ok, CLOSE_ID);
  }
  public int countdown;
  @Override
  public void onShow() {
    if (this.scrollList != null) {
      this.scrollList.update();
    }
    if(style ==3 ||style ==4) {
      // Remaining seconds are countdown minus the whole seconds elapsed since startTime, floored
      // at 0. For example, countdown 30 with 12 seconds elapsed gives 18.
      int ms=(int)((int)(this.countdown - (Utlis.time() / 1000 - this.startTime)));
      if(ms<0)ms=0;
      if (style == 4) {
        // Style 4 passes true to okButton.setLocked once fewer than five seconds remain.
        if (ms < 5) {
          this.okButton.setLocked(true);
        }
      }
      this.lines = mFont.splitTextToLineArray(mFont.fontDefault, Utlis.replaceAll(text, "" + ms), this.width - 20);
    }

  }

  private LangLa_ScrollRegion scrollList;
  @Override
  public void paint(Graphics g) {
    drawFrame(g, cx, cy, this.width, height, this.title, (byte) 2 , closable);

    drawBackground(g, 6, 33, width-12, height - 48, -11, 55, 56) ;

    // The scroll path applies only when the text overflowed in the constructor and no image is
    // set.
    if (this.scrollList != null && image==null) {
      beginClip(g,  this.scrollList);
      for (int row = 0; row < this.lines.length; ++row) {

        if (this.scrollList.isRowVisible(row)) {
          // The row's y position inside the list, for example row 3 at 6 + 3 * 13 = 45 when the
          // row height is 13.
          int yy= 6+row * this.scrollList.rowHeight;
          if (this.style == 1) {
            mFont.drawStringHighlighted(mFont.fontDefault, g, this.lines[row], this.scrollList.width/2 , yy, 2, 0xff88cc22, 3, 0);
          } else {
            String text = this.lines[row];
            // Rows starting with "===" are centred in a different colour, and all other rows are
            // left-aligned at x = 4.
            if(text!=null && text.startsWith("===")){
               mFont.drawString(mFont.fontDefault, g, text, this.scrollList.width/2, yy, 2, 0xfffff600, 0xff000000);
            }else
              mFont.drawString(mFont.fontDefault, g, text, 4,yy , 0, 0xffffffff, 0xff000000);
          }
        }
      }

      this.endClip(g);
      this.scrollList.paintScrollBar(g, -10, -10);
    } else {
      translateTo(g, this.cx+ 4  , this.cy + contentY());
      if (image != null) {
          g.drawRegion(image, 0,0,image.width , image.height, 0, width/2 , 23, 3);
        for (int i = 0; i < lines.length; i++) {
          // Lines step 12 pixels apart, and subtracting lines.length * 6 centres the block around
          // its anchor.
          mFont.drawString(mFont.fontDefault, g, lines[i],10, this.getContentHeight()/2 + 25 + i * 12 - lines.length * 6, 0, 0xffffffff, 0xff000000);
        }
      }else
      if(this.style==1) {
        for (int i = 0; i < lines.length; i++) {
          mFont.drawStringHighlighted(mFont.fontDefault, g, lines[i], (this.width - 8)/2 , this.getContentHeight()/2 - 4 + i * 12 - lines.length * 6, 2, 0xff88cc22, 3, 0);
        }
      }
      else if(this.style==2){
        for (int i = 0; i < lines.length; i++) {
          mFont.drawString(mFont.fontDefault, g, lines[i],15, this.getContentHeight()/2 - 4 + i * 12 - lines.length * 6, 0, 0xffffffff, 0xff000000);
        }
      }
      else
        for(int i=0;i<lines.length;i++) {
          mFont.drawString(mFont.fontDefault, g, lines[i], (this.width - 8)/2 , this.getContentHeight()/2 - 4 + i * 12 - lines.length * 6, 2, 0xffffffff, 0xff000000);
        }
    }

  }

  @Override
  public void handleEvent(LangLa_TouchArea command, int x, int y) {
    // The range is inclusive at both ends.
    if (command.id >= 2000 && command.id <= 3000) {
      this.close();
      this.listener.handleEvent(command, x, y);
    } else {
      switch(command.id) {
        case 10000:
          this.close();
          break;
        case 10001:
          this.close();
          return;
        case 10002:
          try {
            // Sends a message built only from messageId, with no payload.
            Message msg = Message.create(messageId);
            msg.send();
          } catch (Exception e) {
            Utlis.println(e);
          }
          this.close();
          return;
        case 10003:

          this.close();
          // The command is forwarded only when owner.topDialog is a LangLa_CommandTargetDialog.
          if (this.owner.topDialog instanceof LangLa_CommandTargetDialog) {
            ((LangLa_CommandTargetDialog)this.owner.topDialog).handleEvent(command, x, y);
          }
          break;
        case 10004:
          // Sends the current text box contents with id -128, or an empty string if there is no
          // text box.
          sendInput((byte)-128);
          break;
        case 10005:
          sendInput((byte)-127);
          break;
        case 10006:
          try {
            Message msg = Message.create((byte) -122);
            msg.send();
            if (DataCenter.gI().currentScreen instanceof LoginPCScreen) {
              LoginPCScreen login = (LoginPCScreen) DataCenter.gI().currentScreen;
              login.submitLogin();
            }
          } catch (Exception e) {
            Utlis.println(e);
          }
          this.close();
          break;
        case 10007:
          if (this.owner instanceof LoginPCScreen) {
            ((LoginPCScreen)this.owner).submitLogin();
          }else
          if (this.owner instanceof LangLa_LoginReturnScreen) {
            ((LangLa_LoginReturnScreen)this.owner).showLoginScreen();
          }
          this.close();
          break;
        case 10008:
          this.close();
          // The flag is set and the session is closed only while connected.
          if (Session.gI().isConnected) {
            DataCenter.gI().closedByPlayer = true;
            Session.gI().close();
          }
          break;
        case 10009:
          this.close();
          LangLa_DrawingWidget.closePopupsAndDialog();
          break;
        case 10010:
          this.close();
          DataCenter.aR = 0;
          break;
        // The scroll list registers under this id in getButtons(), so it is handled here with no action.
        case 10020:
          break;
        case 20000:
          this.owner.openMessageDialog(Caption.logout).widgets.clear();
          CheckVersionScreen.backFromCharSelect = true;
          AppListener.gI().exitCountdown = 50;
          break;
        default:
          super.handleEvent(command, x, y);
      }
    }

  }

  @Override
  public void onEvent(int i, Object o) {
  }

  @Override
  public void onAction(int i, Object o, LangLa_ActionHandler cy) {
  }

  @Override
  public Vector getButtons() {
    Vector elements = super.getButtons();
    if (this.scrollList != null && image == null) {
      // Uses id 10020, which handleEvent deliberately ignores.
      elements.addElement(this.scrollList.createZone(10020	, this));
    }

    return elements;
  }

  /**
   * Returns the first mTextBox in widgets, or null when there is none.
   */
  public mTextBox findTextBox() {
    mTextBox in = null;
    for (int i = 0; i < this.widgets.size(); i++) {
      if (this.widgets.get(i) instanceof mTextBox) {
        in = (mTextBox)this.widgets.get(i);
        break;
      }
    }

    return in;
  }

  /**
   * Reads and then clears the text box. Failures during the send are logged and not rethrown.
   */
  public void sendInput(byte mid) {
    try {
      String txt = "";
      mTextBox textbox = findTextBox();
      if (textbox != null) {
        txt = textbox.getText();
        textbox.setText("");
      }
      Message m = Message.create(mid);
      m.writeUTF(txt);
      m.send();
    } catch (Exception e) {
      Utlis.println(e);
    }
  }
}
