package valvonix;

/*
 * Draws UI images and item/skill icons by id (LangLa_ImageLoader); missing art comes out as plain
 * boxes of the image's or the requested size. Anchors are J2ME style (3 centre, 20 top-left, 33
 * bottom centre). transform 2 mirrors the image; other values draw it as it is.
 */
public class LangLa_ImageDraw {

    private static void draw(Graphics g, mImage img, int transform, int x, int y, int scalePercent, int anchor) {
        if (g == null || img == null) return;
        int w = img.width * scalePercent / 100;
        int h = img.height * scalePercent / 100;
        g.drawRegionScaled(img, 0, 0, img.width, img.height, transform, x, y, w, h, anchor);
    }

    public static void drawImage(Graphics g, int id, int transform, int x, int y, int anchor) {
        draw(g, LangLa_ImageLoader.getImage(id), transform, x, y, 100, anchor);
    }

    /** Image at scalePercent of its size. */
    public static void drawImage(Graphics g, int id, int transform, int x, int y, int scalePercent, byte anchor) {
        draw(g, LangLa_ImageLoader.getImage(id), transform, x, y, scalePercent, anchor);
    }

    /** Image stretched to w x h with its top-left corner at x, y. */
    public static void drawImageSized(Graphics g, int id, int transform, int x, int y, int w, int h) {
        mImage img = LangLa_ImageLoader.getImage(id);
        if (g == null) return;
        g.drawRegionScaled(img, 0, 0, img.width, img.height, transform, x, y, w, h, 20);
    }

    /** A box of w x h: image body stretched over it, image edge drawn as its left and right ends. */
    public static void drawEdgedBox(Graphics g, int body, int edge, int x, int y, int w, int h) {
        mImage e = LangLa_ImageLoader.getImage(edge);
        int ew = Math.min(e.width, w / 2);
        drawImageSized(g, body, 0, x + ew, y, w - 2 * ew, h);
        drawImageSized(g, edge, 0, x, y, ew, h);
        drawImageSized(g, edge, 2, x + w - ew, y, ew, h);
    }

    public static void drawIcon(Graphics g, int id, int transform, int x, int y, int anchor) {
        draw(g, LangLa_ImageLoader.getIcon(id), transform, x, y, 100, anchor);
    }

    /** Icon at scalePercent of its size. */
    public static void drawIcon(Graphics g, int id, int transform, int x, int y, int scalePercent, byte anchor) {
        draw(g, LangLa_ImageLoader.getIcon(id), transform, x, y, scalePercent, anchor);
    }

    /**
     * Asks for text for box. On the desktop the keyboard types straight into the box, so this gives
     * the box the focus (libGDX's LWJGL3 backend has no text prompt).
     */
    public static void showTextInput(mTextBox box, String title, String text, int maxLength, int inputType, boolean password) {
        if (box == null) return;
        if (text != null && text.length() > 0) {
            box.setText(text.length() > maxLength && maxLength > 0 ? text.substring(0, maxLength) : text);
        }
        box.setFocus(true);
    }
}
