package valvonix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

import java.util.Hashtable;

/*
 * Images by id, cached. Art is read from resource/<kind>/<id>.png when such a file exists; none
 * ships, so a missing character sprite is emptyIcon (1x1, draws nothing) and a missing UI image or
 * icon is a plain box placeholder.
 */
public class LangLa_ImageLoader {
    public static final int IMAGE_SIZE = 16;
    public static final int ICON_SIZE = 24;

    public static mImage emptyIcon = new mImage(1, 1, 0);

    private static final Hashtable charIcons = new Hashtable();
    private static final Hashtable images = new Hashtable();
    private static final Hashtable icons = new Hashtable();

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

    /** Character sprite part; emptyIcon while it has no art. */
    public static mImage reqestIconChar(int id) {
        return load(charIcons, "char", id, emptyIcon);
    }

    /** Loads a character sprite part ahead of its first draw; files are local, so urgent or not it loads now. */
    public static void preloadCharIcon(int id, boolean urgent) {
        reqestIconChar(id);
    }

    public static mImage getImage(int id) {
        return load(images, "image", id, new mImage(IMAGE_SIZE, IMAGE_SIZE, 0x55808080));
    }

    public static mImage getIcon(int id) {
        return load(icons, "icon", id, new mImage(ICON_SIZE, ICON_SIZE, 0x66A0A0A0));
    }
}
