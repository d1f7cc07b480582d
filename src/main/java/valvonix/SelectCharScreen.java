/*
 * Runs the screen where a player picks one of their characters or creates a new one, switching
 * between a list mode and a create mode. In list mode, read fills the static playerChars array and
 * playerList from a server message, and a three-slot list box shows them as a carousel. In create
 * mode, a two-column grid of class icons, a preview figure, a description box that reuses the
 * charBox field, and a name text box are shown. Touch areas from getButtons and button keys go
 * to handleEvent and onAction, which rotate the carousel, change mode, or send a select or
 * create request. update handles automatic selection by name; paint counts down exitCountdown
 * before going back to login.
 */
package valvonix;

import com.tgame.model.Caption;

import java.io.IOException;
import java.util.Vector;

public class SelectCharScreen extends MainScreen {
   private LangLa_BackgroundEffect[] backgroundEffects;
   private boolean createMode;
   private short sausac = 22;
   private int marginX;
   private int buttonX;
   private int spacing;
   private LangLa_ScrollRegion charBox;
   private LangLa_Button confirmButton;
   private LangLa_Button backButton;
   private LangLa_Button extraButton;
   private mTextBox nameInput;
   /**
    * Set on entering create mode: 0 when classIndex is 2, otherwise 1.
    */
   private int genderIndex;
   /**
    * Class id from 0 to 11. Ids 0–4 and 10 are rows 0–5 of the left icon column, and ids 5–9 and
    * 11 are rows 0–5 of the right column.
    */
   private int selectedClass;
   /**
    * In list mode this holds the idClass of the selected character. In create mode it is a random
    * index into classNameMenu.labels.
    */
   private int classIndex;
   private int selectedIndex;
   private LangLa_MenuData classNameMenu;
   private LangLa_SlideLayout charScroll;
   private LangLa_SlideLayout classScroll;
   /**
    * Icon ids for the class grid: row 0 is the left column and row 1 the right column, indexed by
    * grid row. Their lengths limit both the touch areas and keyboard movement.
    */
   private short[][] iconIds;
   private String[] descLines;
   /**
    * Static, and always has at least three entries after read. A null entry is an empty slot,
    * which the list shows as a "create new" place.
    */
   private static LangLa_CharView[] playerChars = new LangLa_CharView[3];
   private float boyX;
   public static String statusText = "";
   /**
    * Grows by 10 on each create-mode paint until the description frame is fully open. Resetting it
    * to 0 replays the opening animation.
    */
   private int animStep;
   private LangLa_Button prevButton;
   private LangLa_Button nextButton;
   /**
    * Rotation of playerList in the carousel. Each arrow press moves it one step and wraps it
    * within 0 to size-1.
    */
   private int carouselOffset;
   /**
    * Holds the same views as the non-null playerChars entries, in the order they were read. It is
    * the source for carousel indices and for selectChar.
    */
   private Vector playerList;
   private LangLa_CharView previewChar;
   /**
    * 15 when altVersion is set. It moves the logout touch area and its icon and label down by that
    * many pixels.
    */
   private int displayOffset;
   /**
    * Time of the last auto-select check; update uses it to run the check at most once every 5000
    * ms.
    */
   private long lastCheckTime;

   public SelectCharScreen() {
      super();
      this.iconIds = new short[][]{{(short)68, (short)69, (short)70, (short)71, (short)72, (short)30030}, {(short)87, (short)88, (short)89, (short)90, (short)30012, (short)30051}};
      this.descLines = null;
      this.boyX = 1.0F;
      this.playerList = new Vector();
      this.previewChar = null;
      this.displayOffset = 0;
      // The offset is applied here, before any layout uses it.
      if(DataCenter.altVersion) {
         this.displayOffset = 15;
      }

      GameSrc.gI().setSize(AppListener.gI().canvas.getWidth(), AppListener.gI().canvas.getHeight());
      GameSrc.gI().reset();
      CheckVersionScreen.charSelectOpened = true;
      // Character names are loaded on demand, because classNameMenu below reads DataNameChar right
      // away.
      if(DataCenter.gI().DataNameChar == null) {
         DataCenter.gI().readArrDataGame(true);
      }

      this.classNameMenu = new LangLa_MenuData(0);
      // Entry 0 of DataNameChar is skipped, so texts[i] holds the name of DataNameChar[i + 1] and
      // there is one entry fewer than in the source.
      this.classNameMenu.labels = new String[DataCenter.gI().DataNameChar.length - 1];

      for(int i = 0; i < this.classNameMenu.labels.length; ++i) {
         this.classNameMenu.labels[i] = DataCenter.gI().DataNameChar[i + 1].name;
      }

      this.classNameMenu.values = new short[this.classNameMenu.labels.length];
      this.backgroundEffects = new LangLa_BackgroundEffect[5];

      // Five background effects, each given its own index and the total count, covering the full
      // width and half the height of the screen.
      for(int i = 0; i < this.backgroundEffects.length; ++i) {
         this.backgroundEffects[i] = new LangLa_BackgroundEffect(1, 3, 0, 0, i, this.backgroundEffects.length, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen / 2);
      }

      try {
         // setCreateMode(false) builds charBox through rebuildList, and the arrow buttons below
         // are placed from charBox.cx and cy, so this order must stay.
         this.refreshPreview();
         this.setCreateMode(false);
         // Key 2005 moves the carousel forward but is placed at the left edge. Key 2006, placed 20
         // pixels inside the right edge, moves it back.
         this.nextButton = this.createButton(this.charBox.cx - 2, this.charBox.cy - 27, "", this, 2005, 59);
         this.nextButton.transform = -360;
         this.prevButton = this.createButton(this.charBox.cx - 2 + this.charBox.width - 20, this.charBox.cy - 27, "", this, 2006, 59);
      } catch (Exception e) {
         ;
      }

   }

