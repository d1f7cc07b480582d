package valvonix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.util.Hashtable;

/*
 * Images by id, cached. Art is read from resource/<kind>/<id>.png when such a file exists; none
 * ships, so a missing character sprite is a blank box texture (CHAR_PART_SIZE square, a light fill
 * with an edge, so the code that draws textures itself, such as HanBangWingRenderer, runs and shows
 * boxes) and a missing UI image or icon is a plain box placeholder. emptyIcon (1x1, draws nothing)
 * is left for a sprite that cannot be made, when there is no GL context.
 */
public class LangLa_ImageLoader {
    public static final int IMAGE_SIZE = 16;
    public static final int ICON_SIZE = 24;
    public static final int CHAR_PART_SIZE = 32;

    public static mImage emptyIcon = new mImage(1, 1, 0);
    /** The plain boxes shared by the UI images and icons without art. */
    private static final mImage missingImage = new mImage(IMAGE_SIZE, IMAGE_SIZE, 0x55808080);
    private static final mImage missingIcon = new mImage(ICON_SIZE, ICON_SIZE, 0x66A0A0A0);

    private static final Hashtable charIcons = new Hashtable();
    private static final Hashtable images = new Hashtable();
    private static final Hashtable icons = new Hashtable();
    private static mImage charPart;

    private static mImage load(Hashtable cache, String kind, int id, mImage missing) {
        Integer key = Integer.valueOf(id);
        mImage img = (mImage) cache.get(key);
        if (img == null) {
            img = missing;
            try {
                FileHandle file = Gdx.files.local("resource/" + kind + "/" + id + ".png");
                if (file.exists()) {
                    img = new mImage(new Texture(file));
                }
            } catch (Throwable t) {
                img = missing;
            }
            cache.put(key, img);
        }
        return img;
    }

    /** Character sprite part; a blank box while it has no art. */
    public static mImage reqestIconChar(int id) {
        return load(charIcons, "char", id, blankCharPart());
    }

    /** The blank box shared by the character sprites without art; emptyIcon when no texture can be made. */
    private static mImage blankCharPart() {
        if (charPart == null) {
            try {
                Pixmap p = new Pixmap(CHAR_PART_SIZE, CHAR_PART_SIZE, Pixmap.Format.RGBA8888);
                p.setColor(0.85f, 0.92f, 1f, 0.3f);
                p.fill();
                p.setColor(1f, 1f, 1f, 0.95f);
                p.drawRectangle(0, 0, CHAR_PART_SIZE, CHAR_PART_SIZE);
                charPart = new mImage(p);
                p.dispose();
            } catch (Throwable t) {
                return emptyIcon;
            }
        }
        return charPart;
    }

    /** Loads a character sprite part ahead of its first draw; files are local, so urgent or not it loads now. */
    public static void preloadCharIcon(int id, boolean urgent) {
        reqestIconChar(id);
    }

    public static mImage getImage(int id) {
        return load(images, "image", id, missingImage);
    }

    public static mImage getIcon(int id) {
        return load(icons, "icon", id, missingIcon);
    }
}
