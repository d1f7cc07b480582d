package valvonix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;

import java.util.Hashtable;

/*
 * Drawing wrapper around one SpriteBatch. Callers work in logical pixels with y pointing down;
 * every coordinate is shifted by translateX/translateY and multiplied by DataCenter's zoomLevel,
 * and the batch draws in window pixels through the canvas camera (y-down). Rectangles and lines
 * are drawn with a 1x1 white texture. Colours are 0xAARRGGBB; an alpha byte of 0 counts as opaque
 * (plain 0xRRGGBB values). alpha (0..1) multiplies everything drawn.
 */
public class Graphics {
    /** Hides text inside GameSrc (read by mFont.isDrawDisabled). */
    public static boolean textHidden = false;

    private static final GlyphLayout glyphLayout = new GlyphLayout();
    /** BitmapFonts at a percentage of the title slot's size, built on first use. */
    private static final Hashtable scaledFonts = new Hashtable();

    public Canvas canvas;
    public SpriteBatch batch;
    private Texture white;

    public int translateX;
    public int translateY;
    public float alpha = 1f;
    private int color = 0xFFFFFFFF;
    private final Color tmpColor = new Color();

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
        this.batch = new SpriteBatch();
        Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        p.setColor(1f, 1f, 1f, 1f);
        p.fill();
        this.white = new Texture(p);
        p.dispose();
    }

    public SpriteBatch getSpriteBatch() {
        return this.batch;
    }

    /** Starts a frame: resets translation, colour, alpha and clip. */
    public void begin() {
        this.translateX = 0;
        this.translateY = 0;
        this.alpha = 1f;
        this.color = 0xFFFFFFFF;
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
        this.batch.setProjectionMatrix(this.canvas.camera.combined);
        this.batch.begin();
    }

    public void end() {
        this.batch.end();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

    public void dispose() {
        this.batch.dispose();
        this.white.dispose();
    }

    static int zoom() {
        int z = DataCenter.gI().zoomLevel;
        return z <= 0 ? 1 : z;
    }

    public static int getScreenWidth() {
        return Gdx.graphics != null ? Gdx.graphics.getWidth() : DataCenter.gI().widthScreen;
    }

    public static int getScreenHeight() {
        return Gdx.graphics != null ? Gdx.graphics.getHeight() : DataCenter.gI().heightScreen;
    }

    // ---- colour ----

    public void setColor(int argb) {
        this.color = argb;
    }

    /** Back to the default colour, white. */
    public void resetColor() {
        this.color = 0xFFFFFFFF;
    }

    /** percent 0..100 */
    public void setAlpha(int percent) {
        this.alpha = percent <= 0 ? 0f : (percent >= 100 ? 1f : percent / 100f);
    }

    public void resetAlpha() {
        this.alpha = 1f;
    }

    /** argb as a colour times alpha; an alpha byte of 0 counts as opaque. */
    private Color toColor(int argb) {
        int a = (argb >>> 24) & 0xff;
        if (a == 0) a = 255;
        return this.tmpColor.set(((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f, a / 255f * this.alpha);
    }

    private void tint(int argb) {
        this.batch.setColor(toColor(argb));
    }

    // ---- shapes ----

    public void fillRect(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        int z = zoom();
        tint(this.color);
        this.batch.draw(this.white, (x + this.translateX) * z, (y + this.translateY) * z, w * z, h * z);
    }

    /** Outline covering w+1 by h+1 pixels, as in J2ME. */
    public void drawRect(int x, int y, int w, int h) {
        if (w < 0 || h < 0) return;
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y + 1, 1, h - 1);
        fillRect(x + w, y + 1, 1, h - 1);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        int z = zoom();
        float dx = (x2 - x1) * z;
        float dy = (y2 - y1) * z;
        float len = (float) Math.sqrt(dx * dx + dy * dy) + z;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        tint(this.color);
        this.batch.draw(this.white, (x1 + this.translateX) * z, (y1 + this.translateY) * z, 0f, 0f, len, z, 1f, 1f, angle,
                0, 0, 1, 1, false, false);
    }

    /** Clip rectangle relative to the current translation; drawing outside it is cut. */
    public void setClip(int x, int y, int w, int h) {
        this.batch.flush();
        int z = zoom();
        int rx = (x + this.translateX) * z;
        int ry = (y + this.translateY) * z;
        int rw = Math.max(0, w * z);
        int rh = Math.max(0, h * z);
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        HdpiUtils.glScissor(rx, getScreenHeight() - ry - rh, rw, rh);
    }

    // ---- images ----

    private static int anchorX(int x, int w, int anchor) {
        if ((anchor & 1) != 0) return x - w / 2;
        if ((anchor & 8) != 0) return x - w;
        return x;
    }

    private static int anchorY(int y, int h, int anchor) {
        if ((anchor & 2) != 0) return y - h / 2;
        if ((anchor & 32) != 0) return y - h;
        return y;
    }

    /** Region draw: part (sx, sy, sw, sh) of img at its own size. */
    public void drawRegion(mImage img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        drawRegionScaled(img, sx, sy, sw, sh, transform, x, y, sw, sh, anchor);
    }

    /**
     * Draws part (sx, sy, sw, sh) of img stretched to w x h, placed by the anchor. transform 2
     * mirrors horizontally, 1 vertically, 3 both. An image without a texture (a placeholder) is a
     * plain box in its colour.
     */
    public void drawRegionScaled(mImage img, int sx, int sy, int sw, int sh, int transform, int x, int y, int w, int h, int anchor) {
        if (img == null || w <= 0 || h <= 0) return;
        x = anchorX(x, w, anchor);
        y = anchorY(y, h, anchor);
        if (img.texture == null) {
            if (img.color != 0) {
                int old = this.color;
                this.color = img.color;
                fillRect(x, y, w, h);
                this.color = old;
            }
            return;
        }
        int z = zoom();
        boolean flipX = transform == 2 || transform == 3;
        boolean flipY = transform == 1 || transform == 3;
        tint(0xFFFFFFFF);
        // Texture rows run top-down, so a y-down view needs flipY set to show it upright.
        this.batch.draw(img.texture, (x + this.translateX) * z, (y + this.translateY) * z, w * z, h * z, sx, sy, sw, sh, flipX, !flipY);
    }

    // ---- text ----

    public static BitmapFont getBitmapFont(int index) {
        if (index < 0 || index >= mFont.fontData.length || mFont.fontData[index] == null) return null;
        return mFont.fontData[index].bitmapFont;
    }

    /**
     * Smaller text than any slot: the title slot's font (the smallest) at percent of its size (times
     * zoom), flipped for y-down.
     */
    public static BitmapFont scaledFont(int percent) {
        Integer key = Integer.valueOf(percent);
        BitmapFont f = (BitmapFont) scaledFonts.get(key);
        if (f == null) {
            f = LangLa_FontData.createFont(5, LangLa_FontData.SLOT_SCALES[5] * percent / 100f, null);
            scaledFonts.put(key, f);
        }
        return f;
    }

    /** Width in window pixels, rounded up. */
    public static int getTextWidth(BitmapFont font, String s) {
        if (font == null || s == null || s.length() == 0) return 0;
        synchronized (glyphLayout) {
            glyphLayout.setText(font, s);
            return (int) Math.ceil(glyphLayout.width);
        }
    }

    /**
     * Draws text with its top at y. align 1 puts the right end at x, 2 centres on x, anything else
     * starts at x. A null font falls back to slot fontIndex. outline is 0 in every call: outlines
     * are drawn by LangLa_FontData.drawString, in a colour.
     */
    public void drawText(int fontIndex, BitmapFont font, String text, int x, int y, int align, int color, float outline) {
        if (text == null || text.length() == 0) return;
        if (font == null) font = getBitmapFont(fontIndex);
        if (font == null) return;
        int z = zoom();
        float px = (x + this.translateX) * z;
        float py = (y + this.translateY) * z;
        if (align == 1 || align == 2) {
            int w = getTextWidth(font, text);
            px -= align == 1 ? w : w / 2;
        }
        px = Math.round(px);
        font.setColor(toColor(color));
        font.draw(this.batch, text, px, py);
    }
}