   private void setClass(int classId) {
      this.selectedClass = classId;
      // Maps the class id to a description index: 11 gives 7, 10 gives 6, 9 gives 5, 5–8 give 0–3,
      // and 0–4 map to themselves. For example, id 7 gives 2 and id 3 gives 3, so ids 0 and 5
      // share description 0.
      this.descLines = mFont.splitTextToLineArray(mFont.fontDefault, (DataCenter.altVersion?Caption.classDescriptionsAlt:Caption.classDescriptions)[this.selectedClass == 11?7:(this.selectedClass == 10?6:(this.selectedClass == 9?5:this.selectedClass - (this.selectedClass >= 5?5:0)))], 110);
      // charBox is replaced by a description box with one row per line plus a title row at item 0,
      // matching how paint draws the class name and then the lines at rows i+1.
      this.charBox = new LangLa_ScrollRegion((byte)1, this.width - 119, 9, 110, 84, 14, this.descLines.length + 1);
      this.previewChar = new LangLa_CharView(this, (LangLa_CharViewListener)null);
      this.previewChar.character = new Char();
      this.previewChar.character.idChar = (byte)this.selectedClass;
      // The preview gets gioiTinh 1 for ids below 5 and for id 9, and 0 for the rest.
      this.previewChar.character.gioiTinh = (byte)(this.selectedClass < 5 || this.selectedClass == 9?1:0);
      Char character = this.previewChar.character;
      this.previewChar.character.hpFull = 1;
      character.hp = 1;
      this.previewChar.character.status = 0;
   }

   public void read(Message msg) throws IOException {
      // The message starts with a character count. Each character then follows as an int passed to
      // the Char constructor and the data read by Char.read.
      byte count = msg.reader.dis.readByte();
      byte length = count;
      // at least three slots are always shown
      if(count < 3) {
         length = 3;
      }

      this.playerList.clear();
      // With count 1, the array has length 3: slot 0 is filled, and slots 1 and 2 stay null and
      // show as "create new".
      playerChars = new LangLa_CharView[length];

      int i;
      // A read failure stops the loop. Characters already read stay in both playerChars and
      // playerList.
      try {
         for(i = 0; i < count; ++i) {
            playerChars[i] = new LangLa_CharView(this, (LangLa_CharViewListener)null);
            playerChars[i].character = new Char(msg.reader.dis.readInt());
            playerChars[i].character.read(msg);
            Char character = playerChars[i].character;
            playerChars[i].character.hpFull = 1;
            character.hp = 1;
            playerChars[i].character.status = 0;
            playerChars[i].prepared = false;
            this.playerList.add(playerChars[i]);
         }
      } catch (Exception e) {
         ;
      }

      // Selection goes back to the first character, and the list layout is rebuilt for the new
      // array.
      this.selectedIndex = 0;
      this.rebuildList();
   }

   private void updateSelectedClass() {
      if(playerChars[this.selectedIndex] != null) {
         // Only used when the selected slot holds a character; for an empty slot classIndex keeps
         // its old value.
         this.classIndex = playerChars[this.selectedIndex].character.idClass;
         this.refreshPreview();
      }
   }

