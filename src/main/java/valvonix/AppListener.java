package valvonix;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;

/*
 * The libGDX application. create builds the canvas and graphics, loads the font slots, sizes
 * DataCenter, starts loading the server list and shows CheckVersionScreen. Every frame it runs
 * updateFrame and paintFrame of DataCenter's current screen and hands it touches (in logical
 * pixels) and keys (libGDX key codes).
 */
public class AppListener implements ApplicationListener {
    private static AppListener instance;

    /** Login background; PlaceholderArt's placeholder while no art exists. */
    public static mImage backgroundImage;

    public Canvas canvas;
    public Graphics g;
    /** Frames left before the login screen returns (after logout/back); 0 = idle. */
    public int exitCountdown;
    /** Left safe-area inset; none on the desktop. */
    public int insetX;

    public static AppListener gI() {
        if (instance == null) {
            instance = new AppListener();
        }
        return instance;
    }

    public static void exit() {
        if (Gdx.app != null) {
            Gdx.app.exit();
        }
    }

    @Override
    public void create() {
        int w = Gdx.graphics.getWidth();
        int h = Gdx.graphics.getHeight();
        // One logical pixel per window pixel up to 800x480; larger windows zoom by whole steps.
        DataCenter.gI().zoomLevel = Math.max(1, Math.min(w / 800, h / 480));
        this.canvas = new Canvas();
        sizeScreen(w, h);
        this.g = new Graphics(this.canvas);
        for (int i = 0; i < mFont.fontData.length; i++) {
            mFont.fontData[i].load();
        }
        mFont.updateFontIndices();
        backgroundImage = PlaceholderArt.getLoginBackground();
        sizeBackground();
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int x, int y, int pointer, int button) {
                MainScreen s = DataCenter.gI().currentScreen;
                if (s != null) s.pointerPressed(x / Graphics.zoom(), y / Graphics.zoom());
                return true;
            }

            @Override
            public boolean touchDragged(int x, int y, int pointer) {
                MainScreen s = DataCenter.gI().currentScreen;
                if (s != null) s.pointerDragged(x / Graphics.zoom(), y / Graphics.zoom());
                return true;
            }

            @Override
            public boolean touchUp(int x, int y, int pointer, int button) {
                MainScreen s = DataCenter.gI().currentScreen;
                if (s != null) s.pointerReleased(x / Graphics.zoom(), y / Graphics.zoom());
                return true;
            }

            @Override
            public boolean keyDown(int keyCode) {
                KeyState.onKeyDown(keyCode);
                MainScreen s = DataCenter.gI().currentScreen;
                if (s != null) s.keyPressed(keyCode);
                return true;
            }

            @Override
            public boolean keyTyped(char c) {
                MainScreen s = DataCenter.gI().currentScreen;
                if (s != null) s.keyTyped(c);
                return true;
            }
        });
        new Thread(new RLoadServer(this)).start();
        DataCenter.gI().currentScreen = new CheckVersionScreen();
    }

    private void sizeScreen(int w, int h) {
        int zoom = Graphics.zoom();
        DataCenter.gI().widthScreen = w / zoom;
        DataCenter.gI().heightScreen = h / zoom;
        this.canvas.resize(w, h);
    }

    /** Background size that covers the whole screen, kept to the image's proportions. */
    private void sizeBackground() {
        if (backgroundImage == null || backgroundImage.width <= 0 || backgroundImage.height <= 0) return;
        float sw = (float) DataCenter.gI().widthScreen / backgroundImage.width;
        float sh = (float) DataCenter.gI().heightScreen / backgroundImage.height;
        float s = Math.max(sw, sh);
        DataCenter.gI().backgroundWidth = Math.round(backgroundImage.width * s);
        DataCenter.gI().backgroundHeight = Math.round(backgroundImage.height * s);
    }

    @Override
    public void resize(int width, int height) {
        if (this.canvas == null || width <= 0 || height <= 0) return;
        sizeScreen(width, height);
        sizeBackground();
    }

    @Override
    public void render() {
        this.canvas.tick(Gdx.graphics.getDeltaTime());
        DataCenter.gI().gameTick++;
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        MainScreen s = DataCenter.gI().currentScreen;
        if (s == null) return;
        try {
            s.updateFrame();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The frame has handled the game keys pressed since the last one.
        KeyState.clear();
        s = DataCenter.gI().currentScreen;
        if (s == null) return;
        this.g.begin();
        try {
            s.paintFrame(this.g);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.g.end();
        }
    }

    @Override
    public void pause() {
        if (this.canvas != null) this.canvas.setSuspended(true);
        BgVideoPlayer.pause();
    }

    @Override
    public void resume() {
        if (this.canvas != null) this.canvas.setSuspended(false);
    }

    @Override
    public void dispose() {
        BgVideoPlayer.dispose();
        if (this.g != null) this.g.dispose();
    }
}
