/*
 * Exposes seven LangLa_FontData slots through static mFont handles and sends measuring, line
 * breaking and drawing to them. The static initializer creates one mFont per slot with fontIndex
 * -1, stores it in a named static field and builds the matching data object. updateFontIndices
 * must then run so that loaded slots receive their index: getFontData returns null while fontIndex
 * is -1, and nearly every method dereferences its result. Widths from the font data are unscaled
 * pixels; they are divided by DataCenter's zoomLevel and rounded up. Draw calls first check
 * isDrawDisabled. Width and layout caches are cleared all at once after they pass 500 entries.
 */
package valvonix;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.Hashtable;
import java.util.Vector;

public class mFont {
    /**
     * -1 means the handle is not bound to a loaded slot; only updateFontIndices changes it.
     */
    public byte fontIndex = -1;

    public static mFont fontTitle;
    public static mFont fontHuge;
    public static mFont fontDefault;
    public static mFont fontSecondary;
    public static mFont fontBold;
    public static mFont fontItalic;
    public static mFont fontMono;

    // 7 font (chỉ số 0..6)
    public static LangLa_FontData[] fontData = new LangLa_FontData[7];
    /**
     * fontInstances[i] and fontData[i] share the index i, and that index is later written to
     * fontIndex and passed to Graphics.getBitmapFont.
     */
    public static mFont[] fontInstances = new mFont[7];

    static {
        for (int i = 0; i < fontInstances.length; i++) {
            fontInstances[i] = new mFont((byte) -1);
            // Slot order is 0 default, 1 secondary, 2 bold, 3 mono, 4 italic, 5 title, 6 huge;
            // changing it changes which bitmap font each named handle draws with.
            switch (i) {
                case 0: fontDefault   = fontInstances[i]; break;
                case 1: fontSecondary = fontInstances[i]; break;
                case 2: fontBold      = fontInstances[i]; break;
                case 3: fontMono      = fontInstances[i]; break;
                case 4: fontItalic    = fontInstances[i]; break;
                case 5: fontTitle     = fontInstances[i]; break;
                case 6: fontHuge      = fontInstances[i]; break;
            }
            fontData[i] = new LangLa_FontData(i);
        }
    }

    public static String vietnameseChars = " 0123456789+-*='\"\\/_?.,ˋˊ~ˀ:;|<>[]{}!@#$%^&*()"
            + "aáàảãạâấầẩẫậăắằẳẵặ"
            + "bcd"
            + "đ"
            + "eéèẻẽẹêếềểễệ"
            + "fghi"
            + "íìỉĩị"
            + "jklmno"
            + "óòỏõọôốồổỗộơớờởỡợ"
            + "pqrstu"
            + "úùủũụưứừửữự"
            + "vxy"
            + "ýỳỷỹỵ"
            + "zw"
            + "AÁÀẢÃẠÂẤẦẨẪẬĂẮẰẲẴẶ"
            + "BCD"
            + "Đ"
            + "EÉÈẺẼẸÊẾỀỂỄỆ"
            + "FGHI"
            + "ÍÌỈĨỊ"
            + "JKLMNO"
            + "ÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢ"
            + "PQRSTU"
            + "ÚÙỦŨỤƯỨỪỬỮỰ"
            + "VXY"
            + "ÝỲỶỸỴ"
            + "ZW";

    /**
     * Per-instance cache for buildTextLayout, keyed by font scale, colour value and text.
     */
    public Hashtable layoutCache = new Hashtable();
    /**
     * Shared by all fonts and keyed by "fontIndex#text"; it stores the total per-character advance
     * measured by drawStringEffect.
     */
    public static Hashtable glyphCache = new Hashtable();

    /**
     * The argument is not stored, so fontIndex keeps its default of -1 until updateFontIndices
     * runs.
     */
    private mFont(byte index) {
    }

    private LangLa_FontData getFontData() {
        if (fontIndex < 0 || fontIndex >= fontData.length) return null;
        return fontData[fontIndex];
    }