   private void rebuildList() {
      if(!this.createMode) {
         // The box is 348 wide with an item size of 116, giving exactly three 116-pixel slots. It
         // sits 80 pixels above the bottom and is then centred horizontally.
         this.charBox = new LangLa_ScrollRegion((byte)0, 0, DataCenter.gI().heightScreen - 80, 348, 80, 116, playerChars.length);
         this.charBox.setXY((DataCenter.gI().widthScreen - this.charBox.width) / 2, this.charBox.cy);
         this.updateSelectedClass();

         // Clearing prepared makes paint call prepare again on each character view the next time
         // it is drawn.
         for(int i = 0; i < playerChars.length; ++i) {
            if(playerChars[i] != null) {
               playerChars[i].prepared = false;
            }
         }
      } else {
         // Create mode starts on a class chosen by Utlis.nextInt(12). Through setClass, this also
         // replaces charBox with the description box.
         this.setClass(Utlis.nextInt(12));
      }

   }

   private void setCreateMode(boolean createMode) {
      this.createMode = createMode;
      this.animStep = 0;
      this.refreshPreview();
      // Confirm and back buttons are created once and reused. Each mode only moves them, so their
      // keys 2007 and 2008 stay the same.
      if(this.confirmButton == null) {
         this.confirmButton = this.createButton(0, 0, Caption.create, this, 2007, 15);
         this.confirmButton.setSize(48, 20);
      }

      if(this.backButton == null) {
         this.backButton = this.createButton(this.buttonX + 17, this.height - 28, Caption.back, this, 2008, 15);
      }

      if(!createMode) {
         this.selectedIndex = 0;
         this.marginX = 20 + AppListener.gI().insetX;
         if(DataCenter.gI().widthScreen < 350) {
            this.marginX = 5;
         }

         this.spacing = 8;
         this.confirmButton.setXY(this.marginX, this.height - 23);
         this.backButton.setXY(this.marginX + 82, this.height - 23);
         // charScroll has one item per playerChars slot here, and a single item in create mode.
         // paint reads its items to place the slots.
         this.charScroll = new LangLa_SlideLayout(0, 0, DataCenter.gI().heightScreen + 100, 1, (byte)7, playerChars.length, 80);
         // Leaving create mode removes the name text box from the screen, so a later create mode
         // starts with a fresh, empty box.
         if(this.nameInput != null) {
            this.removeTextBox(this.nameInput);
            this.nameInput = null;
         }

         this.rebuildList();
      } else {
         this.sausac = 16;
         this.classIndex = Utlis.nextInt(this.classNameMenu.labels.length);
         this.genderIndex = this.classIndex == 2?0:1;
         this.refreshPreview();
         this.spacing = 20;
         this.marginX = 15 + AppListener.gI().insetX;
         this.buttonX = this.width - 110;
         this.nameInput = this.createTextBox(DataCenter.gI().widthScreen / 2 - 50, this.height - 29, 100, Caption.enterName, this, 0);
         this.nameInput.maxLength = 12;
         // Screens shorter than 266 pixels get a higher button row and 30-pixel class rows instead
         // of 34. paint and getButtons use the same limit for their icon offset.
         int buttonY = this.height < 266?this.height - 22:this.height - 26;
         int classItemSize = this.height < 266?30:34;
         this.confirmButton.setXY(DataCenter.gI().widthScreen - 57, buttonY);
         this.backButton.setXY(9 + AppListener.gI().insetX, buttonY);
         this.charScroll = new LangLa_SlideLayout(0, 0, DataCenter.gI().heightScreen + 100, 1, (byte)7, 1, 80);
         // Two columns and six rows of class items, matching the six entries in each iconIds row.
         this.classScroll = new LangLa_SlideLayout(AppListener.gI().insetX, 0, 0, 2, (byte)1, 6, classItemSize);
         this.rebuildList();
      }

   }

   @Override
   public void onShow() {
   }

   @Override
   public void onEvent(int type, Object key) {
   }

