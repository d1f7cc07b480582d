package valvonix;

import java.util.Random;

/*
 * One moving shape behind the login and character screens. kind 1 is a cloud drifting sideways,
 * kind 2 a petal falling with a sway. It moves by speed/2 pixels a frame along (dirX, dirY), or to
 * the right when both are 0, and wraps around inside areaWidth x areaHeight. index and count
 * spread the shapes evenly across the width.
 */
public class LangLa_BackgroundEffect {
    public int kind;
    public float x;
    public float y;
    private float vx;
    private float vy;
    private int size;
    private int areaWidth;
    private int areaHeight;
    private int tick;
    private final Random random;

    public LangLa_BackgroundEffect(int kind, int speed, int dirX, int dirY, int index, int count, int areaWidth, int areaHeight) {
        this.kind = kind;
        this.areaWidth = Math.max(1, areaWidth);
        this.areaHeight = Math.max(1, areaHeight);
        this.random = new Random(31L * kind + index);
        float v = speed * 0.5f;
        if (dirX == 0 && dirY == 0) {
            this.vx = v;
        } else {
            this.vx = dirX * v;
            this.vy = dirY * v;
        }
        this.size = kind == 1 ? 30 + this.random.nextInt(30) : 3 + this.random.nextInt(3);
        this.x = this.areaWidth * (index + 0.5f) / Math.max(1, count) + this.random.nextInt(21) - 10;
        this.y = this.random.nextInt(this.areaHeight);
        this.tick = this.random.nextInt(360);
    }

    public void update() {
        this.tick++;
        this.x += this.vx;
        this.y += this.vy;
        if (this.kind == 2) {
            this.x += (float) Math.sin(this.tick * 0.05) * 0.6f;
        }
        int margin = this.size * 2;
        if (this.x > this.areaWidth + margin) this.x = -margin;
        if (this.x < -margin) this.x = this.areaWidth + margin;
        if (this.y > this.areaHeight + margin) {
            this.y = -margin;
            this.x = this.random.nextInt(this.areaWidth);
        }
        if (this.y < -margin) this.y = this.areaHeight + margin;
    }

    public void paint(Graphics g) {
        int px = (int) this.x;
        int py = (int) this.y;
        if (this.kind == 1) {
            g.setColor(0x40FFFFFF);
            g.fillRect(px - this.size, py - this.size / 4, this.size * 2, this.size / 2);
            g.fillRect(px - this.size / 2, py - this.size / 2, this.size, this.size / 2);
        } else {
            g.setColor(0xCCFFB7C5);
            int s = (this.tick / 10) % 2 == 0 ? this.size : this.size - 1;
            g.fillRect(px, py, s, this.size);
        }
        g.resetColor();
    }
}
