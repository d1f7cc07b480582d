/*
 * Plays a looping background video and draws it behind the scene, scaled to cover the view and
 * fully opaque. The first draw looks up the video file and builds a JfxEngine, and any failure
 * sets a flag that makes later draws return false at once. The player's frame callback converts
 * each frame to RGBA and swaps it into a shared buffer under a lock. On the render thread, draw
 * polls for a waiting frame, copies it into a direct buffer and uploads it to a texture of the
 * frame's size. pause stops playback, and dispose frees the player and texture and clears
 * initialized so the next draw starts again.
 */
package valvonix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.sun.media.jfxmedia.MediaManager;
import com.sun.media.jfxmedia.MediaPlayer;
import com.sun.media.jfxmedia.control.VideoDataBuffer;
import com.sun.media.jfxmedia.control.VideoFormat;
import com.sun.media.jfxmedia.events.NewFrameEvent;
import com.sun.media.jfxmedia.events.PlayerStateEvent.PlayerState;
import com.sun.media.jfxmedia.events.VideoRendererListener;
import com.sun.media.jfxmedia.locator.Locator;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 背景视频（JFX MediaPlayer 解码 + 不透明铺满绘制）。
 */
public final class BgVideoPlayer {
    /**
     * initialized is set before setup is tried, so a throwing setup is not retried every frame;
     * failed is never cleared, not even by dispose, so one failure turns the video off for good.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean failed = false;

    private static JfxEngine engine;

    private static Texture tex;
    private static int texW = 0;
    private static int texH = 0;

    /**
     * Direct, native-order buffer of texW*texH*4 bytes, reallocated together with the texture;
     * uploadedOnce keeps draw from showing a new texture before any frame has been written into
     * it.
     */
    private static ByteBuffer upload;
    private static boolean uploadedOnce = false;

    private BgVideoPlayer() {}

    private static File resolveVideoFile() {
        // 依次查找候选路径，取第一个有效的视频文件
        String[] candidates = new String[] {
                "resource/background.mp4",
                "../resource/background.mp4",
                "background.mp4"
        };
        for (int i = 0; i < candidates.length; i++) {
            File f = new File(candidates[i]);
            // Files of 1024 bytes or less are skipped so a stub falls through to the next
            // candidate; paths resolve against the working directory.
            if (f.isFile() && f.length() > 1024) return f;
        }
        return null;
    }

    private static void ensureInit() {
        if (initialized || failed) return;
        // Set before the try so that a throwing constructor still counts as attempted, with failed
        // marking it unusable.
        initialized = true;
        try {
            File f = resolveVideoFile();
            if (f == null) {
                failed = true;
                return;
            }
            engine = new JfxEngine(f.toURI());
        } catch (Throwable t) {
            failed = true;
            engine = null;
        }
    }