   @Override
   public Vector getButtons() {
      Vector menuItems = new Vector();
      if(!this.createMode) {
         // Touch area 4000 is the logout place drawn at the lower left by paint, shifted down by
         // displayOffset.
         menuItems.addElement(new LangLa_TouchArea(4000, 5, DataCenter.gI().heightScreen - (123 - this.displayOffset), 60, DataCenter.gI().heightScreen - (103 - this.displayOffset), (LangLa_ScrollRegion)null, this, null));
         // Touch areas for the list and characters are offered only while the scroll layout is not
         // sliding, so taps during the slide-in do nothing.
         if(!this.charScroll.sliding) {
            menuItems.addElement(this.charBox.createZone(3000, this));

            for(int i = 0; i < playerChars.length; ++i) {
               if(playerChars[i] != null) {
                  Char character = playerChars[i].character;
                  // Each character's bounds, relative to charBox, become area 3001, carrying the
                  // view so handleEvent can find its index in playerList.
                  menuItems.addElement(new LangLa_TouchArea(3001, this.charBox.cx + character.boundLeft(), this.charBox.cy + character.boundTop(), this.charBox.cx + character.boundRight(), this.charBox.cy + character.cy, this.charBox, this, playerChars[i]));
               }
            }
         }
      } else {
         menuItems.addElement(new LangLa_TouchArea(2001, this.charBox.cx, this.charBox.cy, this.charBox.cx + this.charBox.width, this.charBox.cy + this.charBox.height, this.charBox, this));
         if(!this.classScroll.sliding) {
            int offsetY = this.height < 266?2:6;

            for(int i = 0; i < this.classScroll.items.size(); ++i) {
               LangLa_LayoutItem item = (LangLa_LayoutItem)this.classScroll.items.elementAt(i);
               if(i < this.iconIds[0].length) {
                  // The id minus 1000 equals the class id: left rows 0–4 give 1000–1004 and row 5
                  // gives 1010; right rows 0–4 give 1005–1009 and row 5 gives 1011. For example,
                  // right row 2 is 1007, which is class 7.
                  int id = i == 5?1010:1000 + i;
                  menuItems.addElement(new LangLa_TouchArea(id, 5 + item.cx, offsetY + item.cy, 5 + item.cx + 34, offsetY + item.cy + 34, (LangLa_ScrollRegion)null, this));
               }

               if(i < this.iconIds[1].length) {
                  int id = i == 5?1011:1005 + i;
                  menuItems.addElement(new LangLa_TouchArea(id, 45 + item.cx, offsetY + item.cy, 45 + item.cx + 34, offsetY + item.cy + 34, (LangLa_ScrollRegion)null, this));
               }
            }
         }
      }

      return menuItems;
   }

   @Override
   public void handleEvent(LangLa_TouchArea menuItem, int x, int y) {
      if(menuItem.id == 4000) {
         // Logging out opens the login screen with its items cleared, then sets a 50-frame
         // countdown. paint decrements it and calls showLoginScreen when it reaches 0.
         this.openMessageDialog(Caption.logout).widgets.clear();
         CheckVersionScreen.backFromCharSelect = true;
         AppListener.gI().exitCountdown = 50;
         LangLa_SoundManager.gI().playClickSound();
      } else {
         int index;
         // Class icon areas: subtracting 1000 gives the class id directly, and ids of 12 or more
         // are ignored apart from the click sound.
         if(menuItem.id >= 1000 && menuItem.id < 2000) {
            index = menuItem.id - 1000;
            if(index < 12) {
               this.setClass(index);
               this.animStep = 0;
            }

            LangLa_SoundManager.gI().playClickSound();
         } else {
            switch(menuItem.id) {
            case 3000:
               if(menuItem.list.selectedIndex >= 0) {
                  // the first visible slot shows the third character of the carousel
                  if(menuItem.list.selectedIndex == 0) {
                     index = menuItem.list.selectedIndex + this.carouselOffset + 2;
                  } else {
                     index = menuItem.list.selectedIndex + this.carouselOffset - 1;
                  }

                  // Wrapping only happens when there are more than three characters. With two
                  // characters, slot 0 gives index 2, which falls through to create mode, matching
                  // the "create new" place paint draws there.
                  if(this.playerList.size() > 3 && index >= this.playerList.size()) {
                     index -= this.playerList.size();
                  }

                  // For example, with offset 1 and four characters, slot 0 gives 3 and slot 2
                  // gives 2. Any index outside the list opens create mode.
                  if(index >= 0 && index < this.playerList.size()) {
                     this.selectChar(index);
                  } else {
                     this.setCreateMode(true);
                  }
               }
               break;
            case 3001:
               LangLa_CharView charView = (LangLa_CharView)menuItem.data;
               // indexOf matches the view carried by the touch area against playerList.
               this.selectChar(this.playerList.indexOf(charView));
            }

         }
      }
   }

   private void refreshPreview() {
      if(!this.createMode && playerChars[this.selectedIndex] != null) {
         Char character = playerChars[this.selectedIndex].character;
         Char sameCharacter = playerChars[this.selectedIndex].character;
      }

   }

