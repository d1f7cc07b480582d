package valvonix;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/*
 * An image: a texture with its size. A placeholder for missing art has no texture; Graphics draws
 * it as a plain box in color (0 draws nothing).
 */
public class mImage {
    public Texture texture;
    public int width;
    public int height;
    public int color;

    public mImage(Texture texture) {
        this.texture = texture;
        this.width = texture.getWidth();
        this.height = texture.getHeight();
    }

    public mImage(Pixmap pixmap) {
        this(new Texture(pixmap));
    }

    /** Placeholder of the given size, drawn as a plain box in color. */
    public mImage(int width, int height, int color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }

    public Texture getTexture() {
        return this.texture;
    }
}