    /**
     * An unloaded slot is reset to -1, so its handle stops resolving font data. An exception stops
     * the loop and leaves the later slots unchanged.
     */
    public static void updateFontIndices() {
        try {
            for (byte i = 0; i < fontData.length; i++) {
                if (fontData[i].isLoaded()) {
                    fontInstances[i].fontIndex = i;
                } else {
                    fontInstances[i].fontIndex = -1;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Truncating division here, unlike the width helpers below, which round up.
     */
    public static int getFontHeight(mFont font) {
        return font.getFontData().height / DataCenter.gI().zoomLevel;
    }

    /**
     * Looks up the width cached per font data. On a miss it measures with the bitmap font and
     * removes one letterSpacing when the string has more than one character. A zero measurement is
     * not cached, so it is measured again on the next call.
     */
    public static int getStringWidth(mFont f, String s) {
        LangLa_FontData v = f.getFontData();
        int width;
        if (v.widthCache.get(s) != null) {
            width = ((Integer) v.widthCache.get(s)).intValue();
        } else {
            int measured = Graphics.getTextWidth(v.bitmapFont, s);
            width = 0;
            width += measured;
            if (s.length() > 1) {
                width -= v.letterSpacing;
            }

            if (v.widthCache.size() > 500) {
                v.widthCache.clear();
            }
            if (measured > 0) {
                v.widthCache.put(s, width);
            }
        }
        // Ceiling division by zoom: width 25 at zoom 2 gives 12+1=13, while width 24 gives 12.
        return width / DataCenter.gI().zoomLevel + ((width % DataCenter.gI().zoomLevel == 0) ? 0 : 1);
    }

    /**
     * Returns the horizontal extent from getTextWidth in zoomed units,
     * rounded up; drawStringEffect uses it as the advance for each character.
     */
    public static int getZoomedWidth(mFont f, String s) {
        int x = f.getFontData().getTextWidth(s);
        return x / DataCenter.gI().zoomLevel + ((x % DataCenter.gI().zoomLevel == 0) ? 0 : 1);
    }

    public static int getZoomedLineWidth(mFont f, String s) {
        int x = f.getFontData().getTextWidth(s);
        return x / DataCenter.gI().zoomLevel + ((x % DataCenter.gI().zoomLevel == 0) ? 0 : 1);
    }

    /**
     * Takes the largest rounded-up width across the lines; an empty array gives 0.
     */
    public static int getMaxStringWidth(mFont font, String[] ll) {
        int max = 0;
        for (int i = 0; i < ll.length; i++) {
            int temp = getZoomedLineWidth(font, ll[i]);
            if (temp > max) {
                max = temp;
            }
        }
        return max;
    }

    /**
     * Breaks text greedily into lines no wider than limitWidth. Both real newline characters and
     * the two-character backslash-n sequence become standalone "\n" tokens. Words wider than the
     * limit are cut into chunks. The tokens are then joined into fContent with single spaces, and
     * count walks that string in step with the token index i.
     */
    public static Vector splitTextToLines(mFont font, String str, int limitWidth) {
        String txt = "";
        LangLa_FontData v = font.getFontData();
        String st = str.replaceAll("\\n", " \n ");
        for (int i = 0; i < st.length(); i++) {
            if (st.charAt(i) == '\\' && i + 1 < st.length() && st.charAt(i + 1) == 'n') {
                txt = txt + " \n ";
                i++;
            } else {
                txt = txt + st.charAt(i);
            }
        }
        // The limit is scaled up by zoom because the data widths below are unscaled.
        limitWidth = limitWidth * DataCenter.gI().zoomLevel;
        Vector vstr = new Vector();
        String[] list = Utlis.split(txt, " ");
        Vector newList = new Vector();

        for (int i = 0; i < list.length; i++) {
            String sz = list[i];
            if (v.getTextWidth(sz) < limitWidth) {
                newList.add(sz);
            } else {
                String st1 = "";
                for (int j = 0; j < sz.length(); j++) {
                    st1 = st1 + sz.charAt(j);
                    // A chunk is closed as soon as it reaches the limit: the character that pushed
                    // it over starts the next chunk, unless the chunk is that single character
                    // alone.
                    if (v.getTextWidth(st1) >= limitWidth) {
                        if (st1.length() > 1) {
                            newList.add(st1.substring(0, st1.length() - 1));
                            st1 = "" + sz.charAt(j);
                        } else {
                            newList.add(st1);
                            st1 = "";
                        }
                    }
                }
                if (st1.length() > 0) {
                    newList.add(st1);
                }
            }
        }
        String[] arrayStr = new String[newList.size()];
        String fContent = "";
        for (int i = 0; i < newList.size(); i++) {
            arrayStr[i] = (String) newList.get(i);
            fContent += (String) newList.get(i);
            if (i < newList.size() - 1) {
                fContent = fContent + " ";
            }
        }
        LangLa_Icon searchDataLastIcon = null;
        boolean preEnter = false;
        int count = 0;
        int lastLength = 0, lineWidth = 0;
        for (int i = 0; i < arrayStr.length; i++) {
            // A line is emitted when a "\n" token arrives or when adding the token would pass the
            // limit. The current token starts the next line.
            if (arrayStr[i].equals("\n") || lineWidth + v.getTextWidth(arrayStr[i]) > limitWidth) {
                if (preEnter) {
                    vstr.addElement(fContent.substring(lastLength, count).trim());
                    preEnter = false;
                } else {
                    vstr.addElement(Utlis.trimLine(fContent
                            .substring(lastLength, count)));
                }
                lastLength = count;
                lineWidth = 0;
                // Chèn lại mã icon/màu cuối cùng vào đầu dòng mới
                if (searchDataLastIcon != null) {
                    // For a newline token, the carried code is placed after the "\n" character and
                    // replaces the following space. The re-split token then starts with "\n",
                    // which the check below relies on. The array is re-split so that tokens stay
                    // aligned with the edited fContent.
                    if (arrayStr[i].equals("\n")) {
                        fContent = fContent.substring(0, count)
                                + fContent.substring(count, count + 1) + searchDataLastIcon.code
                                + fContent.substring(count + 2, fContent.length());

                    } else {
                        fContent = fContent.substring(0, count) + searchDataLastIcon.code
                                + fContent.substring(count, fContent.length());
                    }

                    arrayStr = Utlis.split(fContent, " ");
                    searchDataLastIcon = null;
                }
                if (arrayStr[i].startsWith("\n")) {
                    preEnter = true;
                }
            }
            // Walks the token from count. An icon code adds its zoomed width plus spacing and is
            // skipped as a unit, and a zero-width code is remembered for the next line. Otherwise
            // the rest of the token is measured with a trailing space, count jumps to the token's
            // end and the loop stops.
            for (int j = 0; j < arrayStr[i].length(); j++) {
                LangLa_Icon data = LangLa_FontData.findIcon(fContent.substring(count));
                if (data != null) {
                    lineWidth += data.width * DataCenter.gI().zoomLevel + v.letterSpacing;
                    j += data.code.length() - 1;
                    count += data.code.length() - 1;
                    if (data.width <= 0) {
                        searchDataLastIcon = data;
                    }
                    count++;
                } else {
                    int[] index = LangLa_FontData.findIconIndex(fContent
                            .substring(count).split("\n")[0]);
                    if (index != null) {
                        searchDataLastIcon = LangLa_Icon.icons[index[0]];
                    }

                    lineWidth += v.getTextWidth(fContent.substring(count,
                            count + arrayStr[i].length() - j) + " ");

                    count += arrayStr[i].length() - j;
                    break;
                }
            }
            lineWidth += v.spaceWidth;
            lineWidth += v.letterSpacing;
            // Steps over the single space that separates tokens in fContent.
            count++;
            // The final token flushes everything from lastLength to the end as the last line.
            if (i == arrayStr.length - 1) {
                vstr.addElement(Utlis.trimLine(fContent.substring(lastLength, fContent.length())));
            }
        }
        return vstr;
    }

    public static Vector splitTextToLineVector(mFont font, String text, int maxW) {
        LangLa_FontData v = font.getFontData();
        return v.splitLines(text, maxW);
    }

    /**
     * Same lines as splitTextToLineVector, copied into an array.
     */
    public static String[] splitTextToLineArray(mFont font, String text, int maxW) {
        Vector v = font.getFontData().splitLines(text, maxW);
        String[] textList = new String[v.size()];
        v.copyInto(textList);
        return textList;
    }

    public static void drawString(mFont f, Graphics g,
            String sText, int x, int y, int align, int color, int outlineColor) {
        if (isDrawDisabled()) return;
        LangLa_FontData v = f.getFontData();
        v.drawString(Graphics.getBitmapFont(f.fontIndex), color, outlineColor, g, sText, x, y, align);
    }
    public static void drawStringPixmap(mFont f, Pixmap g,
        String sText, int x, int y, int align, int color, int outlineColor) {
        if (isDrawDisabled()) return;
        LangLa_FontData v = f.getFontData();
        v.drawToPixmap(color, outlineColor, g, sText, x, y, align, outlineColor != 0);
    }

    public static void drawStringSimple(mFont f, Graphics g, String sText,
            int x, int y, int align, int color) {
        if (isDrawDisabled()) return;
        LangLa_FontData v = f.getFontData();
        v.drawString(Graphics.getBitmapFont(f.fontIndex), color, 0, g, sText, x, y, align);
    }

    public static void drawStringAt(mFont font, Graphics g,
            String msg, int x, int y, int align, int color, int outlineColor) {
        if (isDrawDisabled()) return;
        LangLa_FontData v = font.getFontData();
        v.drawString(Graphics.getBitmapFont(font.fontIndex), color, outlineColor, g, msg, x, y, align);
    }
    
    public static void drawBitmapString(BitmapFont font, Graphics g,
            String msg, int x, int y, int w, int color, int outlineColor) {
        if (isDrawDisabled()) return;
        fontTitle.getFontData().drawString(font, color, outlineColor, g, msg, x, y, 2);
    }

    public static void drawStringHighlighted(mFont font, Graphics g,
            String sText, int x, int y, int align, int color, int tickInterval, int highlightOffsetY) {
        if (isDrawDisabled()) return;
        drawStringEffect(font, g, sText, x, y, align, color, tickInterval, highlightOffsetY, 0, 1);
    }

    public static void drawStringWithShadow(mFont font, Graphics g,
            String sText, int x, int y, int align, int color, int mainColor, int shadowColor,
            int offset) {
        if (isDrawDisabled()) return;
        drawString(font, g, sText, x + offset, y + offset, align, shadowColor, 0);
        drawString(font, g, sText, x, y, align, mainColor, 0);
    }

    /**
     * Draws the string character by character with a moving highlight. tickInterval is the tick
     * interval for getAnimFrameIndex, highlightOffsetY the vertical offset of highlighted
     * characters, direction the window orientation and thickness the window length.
     */
    public static void drawStringEffect(mFont font, Graphics g,
            String sText, int x, int y, int align, int mainColor, int tickInterval,
            int highlightOffsetY, int direction, int thickness) {

        if (isDrawDisabled()) return;
        if (sText == null || sText.length() <= 0) {
            return;
        }

        BitmapFont f = Graphics.getBitmapFont(font.fontIndex);
        if (f != null) {
            // When config flag 11 is set, the whole string is drawn in one call with no animation.
            if (mConfig.gI().readBoolean(11)) {
                g.drawText(font.fontIndex,f, sText, x, y, align, mainColor, 0.0F);
                return;
            }
            // Các ký tự trong khoảng [blinkStartIndex, blinkEndIndex] được vẽ nổi bật
            int blinkingIndex = getAnimFrameIndex(sText, tickInterval, direction);
            int blinkStartIndex, blinkEndIndex;
            // Direction 0 puts the window behind the moving index, and any other direction puts it
            // ahead. At index 5 with thickness 3, the window is 3..5 or 5..7.
            if (direction == 0) {
                blinkStartIndex = blinkingIndex - thickness + 1;
            } else {
                blinkStartIndex = blinkingIndex;
            }

            if (direction == 0) {
                blinkEndIndex = blinkingIndex;
            } else {
                blinkEndIndex = blinkingIndex + thickness - 1;
            }
            String key = font.fontIndex+"#"+sText;
            LangLa_TextWidth fv = (LangLa_TextWidth) glyphCache.get(key);
            // align 2 centres on x, using the cached total width or, on the first draw, the rounded
            // whole-string width.
            if (align == 2) {
                if (fv == null) {
                    x -= getZoomedWidth(font, sText) / 2;
                } else {
                    x -= fv.width / 2;
                }
            }
            int totalWidth = 0;
            int textLength = sText.length();
            for (int i = 0; i < textLength; i++) {
                String ch = sText.substring(i, i + 1);
                if (thickness > 0 && i >= blinkStartIndex && i <= blinkEndIndex) {
                    g.drawText(font.fontIndex, f, ch, x + totalWidth, y + highlightOffsetY, 0, -1, 0.0F);
                } else {
                    g.drawText(font.fontIndex, f, ch, x + totalWidth, y, 0, mainColor, 0.0F);
                }
                // Advances are rounded up for each character, so the total can exceed the
                // whole-string measure; this total is what gets cached.
                totalWidth += getZoomedWidth(font, ch);
            }
            if(fv == null){
                 if(glyphCache.size() > 500)glyphCache.clear();
                 glyphCache.put(key, new LangLa_TextWidth(font.fontIndex,key,totalWidth));
            }
            return;
        }
        // Used when no bitmap font exists for the index: the string is drawn once, then thickness
        // highlight passes step back or forward from the moving index.
        int blinkingIndex = getAnimFrameIndex(sText, tickInterval, direction);

        font.getFontData().drawColored(mainColor, 0, g, sText, x, y, align);

        for (int i = 0; i < thickness; i++) {
            font.getFontData().drawHighlight(mainColor, -1, 0, direction == 0 ? (blinkingIndex - i) : (blinkingIndex + i), g, sText, x, y, align);
        }
    }

    public static void drawRaw(Graphics g,
            String sText, int x, int y, int align, int color) {
        if (isDrawDisabled()) return;
        // Always uses bitmap font slot 0, whatever font handle a caller works with.
        g.drawText(0, Graphics.getBitmapFont(0), sText, x, y, align, color, 0.0F);
    }

    public static int drawAndMeasure(mFont font, Graphics g,
        String sText, int x, int y, int align, int color, int outlineColor) {
        // Returns 0 without measuring when drawing is disabled.
        if (isDrawDisabled()) return 0;
        return font.getFontData().drawAndMeasure(font,
            Graphics.getBitmapFont(font.fontIndex),
            color, outlineColor, g, sText, x, y, align);
    }
    public static int drawAndMeasureAlt(mFont font, Graphics g,
        String sText, int x, int y, int align, int color, int outlineColor) {
        if (isDrawDisabled()) return 0;
        return font.getFontData().drawAndMeasure(font,
            Graphics.scaledFont(75),
            color, outlineColor, g, sText, x, y, align);
    }

    public static void drawStringBlinking(mFont font, Graphics g,
            String sText, int x, int y, int align, int color, int color1, int color2, int interval) {

        if (isDrawDisabled()) return;
        // interval must be non-zero. With interval 20 and tick 25, the phase is 5, below the half
        // of 10, so color1 is used; phases 10 to 19 draw with -1.
        int blinkPhase = Utlis.positive(DataCenter.gI().gameTick % interval);
        int halfInterval = interval / 2;
        if (blinkPhase >= halfInterval) {
            font.getFontData().drawString(
                    Graphics.getBitmapFont(font.fontIndex), -1, 0, g, sText, x, y, 2);
        } else {

            font.getFontData().drawString(
                    Graphics.getBitmapFont(font.fontIndex), color1, 0, g, sText, x, y, 2
            );
        }
    }

    /**
     * The index advances once every interval ticks. Mode 0 cycles 0..len-1 and wraps; mode 1 goes
     * back and forth, so for len 4, steps 0 to 7 give 0,1,2,3,3,2,1,0. Empty text or a zero
     * interval throws ArithmeticException, and drawStringEffect returns early on empty text.
     */
    private static int getAnimFrameIndex(String text, int interval, int mode) {
        int step = DataCenter.gI().gameTick / interval;
        int len = text.length();
        int blinkingIndex = step % len;
        switch (mode) {
            case 1:
                // Chạy qua lại: nửa chu kỳ sau đi ngược
                blinkingIndex = step % (len * 2) % len;
                if (step % (len * 2) >= len) {
                    blinkingIndex = len - 1 - blinkingIndex;
                }
        }
        return blinkingIndex;
    }

    /**
     * Splits on spaces into words, puts the first size/2 words in result[0] and the rest in
     * result[1]. "a b c d e" gives "a b" and "c d e " with a trailing space. A single word gives
     * "a " and a null second part.
     */
    public static String[] splitIntoTwoParts(String text, int maxLen) {
        Vector parts = new Vector();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ') {
                parts.addElement(text.substring(0, i).trim());
                // The kept remainder starts with the space, and i restarts so that the next pass
                // begins just after it.
                text = text.substring(i);
                i = 0;
            }
        }
        parts.addElement(text.trim());
        String[] result = new String[2];
        int partIndex = 0;
        int count = 0;
        for (int i = 0; i < parts.size(); i++) {
            if (result[partIndex] == null) {
                result[partIndex] = "";
            }
            result[partIndex] += parts.elementAt(i).toString() + " ";
            count++;
            if (count == parts.size() / 2) {
                result[partIndex] = result[partIndex].trim();
                count = 0;
                partIndex++;
                if (partIndex >= 2) {
                    partIndex = 1;
                    result[1] = result[1] + " ";
                }
            }
        }
        return result;
    }
    
    /**
     * Config byte 18 above 1 or a suspended app disables all text. Outside a GameSrc screen the
     * hidden flag is reset to false, so it only applies inside GameSrc. Any exception counts as
     * enabled.
     */
    private static boolean isDrawDisabled(){
        if(mConfig.gI().readByte( 18 ) > 1){
            return true;
        }
        try{
            if(AppListener.gI().canvas.isSuspended()) return true;
            if( !(DataCenter.gI().currentScreen instanceof GameSrc) ){
                Graphics.textHidden = false;
            }else{
                return Graphics.textHidden;
            }
        }catch(final Exception ex){
            
        }
        return false;
    }

    /**
     * Splits input into text nodes and icon nodes, cached by font scale, color and text. color
     * acts as the current colour: a code whose iconId is 0 or less replaces it for the text that
     * follows. Codes of 2 to 8 characters are matched on a lowercased copy, so the text keeps its
     * case. Scanning stops once more than 10 nodes exist, and the rest becomes one final node.
     */
    public LangLa_TextLayout buildTextLayout(String input, int color, BitmapFont f) {
        String sKey = f.getScaleX() +"_"+color+"_"+input;
        final LangLa_TextLayout r = (LangLa_TextLayout)this.layoutCache.get(sKey);
        if (r == null) {
            final LangLa_TextLayout v = new LangLa_TextLayout();
            v.key = sKey;
            v.width = 0.0f;
            String lowerInput = input.toLowerCase();
            int maxCodeLength = 8;
            int i = 0;
            while (i < lowerInput.length() - 1 && v.nodes.size() <= 10) {
                for (int j = 2; j <= maxCodeLength; ++j) {
                    final int codeEnd = ((i + j > input.length()) ? input.length() : (i + j));
                    final LangLa_Icon matchedIcon = (LangLa_Icon)LangLa_Icon.iconsByCode.get(lowerInput.substring(i, codeEnd));
                    if (matchedIcon != null) {
                        final String codeText = matchedIcon.code;
                        final String textBefore = input.substring(0, i);
                        if (textBefore.length() > 0) {
                            final LangLa_TextNode node1 = new LangLa_TextNode(this.fontIndex, f, textBefore, color);
                            v.width += node1.width;
                            v.nodes.add(node1);
                        }
                        if (matchedIcon.iconId > 0) {
                            final LangLa_TextNode node1 = new LangLa_TextNode(matchedIcon.iconId, matchedIcon.width);
                            v.width += node1.width;
                            v.nodes.add(node1);
                        }
                        else {
                            color = matchedIcon.color;
                        }
                        // Both copies lose the consumed prefix together so their indices stay
                        // equal, and i is set so the next scan restarts at 0.
                        input = input.substring(i + codeText.length(), input.length());
                        lowerInput = lowerInput.substring(i + codeText.length(), lowerInput.length());
                        i = -1;
                        break;
                    }
                }
                ++i;
            }
            if (input.length() > 0) {
                final LangLa_TextNode node1 = new LangLa_TextNode(this.fontIndex, f, input.substring(0, input.length()), color);
                v.width += node1.width;
                v.nodes.add(node1);
            }
            if (this.layoutCache.size() > 500) {
                this.layoutCache.clear();
            }
            this.layoutCache.put(sKey,v);
            return v;
        }
        return r;
    }
}