   @Override
   public void onAction(int key1, Object key2, LangLa_ActionHandler button) {
      switch(key1) {
      case 2006:
         --this.carouselOffset;
         if(this.carouselOffset < 0) {
            // With an empty playerList, this wrap sets the offset to -1.
            this.carouselOffset = this.playerList.size() - 1;
         }
         break;
      case 2005:
         ++this.carouselOffset;
         if(this.carouselOffset >= this.playerList.size()) {
            this.carouselOffset = 0;
         }
         break;
      case 2007:
         try {
            if(!this.createMode) {
               int filledCount = 0;

               for(int i = 0; i < playerChars.length; ++i) {
                  if(playerChars[i] != null) {
                     ++filledCount;
                  }
               }

               // playerChars has at least three entries and no more than the count read, so every
               // slot being filled means no free place is left.
               if(filledCount == playerChars.length) {
                  DataCenter.gI().currentScreen.showMessage(Caption.maxCharacters, -65536);
                  return;
               }

               this.setCreateMode(true);
            } else {
               // With an empty name, the text input is opened instead of sending, using the box's
               // own length limit and input type.
               if(this.nameInput.getText().length() == 0) {
                  LangLa_ImageDraw.showTextInput(this.nameInput, "", "", this.nameInput.maxLength, this.nameInput.inputType, false);
               } else {
                  this.sendCreateChar();
               }

               return;
            }
         } catch (Exception e) {
            ;
         }
         break;
      case 2008:
         if(!this.createMode) {
            this.openMessageDialog(Caption.exit).widgets.clear();
            CheckVersionScreen.backFromCharSelect = true;
            AppListener.gI().exitCountdown = 50;
         } else {
            this.setCreateMode(false);
         }
         break;
      default:
         return;
      }

   }

