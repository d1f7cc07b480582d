/*
 * Draws the login backdrop for this screen and its subclasses. The backdrop is a video when
 * BgVideoPlayer draws one, otherwise a static image scaled to cover the screen, plus five animated
 * background effects. update advances the effects and paint draws them over the backdrop, except
 * on CheckVersionScreen instances. paint also runs the app's exit countdown, and a touch on button
 * id 2002 exits the app.
 */
package valvonix;

import java.util.Vector;

public class ScreenLogin extends MainScreen {
    private LangLa_BackgroundEffect[] backgroundEffects = new LangLa_BackgroundEffect[5];

    public ScreenLogin() {
        for (int i = 0; i < this.backgroundEffects.length; i++) {
            // Each effect gets its index, the total count and the screen size taken at
            // construction time.
            this.backgroundEffects[i] = new LangLa_BackgroundEffect(2, 1, 0, 1, i, this.backgroundEffects.length, DataCenter.gI().widthScreen,
                    DataCenter.gI().heightScreen);
        }
        // Config byte 18 is capped at 1: any stored value above 1 is reset to 1, and smaller
        // values are kept.
        if (mConfig.gI().readByte(18) > (byte) 1) {
            mConfig.gI().writeByte(18, 1);
        }
    }

    public void onEnter() {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void update() {
        try {
            for (int i = 0; i < this.backgroundEffects.length; i++) {
                this.backgroundEffects[i].update();
            }
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void paint(Graphics g) {
        try {
            // exitCountdown drops by one per painted frame; on the frame it reaches zero the login
            // screen is shown and nothing else is drawn.
            if (AppListener.gI().exitCountdown > 0) {
                AppListener.gI().exitCountdown--;
                if (AppListener.gI().exitCountdown == 0) {
                    DataCenter.gI().showLoginScreen();
                    return;
                }
            }
            if (!BgVideoPlayer.draw(g)) {
                // A missing image, or one at most 1 px wide, is replaced by the placeholder; the
                // second check skips drawing if the placeholder is also unusable.
                if (AppListener.backgroundImage == null || AppListener.backgroundImage.width <= 1) {
                    AppListener.backgroundImage = PlaceholderArt.getLoginBackground();
                }
                if (AppListener.backgroundImage != null && AppListener.backgroundImage.width > 1) {
                    // scale the background to cover the whole screen
                    int screenW = Graphics.getScreenWidth();
                    int screenH = Graphics.getScreenHeight();
                    float scaleW = (float) screenW / (float) AppListener.backgroundImage.width;
                    float scaleH = (float) screenH / (float) AppListener.backgroundImage.height;
                    // Taking the larger ratio fills the screen and crops the overflow. An 800x480
                    // image on a 1280x720 screen gives ratios of 1.6 and 1.5, so it is drawn at
                    // 1280x768 around the screen center, cropping 48 px of height in total.
                    float scale = scaleW > scaleH ? scaleW : scaleH;
                    int scaledW = Math.round((float) AppListener.backgroundImage.width * scale);
                    int scaledH = Math.round((float) AppListener.backgroundImage.height * scale);
                    g.drawRegionScaled(AppListener.backgroundImage, 0, 0, AppListener.backgroundImage.width,
                            AppListener.backgroundImage.height, 0,
                            DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen / 2, scaledW,
                            scaledH, 3);
                }
            }
            // CheckVersionScreen instances get the backdrop but not the effects.
            if (!(this instanceof CheckVersionScreen)) {
                for (int i = 0; i < this.backgroundEffects.length; i++) {
                    this.backgroundEffects[i].paint(g);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Vector getButtons() {
        // Returns a new empty Vector on every call, so the screen has no buttons of its own.
        return new Vector();
    }

    @Override
    public void onEvent(int type, Object obj) {
    }

    @Override
    public void handleEvent(LangLa_TouchArea button, int x, int y) {
        if (button.id == 2002) {
            AppListener.exit();
        }
    }

    @Override
    public void onAction(int cmd, Object data, LangLa_ActionHandler confirm) {
    }

    @Override
    public void onClose() {
    }
}