    /**
     * Returns true only when a video frame was drawn on this call; false tells the caller to draw
     * its own background, and any Throwable inside the main body becomes false.
     */
    public static boolean draw(Graphics g) {
        if (failed || g == null) return false;
        SpriteBatch sb = g.getSpriteBatch();
        if (sb == null) return false;

        try {
            ensureInit();
            if (failed || engine == null) return false;

            // 无论是否有新帧都确保播放器在跑
            engine.setActive(true);
            // setActive(true) resumes after pause, and tick then starts play from READY or PAUSED
            // or restarts the clip at its end.
            engine.tick();

            // 上传最新帧数据到纹理（若有）
            int[] dims = engine.peekFrameDims();
            // dims is non-null while a frame is waiting; if the size changes before the copy,
            // copyFrameToBuffer returns false, the frame stays dirty and the next draw tries
            // again.
            if (dims != null) {
                int fw = dims[0];
                int fh = dims[1];
                if (fw > 0 && fh > 0) {
                    // Rebuilding on any size change keeps texture, buffer and frame the same size,
                    // which the full-size glTexSubImage2D needs; e.g. going from 1280x720 to
                    // 1920x1080 frees the old texture and allocates 1920*1080*4 = 8,294,400 bytes.
                    if (tex == null || texW != fw || texH != fh) {
                        if (tex != null) {
                            try {
                                tex.dispose();
                            } catch (Throwable t) {
                            }
                        }
                        tex = new Texture(fw, fh, Pixmap.Format.RGBA8888);
                        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                        tex.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
                        texW = fw;
                        texH = fh;
                        upload = ByteBuffer.allocateDirect(texW * texH * 4).order(ByteOrder.nativeOrder());
                    }
                    boolean copied = engine.copyFrameToBuffer(upload, fw, fh);
                    if (copied) {
                        // 直接绑定贴图并 texSubImage2D 更新像素即可
                        if (sb.isDrawing()) sb.flush();
                        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
                        tex.bind();
                        Gdx.gl.glTexSubImage2D(GL20.GL_TEXTURE_2D, 0, 0, 0, fw, fh, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, upload);

                        uploadedOnce = true;
                    }
                }
            }

            if (!uploadedOnce) return false;
            if (tex == null || texW <= 0 || texH <= 0) return false;

            float ew = g.canvas != null && g.canvas.camera != null ? g.canvas.camera.viewportWidth : Graphics.getScreenWidth();
            float eh = g.canvas != null && g.canvas.camera != null ? g.canvas.camera.viewportHeight : Graphics.getScreenHeight();
            // The larger scale factor makes the video cover the whole view, with the overflow cut
            // equally from both sides; e.g. 1280x720 in a 1024x768 view gives s = max(0.8, 1.0667)
            // = 1.0667, dw ≈ 1365.3, dh = 768, dx ≈ -170.7, dy = 0.
            float s = (ew / (float) texW >= eh / (float) texH) ? (ew / (float) texW) : (eh / (float) texH);
            float dw = texW * s;
            float dh = texH * s;
            float dx = (ew - dw) * 0.5f;
            float dy = (eh - dh) * 0.5f;

            // The caller's packed tint is saved and restored; a white tint draws the texels
            // unchanged.
            float oldC = sb.getPackedColor();
            // 背景视频：直接不透明铺满
            sb.setColor(Color.WHITE);
            sb.draw(tex, dx, dy, dw, dh, 0f, 0f, 1f, 1f);
            sb.setPackedColor(oldC);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Only pauses the player; frames that arrive while inactive are released without being copied.
     */
    public static void pause() {
        try {
            if (engine != null) engine.setActive(false);
        } catch (Throwable t) {
        }
    }

    /**
     * Each release sits in its own try so one failure does not skip the rest; failed is left as it
     * is.
     */
    public static void dispose() {
        try {
            if (engine != null) {
                engine.dispose();
                engine = null;
            }
        } catch (Throwable t) {
        }
        try {
            if (tex != null) {
                tex.dispose();
                tex = null;
            }
        } catch (Throwable t) {
        }
        texW = texH = 0;
        upload = null;
        uploadedOnce = false;
        initialized = false;
    }

    /**
     * 使用 JavaFX MediaPlayer + VideoRendererListener 解码视频帧。
     */
    private static final class JfxEngine implements VideoRendererListener {
        private final MediaPlayer player;
        /**
         * frameLock guards frameRgba, frameW, frameH and frameDirty, which the decoder callback
         * and the render thread share; writeBuf and rowScratch are touched only inside the
         * callback.
         */
        private final Object frameLock = new Object();
        private byte[] writeBuf;
        private byte[] frameRgba;
        private byte[] rowScratch;
        private int frameW = 0;
        private int frameH = 0;
        private boolean frameDirty = false;
        private volatile boolean active = true;
        private volatile boolean disposed = false;
        /**
         * Time of the last restart; loop restarts are held to at most one per 500 ms.
         */
        private long lastSeekMs = 0L;

        JfxEngine(URI uri) throws Exception {
            Locator loc = new Locator(uri);
            loc.init();
            player = MediaManager.getPlayer(loc);
            player.setMute(true);
            // video renderer listener
            player.getVideoRenderControl().addVideoRendererListener(this);
        }

        /**
         * Acts only when the flag changes, so calling it with true on every draw costs just a
         * comparison after the first.
         */
        void setActive(boolean b) {
            if (disposed) return;
            boolean prev = active;
            active = b;
            if (!b && prev) {
                try {
                    if (player.getState() == PlayerState.PLAYING) player.pause();
                } catch (Throwable t) {
                }
            } else if (b && !prev) {
                try {
                    PlayerState st = player.getState();
                    if (st == PlayerState.PAUSED || st == PlayerState.READY) player.play();
                } catch (Throwable t) {
                }
            }
        }

        /**
         * Called once per draw; the PLAYING branch seeks to 0 shortly before the end, e.g. with
         * dur = 10.0 s a pos of 9.9 s is at least 9.88 and triggers a seek, and a second trigger
         * within 500 ms is ignored. Clips of 0.5 s or less skip that branch and restart only
         * through FINISHED.
         */
        void tick() {
            if (disposed || !active) return;
            try {
                PlayerState st = player.getState();
                long now = System.currentTimeMillis();
                // Ready/Paused：尝试 play
                if (st == PlayerState.READY || st == PlayerState.PAUSED) {
                    player.play();
                    return;
                }
                // Playing：若逼近末尾则 seek 回开头循环
                if (st == PlayerState.PLAYING) {
                    double dur = player.getDuration();
                    double pos = player.getPresentationTime();
                    if (dur > 0.5 && pos >= dur - 0.12 && now - lastSeekMs > 500) {
                        lastSeekMs = now;
                        player.seek(0);
                    }
                    return;
                }
                // Finished：stop -> seek 0 -> play
                if (st == PlayerState.FINISHED && now - lastSeekMs > 500) {
                    lastSeekMs = now;
                    player.stop();
                    player.seek(0);
                    player.play();
                }
            } catch (Throwable t) {
            }
        }

        @Override
        public void videoFrameUpdated(NewFrameEvent event) {
            // Ignored frames are still released so the player gets its buffers back.
            if (disposed || !active) {
                VideoDataBuffer vd = event != null ? event.getFrameData() : null;
                if (vd != null) {
                    vd.releaseFrame();
                }
                return;
            }
            VideoDataBuffer vd = event.getFrameData();
            if (vd == null) return;
            VideoDataBuffer conv = null;
            try {
                conv = vd.convertToFormat(VideoFormat.BGRA_PRE);
                if (conv == null) return;

                int w = conv.getWidth();
                int h = conv.getHeight();
                int stride = conv.getStrideForPlane(0);
                ByteBuffer bb = conv.getBufferForPlane(0);
                // Rows are read at offsets of stride, which can be wider than w*4; the check
                // rejects a plane too narrow to hold a full row.
                if (w <= 0 || h <= 0 || bb == null || stride < w * 4) return;

                int needBytes = w * h * 4;
                if (writeBuf == null || writeBuf.length < needBytes) {
                    writeBuf = new byte[needBytes];
                }
                if (rowScratch == null || rowScratch.length < w * 4) {
                    rowScratch = new byte[w * 4];
                }
                int rowBytes = w * 4;
                // convert BGRA_PRE -> RGBA
                for (int y = 0; y < h; y++) {
                    bb.position(y * stride);
                    bb.get(rowScratch, 0, rowBytes);
                    int dst = y * rowBytes;
                    // Swaps bytes 0 and 2 of each pixel, turning B,G,R,A into R,G,B and forcing
                    // alpha to 255.
                    for (int x = 0; x < rowBytes; x += 4) {
                        writeBuf[dst + x] = rowScratch[x + 2];
                        writeBuf[dst + x + 1] = rowScratch[x + 1];
                        writeBuf[dst + x + 2] = rowScratch[x];
                        writeBuf[dst + x + 3] = (byte) 0xFF; // 我们用不透明绘制
                    }
                }

                // 交换写缓冲与读缓冲
                synchronized (frameLock) {
                    if (frameRgba == null || frameRgba.length < needBytes) {
                        frameRgba = new byte[needBytes];
                    }
                    byte[] spare = frameRgba;
                    frameRgba = writeBuf;
                    writeBuf = spare;
                    frameW = w;
                    frameH = h;
                    frameDirty = true;
                }
            } catch (Throwable t) {
            } finally {
                // VideoDataBuffer 需要手动 releaseFrame；converted buffer 也要释放
                if (conv != null) {
                    try {
                        conv.releaseFrame();
                    } catch (Throwable ignored) {
                    }
                }
                try {
                    vd.releaseFrame();
                } catch (Throwable ignored) {
                }
            }
        }

        @Override
        public void releaseVideoFrames() {
            // no-op
        }

        /**
         * Does not clear frameDirty; only a successful copyFrameToBuffer does, so a frame that
         * fails its copy is offered again on the next draw.
         */
        int[] peekFrameDims() {
            synchronized (frameLock) {
                if (!frameDirty || frameRgba == null || frameW <= 0 || frameH <= 0) return null;
                return new int[] { frameW, frameH };
            }
        }

        /**
         * dst needs room for w*h*4 bytes; after put and flip its position is 0 and its limit is
         * needBytes, ready for glTexSubImage2D.
         */
        boolean copyFrameToBuffer(ByteBuffer dst, int w, int h) {
            synchronized (frameLock) {
                byte[] data = frameRgba;
                // 这里必须用“数组长度+尺寸”双重校验，避免 dst.put 溢出 -> BufferOverflowException。
                int needBytes = w * h * 4;
                if (data == null || frameW != w || frameH != h || data.length < needBytes) return false;
                dst.clear();
                dst.put(data, 0, needBytes);
                dst.flip();
                frameDirty = false;
                return true;
            }
        }

        void dispose() {
            // disposed is set first so callbacks that run during teardown release their frames
            // instead of copying them.
            disposed = true;
            active = false;
            try {
                player.getVideoRenderControl().removeVideoRendererListener(this);
            } catch (Throwable t) {
            }
            try {
                player.stop();
            } catch (Throwable t) {
            }
            try {
                player.dispose();
            } catch (Throwable t) {
            }
        }
    }
}