   @Override
   public void paint(Graphics g) {
      // The countdown is decremented once per painted frame. When it hits 0, the login screen is
      // shown and the rest of this frame is skipped.
      if(AppListener.gI().exitCountdown > 0) {
         AppListener.gI().exitCountdown--;
         if(AppListener.gI().exitCountdown == 0) {
            DataCenter.gI().showLoginScreen();
            return;
         }
      }

      // The background image is scaled to the stored background size and centred on the screen.
      g.drawRegionScaled(AppListener.backgroundImage, 0, 0, AppListener.backgroundImage.width, AppListener.backgroundImage.height, 0, DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen / 2, DataCenter.gI().backgroundWidth, DataCenter.gI().backgroundHeight, 3);

      int i;
      for(i = 0; i < this.backgroundEffects.length; ++i) {
         this.backgroundEffects[i].paint(g);
      }

      if(!this.createMode) {
         LangLa_ImageDraw.drawImage(g, 29, -360, 32, DataCenter.gI().heightScreen - (60 - this.displayOffset), 33);
         mFont.drawString(mFont.fontDefault, g, "C\u00fat", 36, DataCenter.gI().heightScreen - (112 - this.displayOffset), 2, -1, -2560);
         this.translateTo(g, this.charBox.cx, this.charBox.cy);

         LangLa_LayoutItem item;
         int itemX;
         // Pedestal images go under the first three slots only, so the slot count is capped at the
         // three places the list box holds.
         for(i = 0; i < this.charScroll.items.size() && i < 3; ++i) {
            item = (LangLa_LayoutItem)this.charScroll.items.elementAt(i);
            LangLa_ImageDraw.drawImage(g, 16, 0, this.charBox.rowHeight * i + this.charBox.rowHeight / 2, item.cy + this.charBox.height, 33);
         }

         for(i = 0; i < this.charScroll.items.size() && i < 3; ++i) {
            item = (LangLa_LayoutItem)this.charScroll.items.elementAt(i);
            // Item i is drawn in slot i+1, except item 2, which goes in slot 0. This is the same
            // layout handleEvent undoes when a slot is tapped.
            itemX = this.charBox.rowHeight * (i + 1) + this.charBox.rowHeight / 2;
            int y = item.cy + 8;
            if(i == 2) {
               itemX = this.charBox.rowHeight / 2;
            }

            if(!this.charScroll.sliding) {
               if(i < this.playerList.size()) {
                  // The offset rotates which character each slot shows, wrapping past the end. For
                  // example, with four characters and offset 3, item 1 shows character 0.
                  int charIdx = i + this.carouselOffset;
                  if(charIdx >= this.playerList.size()) {
                     charIdx -= this.playerList.size();
                  }

                  LangLa_CharView playerChar = (LangLa_CharView)this.playerList.get(charIdx);
                  playerChar.character.setXY(itemX, y);
                  // prepare runs once per view, and rebuildList clears the flag. Until the loader
                  // is ready, the loader's own paint is drawn in place of the name, level and
                  // figure.
                  if(!playerChar.prepared) {
                     playerChar.prepared = true;
                     playerChar.prepare();
                  }

                  if(playerChar.loader.isReady()) {
                     mFont.drawString(mFont.fontSecondary, g, playerChar.character.name, itemX, playerChar.character.cy - 56, 2, -1, -16777216);
                     mFont.drawString(mFont.fontDefault, g, Caption.levelPrefix + playerChar.character.level(), itemX, playerChar.character.cy - 66, 2, -2560, -16777216);
                     LangLa_ImageDraw.drawImage(g, 642, 0, playerChar.character.cx, playerChar.character.cy, 3);
                     playerChar.character.paint(g);
                  } else {
                     playerChar.loader.paint(g);
                  }
               } else {
                  // Slots beyond the character count show the "create new" image and caption.
                  LangLa_ImageDraw.drawImage(g, 57, 0, itemX, y + 40, 3);
                  mFont.drawString(mFont.fontSecondary, g, Caption.createNew, itemX, y + 55, 2, -1, -16777216);
               }
            }
         }
      } else {
         LangLa_LayoutItem firstItem = (LangLa_LayoutItem)this.charScroll.items.firstElement();
         LangLa_ImageDraw.drawImage(g, 16, 0, DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen + firstItem.cy, 33);
         // i is reused here as the vertical icon offset; the same 2 or 6 rule is used in
         // getButtons.
         i = this.height < 266?2:6;

         for(int j = 0; j < this.classScroll.items.size(); ++j) {
            LangLa_LayoutItem itemRect = (LangLa_LayoutItem)this.classScroll.items.elementAt(j);
            if(j < this.iconIds[0].length) {
               LangLa_ImageDraw.drawImage(g, this.iconIds[0][j], 0, itemRect.cx + 5, i + itemRect.cy, 20);
            }

            if(j < this.iconIds[1].length) {
               LangLa_ImageDraw.drawImage(g, this.iconIds[1][j], 0, itemRect.cx + 45, i + itemRect.cy, 20);
            }
         }

         LangLa_LayoutItem itemRect1;
         // The highlight goes in the right column (x + 44) for ids 5–9 and 11, and in the left
         // column (x + 4) otherwise. Ids 10 and 11 use row 5.
         if(this.selectedClass >= 5 && this.selectedClass != 10) {
            itemRect1 = (LangLa_LayoutItem)this.classScroll.items.get(this.selectedClass == 11?5:this.selectedClass - 5);
            LangLa_ImageDraw.drawImage(g, 97, 0, itemRect1.cx + 44, i - 1 + itemRect1.cy, 20);
         } else {
            itemRect1 = (LangLa_LayoutItem)this.classScroll.items.get(this.selectedClass == 10?5:this.selectedClass);
            LangLa_ImageDraw.drawImage(g, 97, 0, itemRect1.cx + 4, i - 1 + itemRect1.cy, 20);
         }

         // For a 110 × 84 box, the frame limits are 120 × 94. animStep reaches 120 after 12
         // frames, and the height is clamped at 94 from the tenth frame.
         if(this.animStep < this.charBox.width + 10 || this.animStep < this.charBox.height + 10) {
            this.animStep += 10;
         }

         int frameWidth = this.animStep;
         int frameHeight = this.animStep;
         if(frameWidth > this.charBox.width + 10) {
            frameWidth = this.charBox.width + 10;
         }

         if(frameHeight > this.charBox.height + 10) {
            frameHeight = this.charBox.height + 10;
         }

         this.drawBackground(g, this.charBox.cx - 5, this.charBox.cy - 5, frameWidth, frameHeight, 61, 55, 56);
         // The preview and description appear only after both scroll layouts stop sliding and the
         // frame is fully open.
         if(!this.charScroll.sliding && !this.classScroll.sliding && this.animStep >= this.charBox.width + 10 && this.animStep >= this.charBox.height + 10) {
            int previewX = DataCenter.gI().widthScreen / 2;
            int previewY = DataCenter.gI().heightScreen - 72;
            this.previewChar.character.setXY(previewX, previewY);
            if(!this.previewChar.prepared) {
               this.previewChar.prepared = true;
               this.previewChar.prepare();
            }

            if(this.previewChar.loader.isReady()) {
               LangLa_ImageDraw.drawImage(g, 642, 0, this.previewChar.character.cx, this.previewChar.character.cy, 3);
               this.previewChar.character.paint(g);
            } else {
               this.previewChar.loader.paint(g);
            }

            // Text is clipped to charBox so that scrolled description rows outside the box are
            // hidden. Each row is drawn only when the box reports it as visible.
            this.beginClip(g, this.charBox);
            mFont.drawString(mFont.fontSecondary, g, (DataCenter.altVersion?Caption.classNamesAlt:Caption.classNames)[this.selectedClass], 3, this.charBox.rowHeight / 2, 0, -3407617, 0);

            for(i = 0; i < this.descLines.length; ++i) {
               if(this.charBox.isRowVisible(i + 1)) {
                  mFont.drawString(mFont.fontDefault, g, this.descLines[i], 3, (i + 1) * this.charBox.rowHeight + this.charBox.rowHeight / 2, 0, -6488, 0);
               }
            }

            this.endClip(g);
         }
      }

      if(LangLa_LayoutItem.busy) {
         mFont.drawStringHighlighted(mFont.fontDefault, g, Caption.loading, DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen - 52, 2, -2560, 2, 1);
      }

      // setMusic(-1) is called on every frame this screen is painted.
      LangLa_SoundManager.gI().setMusic(-1);
   }

