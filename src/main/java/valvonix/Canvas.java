package valvonix;

import com.badlogic.gdx.graphics.OrthographicCamera;

/*
 * The drawing surface: a y-down camera over the window in window pixels, the logical size the
 * screens work in (DataCenter's widthScreen x heightScreen) and the suspended state. elapsed is the
 * running time in seconds, advanced once per frame.
 */
public class Canvas {
    public static float elapsed = 0f;

    public OrthographicCamera camera = new OrthographicCamera();
    private boolean suspended;

    public void resize(int windowWidth, int windowHeight) {
        this.camera.setToOrtho(true, windowWidth, windowHeight);
        this.camera.update();
    }

    public void tick(float delta) {
        elapsed += delta;
    }

    public int getWidth() {
        return DataCenter.gI().widthScreen;
    }

    public int getHeight() {
        return DataCenter.gI().heightScreen;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }
}