   @Override
   public void update() {
      try {
         long time = Utlis.time();
         // While autoSelectState is positive, this runs at most once every 5000 ms. It picks the
         // character whose name matches Char.gI().name, ignoring case, or the first character when
         // no name is stored.
         if(DataCenter.autoSelectState > 0 && time - this.lastCheckTime > 5000L) {
            this.lastCheckTime = time;
            if(Char.gI().name.length() != 0 || this.playerList.size() <= 0) {
               int i = 0;

               while(i < this.playerList.size()) {
                  if(((LangLa_CharView)this.playerList.get(i)).character.name.toLowerCase().equals(Char.gI().name.toLowerCase())) {
                     DataCenter.autoSelectState = 2;
                     this.selectChar(i);
                     break;
                  }

                  ++i;
               }
            } else {
               DataCenter.autoSelectState = 2;
               this.selectChar(0);
            }
         }
      } catch (Exception e) {
         ;
      }

      // Background effects and both scroll layouts advance on every tick. The layouts' speed is
      // set to 5 each time before they update.
      for(int i = 0; i < this.backgroundEffects.length; ++i) {
         this.backgroundEffects[i].update();
      }

      if(this.charBox != null) {
         this.charBox.update();
      }

      if(this.charScroll != null) {
         this.charScroll.speed = 5;
         this.charScroll.update();
      }

      if(this.classScroll != null) {
         this.classScroll.speed = 5;
         this.classScroll.update();
      }

      // The carousel arrows show only in list mode, after the slide-in, and only when there are
      // more than three characters to rotate through.
      if(!this.createMode && this.charScroll != null && !this.charScroll.sliding) {
         if(this.playerList.size() > 3) {
            this.nextButton.setHidden(false);
            this.prevButton.setHidden(false);
         } else {
            this.nextButton.setHidden(true);
            this.prevButton.setHidden(true);
         }
      } else {
         this.nextButton.setHidden(true);
         this.prevButton.setHidden(true);
      }

      // Back and confirm are shown only in create mode, and only once both layouts have stopped
      // sliding. While sliding, they and the name box are hidden.
      if(this.charScroll != null && !this.charScroll.sliding && this.classScroll != null && !this.classScroll.sliding) {
         if(this.nameInput != null) {
            this.nameInput.setHidden(false);
         }

         if(this.backButton != null) {
            this.backButton.setHidden(!this.createMode);
         }

         if(this.confirmButton != null) {
            this.confirmButton.setHidden(!this.createMode);
         }

         if(this.extraButton != null) {
            this.extraButton.setHidden(this.createMode);
         }
      } else {
         if(this.nameInput != null) {
            this.nameInput.setHidden(true);
         }

         if(this.backButton != null) {
            this.backButton.setHidden(true);
         }

         if(this.confirmButton != null) {
            this.confirmButton.setHidden(true);
         }

         if(this.extraButton != null) {
            this.extraButton.setHidden(this.createMode);
         }
      }

      for(int i = 0; i < playerChars.length; ++i) {
         if(playerChars[i] != null) {
            // Every character is moved off screen at (-100, -100) on each tick. paint then puts
            // only the visible ones in their slots, so views that are not shown stay out of sight.
            playerChars[i].character.setXY(-100, -100);
            playerChars[i].update(i);
         }
      }

      if(this.previewChar != null) {
         // The preview is updated with index 3, and its direction is set to 2 on every tick.
         this.previewChar.update(3);
         this.previewChar.character.direction = 2;
      }

   }

   @Override
   public void handleKeys() {
      int lastRow;
      if(KeyState.pressed[12]) {
         // Key 12 toggles between list mode and create mode.
         this.setCreateMode(!this.createMode);
      } else if(this.createMode && this.classScroll != null && !this.classScroll.sliding) {
         boolean rightColumn = this.selectedClass >= 5 && this.selectedClass != 10;
         // The current class is turned into a column and row: for example, id 9 is right column
         // row 4, and id 10 is left column row 5.
         int row = this.selectedClass == 10 || this.selectedClass == 11?5:(!rightColumn?this.selectedClass:this.selectedClass - 5);
         int changed = 0;
         if(KeyState.pressed[2]) {
            lastRow = !rightColumn?this.iconIds[0].length - 1:this.iconIds[1].length - 1;
            // Moving up from row 0 wraps to the last row of the column; moving down from the last
            // row wraps to row 0.
            row = row > 0?row - 1:lastRow;
            changed = 1;
         } else if(KeyState.pressed[8]) {
            lastRow = !rightColumn?this.iconIds[0].length - 1:this.iconIds[1].length - 1;
            row = row < lastRow?row + 1:0;
            changed = 1;
         } else if(KeyState.pressed[4] || KeyState.pressed[6]) {
            rightColumn = !rightColumn;
            lastRow = !rightColumn?this.iconIds[0].length - 1:this.iconIds[1].length - 1;
            // When switching columns, the row is clamped to the new column's length. Both columns
            // currently have six entries, so the row is kept.
            if(row > lastRow) {
               row = lastRow;
            }

            changed = 1;
         }

         if(changed != 0) {
            // The row is mapped back to a class id: for example, from id 9, moving down gives row
            // 5 and class 11, and moving down again gives row 0 and class 5.
            this.setClass(rightColumn?(row == 5?11:5 + row):(row == 5?10:row));
            this.animStep = 0;
            LangLa_SoundManager.gI().playClickSound();
         }
      }

   }

   public void sendCreateChar() {
      int pending = 0;
      Message message = null;

      try {
         pending = 1;
         String name = this.nameInput.getText().trim();

         // Repeated spaces are collapsed one pair at a time. For example, "a   b" becomes "a  b"
         // and then "a b", and the cleaned name is put back into the text box.
         while(name.contains("  ")) {
            name = name.replaceAll("  ", " ");
         }

         this.nameInput.setText(name);
         // The create request is message -128, carrying the selected class id as a byte followed
         // by the name.
         message = Message.create((byte)-128);
         message.writeByte(this.selectedClass);
         message.writeUTF(name);
         message.send();
         showWaiting();
         pending = 0;
      } catch (Exception e) {
         Utlis.println(e);
         pending = 0;
      } finally {
         // only reached with pending set when a non-Exception throwable escapes
         if(pending != 0 && message != null) {
            message.close();
         }

      }

      // A message, once created, is closed here whether sending worked or an Exception was logged.
      if(message != null) {
         message.close();
      }

   }

   private void selectChar(int index) {
      int check = 0;
      Message message = null;

      while(true) {
         try {
            check = 1;
            // While disconnected nothing is sent and the tap is dropped; the game thread must not
            // wait for the connection here.
            if(!DataCenter.gI().isConnected()) {
               return;
            }

            // A pending reset flag is cleared and LangLa_LayoutItem is reset before the select
            // request goes out.
            if(DataCenter.gI().pendingReset) {
               DataCenter.gI().pendingReset = false;
               LangLa_LayoutItem.reset();
            }

            // The select request is session message -127 with the playerList index as a byte. For
            // typeServer 5, the int parsed from the trimmed arrayData[1] is appended.
            message = Message.create((byte)-127);
            message.writeByte(index);
            if(DataCenter.gI().serverInfo.typeServer == 5) {
               message.writeInt(Integer.parseInt(DataCenter.gI().serverInfo.arrayData[1].trim()));
            }

            message.send();
            showWaiting();
            check = 0;
         } catch (Exception e) {
            Utlis.println(e);
            check = 0;
         } finally {
            if(check != 0 && message != null) {
               message.close();
            }

         }

         if(message != null) {
            message.close();
         }

         return;
      }
   }

   @Override
   public void onBack() {
      // Matches button 2008: in list mode, go back to login after the 50-frame countdown; in
      // create mode, return to the list.
      if(!this.createMode) {
         this.openMessageDialog(Caption.exit).widgets.clear();
         CheckVersionScreen.backFromCharSelect = true;
         AppListener.gI().exitCountdown = 50;
      } else {
         this.setCreateMode(false);
      }

   }
}
