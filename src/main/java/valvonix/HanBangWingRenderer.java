/*
 * Draws an animated pair of wings with glow, orbiting shards, shockwave rings and particles behind
 * a character, once per draw call. render checks config and sprites, picks a level tier, and
 * selects a per-character WingState (or its separate uiState). It classifies the body action into
 * a mode and advances that state through stepState at most once per elapsed-time tick, then draws
 * the layers in a fixed back-to-front order. Helpers that switch the SpriteBatch to additive
 * blending restore normal alpha blending before they return. The procedural textures are static,
 * built lazily, and shared by every character.
 */
package valvonix;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 Hanbang Wing renderer (item slot 18, id 1114).

 Draws shockwave rings, additive aura glow, lower and upper wing sprites, a glowing core,
 orbiting ice shards and particles. Effects grow with the item level tier (10 / 20 / 30).
 */
public final class HanBangWingRenderer {

    public static final int PART_ID = 1090;
    /** Icon ID of the upper wing sprite (drawn over the lower wings). */
    public static final int ICON_UPPER_R = 29372;
    /** Icon ID of the lower wing sprite. */
    public static final int ICON_LOWER_R = 29373;
    /** Glowing core / pendant (drawn over both wings at shoulder). */
    public static final int ICON_CORE = 29374;
    /** Outer light shell around the wings (additive). */
    public static final int ICON_AURA_R = 29375;
    /** Logical sprite sizes. */
    private static final float LOG_UPPER_W = 1520f / 16f, LOG_UPPER_H = 1416f / 16f;
    private static final float LOG_LOWER_W = 1240f / 16f, LOG_LOWER_H = 1208f / 16f;
    private static final float LOG_CORE_W = 704f / 16f, LOG_CORE_H = 648f / 16f;
    private static final float LOG_AURA_W = 1600f / 16f, LOG_AURA_H = 1760f / 16f;
    /** Pivot x/y on wing quad. */
    private static final float PIV_UPPER_X = 0.14f, PIV_UPPER_Y = 0.78f;
    private static final float PIV_LOWER_X = 0.09f, PIV_LOWER_Y = 0.36f;
    private static final float PIV_AURA_X = 0.17f, PIV_AURA_Y = 0.65f;
    /** Wing scale when drawn in the world and when drawn in the UI view. */
    private static final float WORLD_WING_SCALE = 0.96f;
    private static final float UI_WING_SCALE    = 0.80f;
    /** Shoulder offset from character.cy in logical px. */
    private static final float BASE_SHOULDER_DY = -32f;

    /**
     * Animation modes chosen by classifyMode. Each one selects a set of pose targets in stepState
     * and an emission rate in emitWingParticles.
     */
    private static final int MODE_IDLE = 0, MODE_RUN = 1, MODE_JUMP = 2,
            MODE_FLY = 3, MODE_FALL = 4, MODE_SIT = 5, MODE_ATTACK = 6;

    /**
     * Float values of 2π and 180/π. Angles are kept in radians and converted to degrees only when
     * passed to SpriteBatch.draw.
     */
    private static final float TWO_PI = 6.2831855f, RAD_TO_DEG = 57.29578f;

    /**
     * Procedural textures shared by all characters and built by ensureVfxTextures. Any of them can
     * still be null, for example when perf mode has kept them from being built, so every use
     * checks for null first.
     */
    private static Texture shardTex, glowDotTex, ringTex;

    private HanBangWingRenderer() {}

    /**
     * Animation state for one character, held between frames on the character object. stepState
     * advances it, emitWingParticles adds to it, and render and the draw helpers read it.
     * Particles and rings are stored in world coordinates and converted to screen space only when
     * drawn.
     */
    public static final class WingState {
        // === phase / emissive ===
        float  lastElapsed = -1f;
        /**
         * Flap phase in radians. stepState advances it by dt·curFreq·2π, so at curFreq 1.05 it
         * completes about 1.05 flap cycles per second.
         */
        float  wingPhase   = 0f;
        /**
         * Compared with each new mode so that jump and attack bursts fire only on the frame the
         * mode changes.
         */
        int    lastMode    = MODE_IDLE;
        /**
         * jumpBurst and skillBurst are set to 1 on a mode change and decay linearly to 0.
         * emitAccum carries fractional particle counts from one frame to the next.
         */
        float  jumpBurst   = 0f, skillBurst = 0f, emitAccum   = 0f;
        /**
         * hasWorldPos stays false until a first position is stored, so the first step does not
         * compute a velocity from the zero initial lastCx/lastCy.
         */
        boolean hasWorldPos = false;
        float  lastCx = 0, lastCy = 0;
        float  smoothVx = 0f, smoothVy = 0f;

        /**
         * Pose values that are eased toward the targets of the current mode. Their starting values
         * equal the idle targets, so a new state begins in the idle pose with no visible blend.
         */
        float  curFreq = 1.05f, curAmpUp = 0.22f, curAmpLo = 0.17f,
                curBaseUp = -0.03f, curBaseLo  = 0.08f, curSpread = 1f,
                curSweep  = 0f, curGlow   = 0.72f,
                curFoldX = 1f, curPoseY = 0f, curPoseX = 0f;

        /**
         * Fixed-size particle pool. A slot whose plife is 0 or less is free and is skipped by both
         * the motion step and the drawing code.
         */
        static final int MAX_PARTICLES = 48;
        final float[] px = new float[MAX_PARTICLES], py = new float[MAX_PARTICLES],
                pvx = new float[MAX_PARTICLES], pvy = new float[MAX_PARTICLES],
                plife = new float[MAX_PARTICLES], pmaxLife = new float[MAX_PARTICLES],
                psize = new float[MAX_PARTICLES], prot = new float[MAX_PARTICLES],
                pvrot = new float[MAX_PARTICLES];
        /**
         * Particle kind: 1 is drawn as a small shard, while 0 and 2 are drawn as glow dots with
         * different colours.
         */
        final byte[] pkind = new byte[MAX_PARTICLES];
        /**
         * Next slot to write. It wraps around, so when all 48 slots are live the oldest spawned
         * particle is overwritten.
         */
        int nextParticleSlot = 0;

        /**
         * Pool of five shockwave rings, reused in round-robin order like the particles.
         */
        static final int MAX_RINGS = 5;
        /**
         * Each ring grows from its min to its max radii over rMaxLife seconds. rDelay holds off
         * both its growth and its drawing until it reaches 0.
         */
        final float[] rx   = new float[MAX_RINGS], ry   = new float[MAX_RINGS],
                rMinRx = new float[MAX_RINGS], rMinRy = new float[MAX_RINGS],
                rMaxRx = new float[MAX_RINGS], rMaxRy = new float[MAX_RINGS],
                rLife  = new float[MAX_RINGS], rMaxLife  = new float[MAX_RINGS],
                rDelay = new float[MAX_RINGS];
        /**
         * Ring style: 1 selects the violet tint in drawShockwaves, and any other value selects
         * cyan.
         */
        final byte[] rStyle = new byte[MAX_RINGS];
        int nextRingSlot = 0;

        /**
         * Writes into the next slot even if that slot is still alive; no free slot is searched
         * for. Spin starts at a random angle in [0,360) and spin speed is random in [-160,160)
         * degrees per second.
         */
        void spawnParticle(float x, float y, float vx, float vy, byte kind, float size,
                           float life) {
            int s = nextParticleSlot;
            px[s] = x; py[s] = y; pvx[s] = vx; pvy[s] = vy;
            pkind[s] = kind; psize[s] = size; plife[s] = life; pmaxLife[s] = life;
            prot[s] = rand01() * 360f; pvrot[s] = (rand01() - 0.5f) * 320f;
            // Wraps the write index, so after slot 47 the next spawn goes to slot 0.
            nextParticleSlot = (s + 1) % MAX_PARTICLES;
        }

        /**
         * Shorthand for a ring with no delay and style 0.
         */
        void spawnRing(float x, float y, float minRx, float minRy, float maxRx, float maxRy,
                       float life) {
            spawnRing(x, y, minRx, minRy, maxRx, maxRy, life, 0f, (byte) 0);
        }

        void spawnRing(float x, float y, float minRx, float minRy, float maxRx, float maxRy,
                       float life, float delay, byte style) {
            // Like spawnParticle, this overwrites the oldest ring slot without checking it. With
            // five slots, a sixth ring replaces the first one.
            int s = nextRingSlot;
            rx[s] = x; ry[s] = y; rMinRx[s] = minRx; rMinRy[s] = minRy;
            rMaxRx[s] = maxRx; rMaxRy[s] = maxRy; rLife[s] = life; rMaxLife[s] = life;
            rDelay[s] = delay; rStyle[s] = style;
            // Advances the round-robin ring index modulo 5.
            nextRingSlot = (s + 1) % MAX_RINGS;
        }

        /** Separate state used when the character is drawn away from its own position (UI view). */
        WingState uiState;
    }

    /** Single tiny RNG for particle / pose variance (shared; not thread-safe). */
    private static int rngSeed = 1513918951;
    /**
     * Linear congruential generator. The int multiply-add wraps modulo 2^32, and the top 24 bits
     * of the seed are divided by 2^24, giving a value in [0,1) with 24-bit resolution.
     */
    private static float rand01() {
        // Every call advances the single shared seed, so particle and pose randomness depend on
        // how many calls came before, across all characters.
        rngSeed = rngSeed * 1664525 + 1013904223;
        return ((rngSeed >>> 8) & 0xffffff) / (float) 0x1000000;
    }

    // ======================================================================
    //  PUBLIC ENTRY
    // ======================================================================
    public static void render(Char mc, Graphics g, int ox, int oy, int bodyAction, boolean facingLeft) {
        // Returns with nothing drawn. Any exception thrown later is caught at the end, which also
        // ends the draw for this call with nothing further drawn.
        if (mc == null || g == null) return;
        try {
            // Values above 1 in config slot 18 turn the whole effect off.
            int viewMode = mConfig.gI().readByte(18);
            if (viewMode > 1) return;

            // Drawing requires an active batch. If begin has not been called, nothing is drawn
            // rather than starting a batch here.
            SpriteBatch batch = g.getSpriteBatch();
            if (batch == null || !batch.isDrawing()) return;

            // A sprite that is not loaded, or only a 1-pixel placeholder, comes back as null from
            // resolveCharTex. The aura is allowed to be missing, but the other three sprites are
            // not.
            Texture upperTex = resolveCharTex(ICON_UPPER_R);
            Texture lowerTex = resolveCharTex(ICON_LOWER_R);
            Texture coreTex  = resolveCharTex(ICON_CORE);
            Texture auraTex  = resolveCharTex(ICON_AURA_R);

            // Game mode uses upper + lower + core; aura/glow are optional.
            if (upperTex == null || lowerTex == null || coreTex == null) return;

            // === Level tier from equipped wing item level ===
            int itemLevel = 0;
            // A level counts only when slot 18 holds item id 1114. Any other item, or an empty or
            // short body array, leaves itemLevel at 0.
            if (mc.arrItemBody != null && mc.arrItemBody.length > 18 && mc.arrItemBody[18] != null
                    && mc.arrItemBody[18].id == 1114) {
                itemLevel = mc.arrItemBody[18].level;
            }
            // Tiers at levels 10 / 20 / 30.
            int wingTier = (itemLevel >= 30) ? 3 : (itemLevel >= 20) ? 2 : (itemLevel >= 10) ? 1 : 0;
            // Perf mode skips every layer that depends on the procedural textures. Only the wing
            // sprites and the core are still drawn.
            boolean perfMode = mConfig.gI().readBoolean(11);

            // Drawn away from the character's position; a scaled draw in the game screen is not
            // treated as such, and its motion is frozen instead.
            boolean worldMode = (mc.cx != ox || mc.cy != oy);
            // worldMode is true whenever the draw origin differs from the character's own
            // position. If such a draw happens on the game screen at reduced alpha, it is treated
            // as an own-position draw, but state stepping, shockwaves and particles are all
            // skipped.
            boolean shouldSkipWorldMotion = worldMode && g.alpha < 0.95f
                    && DataCenter.gI().currentScreen instanceof GameSrc;
            if (shouldSkipWorldMotion) {
                worldMode = false;
            }
            // With more than 12 characters in vChar, characters other than the local one drop the
            // tier aura, the tail glow and the shards, and emit particles at 35% of the normal
            // rate.
            boolean crowded = !worldMode && !mc.isMe()
                    && GameSrc.gI() != null
                    && GameSrc.gI().vChar != null
                    && GameSrc.gI().vChar.size() > 12;

            // ---- per-char state ----
            WingState s = mc.hanBangWingState;
            // The first render of a character gives it a random starting phase, so that several
            // characters do not flap in sync.
            if (s == null) { s = new WingState(); s.wingPhase = rand01() * TWO_PI; mc.hanBangWingState = s; }
            if (worldMode) {
                // Views drawn away from the character use a separate child state that starts at
                // the parent's phase. Its position tracking and bursts then never disturb the
                // state used for the in-world character.
                if (s.uiState == null) { s.uiState = new WingState(); s.uiState.wingPhase = s.wingPhase; }
                s = s.uiState;
            }
            // Away-from-position views always use idle, so previews do not react to body actions.
            int   mode = classifyMode(mc, bodyAction, worldMode);

            // dtin stays 0 when elapsed has not advanced, so several renders of the same character
            // in one tick step the state only once. The cap of 0.05 s keeps a long pause from
            // producing one huge step.
            float elapsed = Canvas.elapsed, dtin = 0f;
            if (s.lastElapsed < 0f) { s.lastElapsed = elapsed; dtin = 0.016f; }
            else if (elapsed > s.lastElapsed) {
                dtin = elapsed - s.lastElapsed; if (dtin > 0.05f) dtin = 0.05f;
                s.lastElapsed = elapsed;
            }

            // The crowded flag is passed as stepState's perfMode parameter, which suppresses burst
            // rings and particles for crowded characters as well.
            if (dtin > 0.0001f && !shouldSkipWorldMotion) stepState(s, mode, wingTier, ox, oy, dtin, worldMode, perfMode || crowded);

            // A zoom of 0 or less is treated as 1, because every screen coordinate below is
            // multiplied by zoom.
            int zoom = DataCenter.gI().zoomLevel; if (zoom <= 0) zoom = 1;
            // The state has already been stepped above this point, so a nearly invisible character
            // keeps animating but draws nothing.
            float gm = g.alpha; if (gm <= 0.01f) return;

            float tierPow, tierTwinkle;
            // The size boost per tier is smaller in away-from-position views. For example, tier 3
            // enlarges by 1.20 in the world but by only 1.08 in previews.
            if (wingTier == 3)      { tierPow = worldMode ? 1.08f : 1.20f; tierTwinkle = 1.35f; }
            else if (wingTier == 2) { tierPow = worldMode ? 1.05f : 1.13f; tierTwinkle = 1.22f; }
            else if (wingTier == 1) { tierPow = worldMode ? 1.02f : 1.06f; tierTwinkle = 1.10f; }
            else                    { tierPow = 1f;                        tierTwinkle = 1.00f; }

            // Only tier 3 uses this value: it swings between 0 and 1 at 0.6 times the flap rate
            // and blends between two colour sets in each lerp.
            float diamPulse = (wingTier == 3) ? (0.5f + 0.5f * (float) Math.sin(s.wingPhase * 0.6f)) : 0f;

            // === Wing layout ===
            float scale = (worldMode ? UI_WING_SCALE : WORLD_WING_SCALE) * tierPow;
            float faceX = facingLeft ? -1f : 1f;
            int   px0   = g.translateX, py0 = g.translateY;
            // Converts world position to screen pixels by adding the graphics translation and then
            // multiplying by zoom.
            float cx = (ox + px0) * zoom;
            float cy = (oy + py0) * zoom;
            // Moves the wing root away from the facing direction. In the world the shift grows
            // with the run, jump or fly pose through curPoseX; for example, a curPoseX of 4 gives
            // (1.75 + 1) × zoom.
            float backShift = (worldMode ? 0.75f : 1.75f + s.curPoseX * 0.25f) * zoom;
            float rootX = cx - faceX * backShift;
            float breathY = (float) Math.sin(s.wingPhase) * 1.12f * zoom;
            // curPoseY moves the root downward in poses such as sit (9) and fly (11), on top of
            // the fixed shoulder offset and a breathing bob of ±1.12 × zoom.
            float rootY = cy + (BASE_SHOULDER_DY + s.curPoseY) * zoom + breathY;

            // Three copies of the flap wave at different phase lags. The lower wing trails the
            // upper wing by 1.08 rad, and w2 adds a slight lag to the aura pitch.
            float w0 = organicFlapWave(s.wingPhase);
            float w1 = organicFlapWave(s.wingPhase - 1.08f);
            float w2 = organicFlapWave(s.wingPhase - 0.32f);

            // jumpBurst decays from 1 to 0, so sin(jumpBurst·π) rises to a peak at 0.5 and falls
            // back. The lift is therefore greatest halfway through the burst instead of at its
            // start.
            float jumpLift = (float) Math.sin(s.jumpBurst * Math.PI) * 0.42f;
            float skill = s.skillBurst * 0.28f;
            // Only fly and fall add a fast flutter, at 3.7 times the flap phase.
            float fall = (mode == MODE_FALL || mode == MODE_FLY)
                    ? (float) Math.sin(s.wingPhase * 3.7f) * 0.045f : 0f;

            // Wing pitch angles in radians. The lower wing takes 72% of the jump lift and half of
            // the skill raise, and moves against the flutter.
            float topA = s.curBaseUp + w0 * s.curAmpUp - jumpLift + skill + fall;
            float dwnA = s.curBaseLo + w1 * s.curAmpLo - jumpLift * 0.72f + skill * 0.5f - fall * 0.8f;
            float mainA = topA * 0.92f + w2 * 0.06f;

            // Horizontal spread of each wing. It breathes by ±12% or ±10% with the phase, and is
            // widened by the pose spread, the fold, and up to 35% during a skill burst.
            float topScX = (0.91f + 0.12f * (float) Math.cos(s.wingPhase - 0.45f))
                    * s.curSpread * s.curFoldX * (1f + skill * 0.35f);
            float dwnScX = (0.92f + 0.10f * (float) Math.cos(s.wingPhase - 1.45f))
                    * s.curSpread * s.curFoldX * (1f + skill * 0.25f);

            // side0 is the facing direction, which the draw helpers treat as the back wing.
            // Drawing it first in every loop puts the front wing on top of it.
            int side0 = facingLeft ? -1 : 1, side1 = -side0;

            float sc     = scale * zoom;
            // Fixed logical sizes multiplied by scale and zoom. At scale 1 and zoom 2, the upper
            // wing is 144.4 × 134.52 px.
            float upperW = 72.2f * sc, upperH = 67.26f * sc;
            float lowerW = 57.350002f * sc, lowerH = 55.87f * sc;
            float coreW  = 24.64f * sc,  coreH  = 22.68f * sc;
            float auraW  = 96.0f * sc,   auraH = 105.6f * sc;

            // The textures are built on first use here, which is why perf mode never creates them.
            if (!perfMode) ensureVfxTextures();

            // Tint of the shoulder glow and the aura for each tier. Tier 3 shifts between two
            // colour sets as diamPulse moves from 0 to 1.
            float coreR, coreG, coreB, auraR, auraG, auraB;
            if (wingTier == 3) {
                coreR = lerp(0.70f, 0.92f, diamPulse); coreG = lerp(0.98f, 0.78f, diamPulse); coreB = lerp(1.00f, 0.94f, diamPulse);
                auraR = lerp(0.76f, 0.96f, diamPulse); auraG = lerp(0.98f, 0.80f, diamPulse); auraB = lerp(1.00f, 0.96f, diamPulse);
            } else if (wingTier == 2) {
                coreR = 0.42f; coreG = 0.86f; coreB = 1.00f; auraR = 0.86f; auraG = 0.96f; auraB = 1.00f;
            } else if (wingTier == 1) {
                coreR = 0.35f; coreG = 0.95f; coreB = 1.00f; auraR = 0.82f; auraG = 0.98f; auraB = 1.00f;
            } else {
                coreR = 0.45f; coreG = 0.92f; coreB = 1.00f; auraR = 1.00f; auraG = 1.00f; auraB = 1.00f;
            }

            // Layer 1 — Shockwave (drawn behind wings)
            if (!perfMode && !worldMode && !shouldSkipWorldMotion && ringTex != null)
                drawShockwaves(batch, s, g.translateX, g.translateY, zoom, gm);

            // LAYER 2: Aura / behind-shell glow
            if (!perfMode && auraTex != null) {
                // Glow strength is the pose glow times the tier twinkle, plus burst boosts, capped
                // at 1 before gm is applied. Example: tier 1 in attack, with curGlow near 1.5,
                // reaches 1.65 and is capped to 1.
                float glowA = Math.min(1f,
                        s.curGlow * tierTwinkle + s.jumpBurst * 0.55f + s.skillBurst * 0.75f) * gm;
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

                // Diamond inner glow at shoulder (additive)
                if (glowDotTex != null) {
                    // Example: tier 2 with no burst and sin 0 gives 24 + 5 = 29 logical px, then
                    // multiplied by sc.
                    float glowR = 24f + wingTier * 2.5f
                            + (float) Math.sin(s.wingPhase * 2f) * 3f + s.skillBurst * 18f;
                    glowR *= sc;
                    batch.setColor(coreR, coreG, coreB,
                            Math.min(1f, glowA * (0.52f + wingTier * 0.05f)));
                    batch.draw(glowDotTex, rootX - glowR, rootY - glowR, glowR * 2f, glowR * 2f);
                }

                // Tier 2 and above add a wider, tilted second aura under the body aura. Crowded
                // characters skip it.
                if (wingTier >= 2 && !crowded) {
                    float a0r, a0g, a0b;
                    if (wingTier == 3) {
                        a0r = lerp(0.62f, 1.00f, diamPulse); a0g = lerp(0.50f, 0.86f, diamPulse); a0b = lerp(1.00f, 0.68f, diamPulse);
                    } else {
                        a0r = 0.58f; a0g = 0.52f; a0b = 1.00f;
                    }
                    float m0 = Math.min(1f, glowA * (wingTier == 3 ? 0.62f : 0.52f));
                    float wSpan = (wingTier == 3 ? 1.15f : 1.12f) * topScX;
                    float aPitch = (wingTier == 3 ? mainA - 0.10f : mainA - 0.09f);
                    int si;
                    for (si = 0; si < 2; si++) {
                        int din = si == 0 ? side0 : side1;
                        drawAuraSide(batch, auraTex, din, faceX, worldMode, s.curSweep, rootX, rootY, sc, zoom,
                                wSpan, 1.04f + s.skillBurst * 0.16f, aPitch, auraW, auraH, a0r, a0g, a0b, m0);
                    }
                }

                // The body aura is drawn for every tier, at 85% of the glow strength, with the
                // plain aura tint.
                float bodyGlowA = glowA * 0.85f;
                {
                    float wspn = 1.06f * topScX;
                    float pitch = mainA;
                    int si;
                    for (si = 0; si < 2; si++) {
                        int din = si == 0 ? side0 : side1;
                        drawAuraSide(batch, auraTex, din, faceX, worldMode, s.curSweep, rootX, rootY, sc, zoom,
                                wspn, 1.00f + s.skillBurst * 0.14f, pitch, auraW, auraH, auraR, auraG, auraB, bodyGlowA);
                    }
                }

                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }

            // LAYER 3: Wing body (lower wings first, upper wings on top)
            int sid;
            // Lower wings come before the upper wings so that the upper sprites cover them. In
            // each pair the back wing is drawn first.
            for (sid = 0; sid < 2; sid++) {
                int side = sid == 0 ? side0 : side1;
                drawWingSide(batch, lowerTex, side, faceX, worldMode, s.curSweep,
                        rootX, rootY + 1f * sc, 3.5f * sc, zoom, dwnScX, 1f, dwnA, lowerW, lowerH,
                        PIV_LOWER_X, PIV_LOWER_Y, 0.80f, gm);
            }

            float tailLinkX0 = 0f, tailLinkY0 = 0f, tailLinkX1 = 0f, tailLinkY1 = 0f;
            // The shared scratch array is overwritten by each drawWingSideWithTip call, so its tip
            // is copied into locals right after the call.
            float[] tipScratch = tmpTip;
            for (sid = 0; sid < 2; sid++) {
                int side = sid == 0 ? side0 : side1;
                drawWingSideWithTip(batch, upperTex, side, faceX, worldMode, s.curSweep,
                        rootX, rootY - 0.5f * sc, 3.0f * sc, zoom, topScX, 1f, topA, upperW, upperH,
                        PIV_UPPER_X, PIV_UPPER_Y, 1.00f, gm, tipScratch);
                // Tip positions of the first and second upper wing, in screen pixels.
                // emitWingParticles uses them as particle sources.
                if (sid == 0) { tailLinkX0 = tipScratch[0]; tailLinkY0 = tipScratch[1]; }
                else          { tailLinkX1 = tipScratch[0]; tailLinkY1 = tipScratch[1]; }
            }
            // Additive glow over the upper wings (optional)
            if (!perfMode && !crowded && auraTex != null) {
                // Tail glow brightens while w0 is negative. Example: tier 2, w0 = -0.5, no bursts
                // gives 0.18 + 0.08 + 0.07 = 0.33 × gm. The result is capped at 0.88 and skipped
                // below 0.02.
                float tailA = Math.min(0.88f,
                        0.18f + wingTier * 0.04f + 0.14f * Math.max(0f, -w0)
                                + s.jumpBurst * 0.35f + s.skillBurst * 0.50f) * gm;
                if (tailA > 0.02f) {
                    float tr, tg, tb;
                    if (wingTier == 3) {
                        tr = lerp(0.74f, 0.98f, diamPulse); tg = lerp(0.98f, 0.82f, diamPulse); tb = lerp(1.00f, 0.88f, diamPulse);
                    } else if (wingTier == 2) {
                        tr = 0.72f; tg = 0.76f; tb = 1.00f;
                    } else if (wingTier == 1) {
                        tr = 0.75f; tg = 0.97f; tb = 1.00f;
                    } else {
                        tr = 1.00f; tg = 1.00f; tb = 1.00f;
                    }
                    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                    float tspan = 0.98f * topScX;
                    float tpitch = mainA;
                    int si, din;
                    for (si = 0; si < 2; si++) {
                        din = si == 0 ? side0 : side1;
                        drawAuraSide(batch, auraTex, din, faceX, worldMode, s.curSweep, rootX, rootY, sc, zoom,
                                tspan, 0.98f, tpitch, auraW, auraH, tr, tg, tb, tailA);
                    }
                    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                }
            }

            // Layer 2b — Diamond band + glowing core at shoulder (drawn ABOVE wings)
            float bodyLift = 0.75f * sc;
            // The core and the tier 3 band are centred slightly below the wing root.
            float bodyCY = rootY + bodyLift;

            // Tier 3 only: an additive ring around the core, with radius and alpha pulsing at 1.6
            // times the flap rate and widening by up to 24% during a skill burst.
            if (wingTier == 3 && !perfMode && ringTex != null) {
                float minorR = 16.5f * sc * (1f + 0.14f * (float) Math.sin(s.wingPhase * 1.6f) + s.skillBurst * 0.24f);
                float minorA = Math.min(1f, (0.58f + 0.22f * (float) Math.sin(s.wingPhase * 1.6f + 0.8f)) * gm);
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                batch.setColor(lerp(0.68f, 0.98f, diamPulse), lerp(0.96f, 0.82f, diamPulse),
                        lerp(1.00f, 0.76f, diamPulse), minorA);
                batch.draw(ringTex, rootX - minorR, bodyCY - minorR, minorR * 2f, minorR * 2f);
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }

            // Core (drawn above wings)
            float corePulse = 1f + (float) Math.sin(s.wingPhase * 2f) * (0.03f + wingTier * 0.01f)
                    + s.skillBurst * 0.12f;
            float coreWp = coreW * corePulse, coreHp = coreH * corePulse;
            float coreCX = rootX, coreCY = bodyCY;
            // The core is drawn untinted, using only the graphics alpha.
            batch.setColor(1f, 1f, 1f, gm);
            // The origin at half the size makes any scaling happen about the core's centre. The
            // rotation is 0.
            batch.draw(coreTex, coreCX - coreWp * 0.5f, coreCY - coreHp * 0.5f,
                    coreWp * 0.5f, coreHp * 0.5f, coreWp, coreHp, 1f, 1f, 0f, 0, 0,
                    coreTex.getWidth(), coreTex.getHeight(), false, true);

            // LAYER 5: Inline ice shards (lightweight — uses shardTex + optional glowDot)
            if (!perfMode && !crowded && shardTex != null) {
                // Tiers 0 and 1 use loose pairs of shards that sway on alternate sides. Tiers 2
                // and above use the two orbiting rings in the else branch.
                if (wingTier < 2) {
                    // Tier 1 draws 6 shards in the world and 4 in previews; tier 0 draws 4 and 2.
                    int nn = (wingTier == 1) ? (worldMode ? 4 : 6) : (worldMode ? 2 : 4);
                    float spd = (wingTier == 1) ? 0.65f : 0.55f;
                    float ar = (wingTier == 1) ? 0.35f : 0.45f, ag = (wingTier == 1) ? 0.96f : 0.95f;
                    for (int k = 0; k < nn; k++) {
                        // Even k goes right and odd k goes left, and k/2 selects the row. Example:
                        // k = 3 is on the left in row 1, at a base offset of 36 + 13 = 49 logical
                        // px, and one row lower.
                        int side = (k % 2 == 0) ? 1 : -1;
                        int down = k / 2;
                        float swing = s.wingPhase * spd + k * 1.15f;
                        float ox2 = side * ((36f + down * 13f) * sc * s.curSpread * s.curFoldX
                                + (float) Math.sin(swing * 1.4f) * 3.5f * sc);
                        // Each lower row sits 14.5 logical px further down, and the whole group
                        // lifts and drops with w0.
                        float oy2 = -(13.5f - down * 14.5f) * sc + (float) Math.cos(swing * 1.7f) * 3.2f * sc
                                - w0 * 4.5f * sc;
                        float shardW = (2.1f - down * 0.25f) * sc;
                        float rotD = ((side * 0.25f + (float) Math.sin(swing) * 0.22f)) * RAD_TO_DEG;
                        float shardA = (0.76f + 0.22f * (float) Math.sin(swing * 2.5f)) * gm;
                        drawShard(batch, rootX + ox2, rootY + oy2, shardW, rotD, ar, ag, 1f, shardA);
                    }
                } else {
                    // Two rings of shards orbiting the shoulder in opposite directions.
                    int maxNeigh = (wingTier == 3) ? (worldMode ? 6 : 10) : (worldMode ? 6 : 8);
                    int diamond = worldMode ? 2 : 4;
                    int lower = maxNeigh - diamond;
                    // The inner ring turns forward with the phase and the outer ring turns
                    // backward, starting 0.45 rad apart.
                    float spin = s.wingPhase * ((wingTier == 3) ? 0.66f : 0.58f);
                    float rev = -s.wingPhase * ((wingTier == 3) ? 0.50f : 0.44f) + 0.45f;
                    // Angular spacing in radians that spreads each ring's shards evenly around the
                    // full circle.
                    float da = TWO_PI / diamond, na = TWO_PI / lower;

                    float dR  = 28f * sc * s.curSpread * s.curFoldX;
                    float dRY = 20f * sc;
                    // Inner ring shards
                    for (int k = 0; k < diamond; k++) {
                        float ang = spin + k * da;
                        float sx = rootX + (float) Math.cos(ang) * dR;
                        // Elliptical orbit, wider along x.
                        float sy = rootY + (float) Math.sin(ang) * dRY
                                - w0 * 3.5f * sc;
                        float siz = (2.05f + (wingTier == 3 ? 0.15f : 0f)) * sc;
                        // Each inner shard is turned a quarter turn from its orbit angle, so it
                        // lies along the orbit.
                        float rot = (ang + 1.5707963f) * RAD_TO_DEG;
                        float a   = (0.78f + 0.20f * (float) Math.sin(ang * 2f + s.wingPhase)) * gm;
                        drawShard(batch, sx, sy, siz, rot,
                                (wingTier == 3) ? lerp(0.55f, 0.96f, diamPulse) : 0.40f,
                                (wingTier == 3) ? lerp(0.96f, 0.80f, diamPulse) : 0.94f,
                                (wingTier == 3) ? lerp(1.00f, 0.84f, diamPulse) : 1.00f, a);
                    }
                    // Outer ring shards
                    float nR  = ((wingTier == 3) ? 50f : 46f) * sc * s.curSpread * s.curFoldX;
                    float nRY = ((wingTier == 3) ? 33f : 30f) * sc;
                    for (int k = 0; k < lower; k++) {
                        float ang = rev + k * na;
                        float sx = rootX + (float) Math.cos(ang) * nR;
                        float sy = rootY + (float) Math.sin(ang) * nRY
                                - w0 * 4.8f * sc;
                        float siz = (1.85f + (wingTier == 3 ? 0.15f : 0f)) * sc;
                        // Outer shards are turned the other way, 90 degrees below their orbit
                        // angle.
                        float rot = (ang - 1.5707963f) * RAD_TO_DEG;
                        float a   = (0.74f + 0.24f * (float) Math.sin(ang * 2f - s.wingPhase)) * gm;
                        float cr, cg, cb;
                        if (wingTier == 3) {
                            // At tier 3 the outer shards alternate between two colour sets by
                            // index, and both sets shift with diamPulse.
                            boolean pink = (k % 2 == 0);
                            cr = pink ? lerp(0.68f, 1.00f, diamPulse) : lerp(0.55f, 0.78f, diamPulse);
                            cg = pink ? lerp(0.60f, 0.86f, diamPulse) : lerp(0.95f, 0.74f, diamPulse);
                            cb = pink ? lerp(1.00f, 0.70f, diamPulse) : 1.00f;
                        } else {
                            cr = 0.62f; cg = 0.58f; cb = 1.00f;
                        }
                        drawShard(batch, sx, sy, siz, rot, cr, cg, cb, a);
                    }
                }
            }
            // LAYER 6: Particles (trail + ambient + burst)
            if (!perfMode && !shouldSkipWorldMotion && (glowDotTex != null || shardTex != null)) {
                // New particles are emitted only on frames where time advanced, matching
                // stepState. Particles that are already alive are still drawn on every call.
                if (dtin > 0.0001f)
                    emitWingParticles(s, mode, wingTier, ox, oy, tailLinkX0, tailLinkY0, tailLinkX1,
                            tailLinkY1, px0, py0, zoom, dtin, worldMode, crowded);
                drawParticles(batch, s, wingTier, diamPulse, px0, py0, zoom, gm);
            }

            // Leaves the batch with normal alpha blending and the graphics alpha, whichever layers
            // ran before.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            batch.setColor(1f, 1f, 1f, g.alpha);
        } catch (Exception ignored) { }
    }


    // ======================================================================
    //  CLASSIFY + STATE STEP
    // ======================================================================
    private static final float[] tmpTip = new float[2];

    /**
     * Status 3 counts as attack no matter which action is playing. Body actions outside the listed
     * ranges fall back to idle.
     */
    private static int classifyMode(Char mc, int bodyAction, boolean worldMode) {
        if (worldMode) return MODE_IDLE;
        if (mc.status == 3 || (bodyAction >= 16 && bodyAction <= 29)) return MODE_ATTACK;
        if (bodyAction >= 2 && bodyAction <= 7)                       return MODE_RUN;
        if (bodyAction >= 8 && bodyAction <= 10)                      return MODE_JUMP;
        if (bodyAction >= 11 && bodyAction <= 13)                     return MODE_FLY;
        if (bodyAction == 14)                                         return MODE_FALL;
        if (bodyAction == 15)                                         return MODE_SIT;
        return MODE_IDLE;
    }

    /**
     * Order inside a step: velocity, then mode-change bursts, burst decay, easing toward pose
     * targets, phase, and finally aging of particles and rings. cx and cy are world coordinates,
     * and the bursts spawn there.
     */
    private static void stepState(WingState s, int mode, int tier, int cx, int cy, float dt,
                                   boolean worldMode, boolean perfMode) {
        // Track smoothed velocity only when drawn at the character's own position
        if (!worldMode) {
            if (s.hasWorldPos) {
                float dx = cx - s.lastCx, dy = cy - s.lastCy;
                // A jump of 100 or more world units between steps zeroes the velocity instead of
                // producing a huge spike.
                if (Math.abs(dx) < 100 && Math.abs(dy) < 100) {
                    float inst_vx = dx / dt, inst_vy = dy / dt;
                    // Exponential smoothing with blend factor dt·10. At dt = 0.016, each step
                    // moves 16% of the way to the instant velocity, and lerp clamps the factor at
                    // 1.
                    s.smoothVx = lerp(s.smoothVx, inst_vx, dt * 10f);
                    s.smoothVy = lerp(s.smoothVy, inst_vy, dt * 10f);
                } else { s.smoothVx = 0f; s.smoothVy = 0f; }
            }
            // Stored every own-position step, so the next step measures movement from this
            // position.
            s.lastCx = cx; s.lastCy = cy; s.hasWorldPos = true;
        } else { s.smoothVx = 0f; s.smoothVy = 0f; }

        // Trigger action bursts on mode change
        if (mode != s.lastMode) {
            // Bursts fire only in own-position views, because away-from-position views are always
            // idle and never change mode.
            if (mode == MODE_JUMP && !worldMode) {
                s.jumpBurst = 1f;
                if (!perfMode) {
                    float sm = 1f + tier * 0.06f;
                    // Low flat shockwave ring on jump start
                    float footY = cy - 2f;
                    // Flat ellipse just above the feet: it grows from 7 × 2.2 to 52 × 14.5 units
                    // times sm over 0.46 s. At tier 3, sm is 1.18.
                    s.spawnRing(cx, footY, 7f, 2.2f, 52f * sm, 14.5f * sm, 0.46f, 0f, (byte) 0);
                    if (tier == 3)
                        s.spawnRing(cx, footY, 6f, 1.8f, 72f, 20f, 0.52f, 0.11f, (byte) 1);

                    // Spawns 10 + 2·tier particles spaced evenly around a small ellipse. At tier
                    // 3, every fourth one (i = 0, 4, 8, 12) is kind 2, and among the rest those
                    // with i divisible by 3 are kind 1.
                    int jn = 10 + tier * 2;
                    for (int i = 0; i < jn; i++) {
                        float a = (float) i / jn * TWO_PI;
                        float spd = 22f + rand01() * 34f;
                        byte kind = (byte) ((tier == 3 && i % 4 == 0) ? 2 : (i % 3 == 0 ? 1 : 0));
                        // The vertical speed is squashed to 35% and offset by +10, so the spray
                        // spreads sideways more than up.
                        s.spawnParticle(cx + (float)Math.cos(a) * 6.5f, cy - 5f + (float)Math.sin(a) * 2.5f,
                                (float)Math.cos(a) * spd, (float)Math.sin(a) * spd * 0.35f + 10f,
                                kind, 1.4f + rand01() * 1.4f, 0.42f + rand01() * 0.32f);
                    }
                }
            } else if (mode == MODE_ATTACK && !worldMode) {
                // The attack burst centres on the shoulder height and spawns 14 + 2·tier particles
                // at random angles and speeds of 34–90 units per second.
                s.skillBurst = 1f;
                if (!perfMode) {
                    float sm = 1f + tier * 0.06f;
                    float burstY = cy + BASE_SHOULDER_DY;
                    s.spawnRing(cx, burstY, 8f, 8f, 68f * sm, 50f * sm, 0.40f, 0f, (byte) 0);
                    if (tier == 3) s.spawnRing(cx, burstY, 10f, 10f, 92f, 68f, 0.46f, 0.10f, (byte) 1);

                    int an = 14 + tier * 2;
                    for (int i = 0; i < an; i++) {
                        float a = rand01() * TWO_PI, spd = 34f + rand01() * 56f;
                        byte kind = (byte) ((tier == 3 && i % 3 == 0) ? 2 : (i % 2 == 0 ? 1 : 0));
                        s.spawnParticle(cx + (rand01() - 0.5f) * 10f, burstY + (rand01() - 0.5f) * 10f,
                                (float)Math.cos(a) * spd, (float)Math.sin(a) * spd, kind,
                                1.6f + rand01() * 1.6f, 0.38f + rand01() * 0.36f);
                    }
                }
            }
            // Updated even when no burst fired, so switching from jump to run and back to jump
            // fires the jump burst again.
            s.lastMode = mode;
        }
        // Linear decay: a jump burst lasts about 1/2.1 ≈ 0.48 s and a skill burst about 0.43 s.
        s.jumpBurst = Math.max(0f, s.jumpBurst - dt * 2.1f);
        s.skillBurst = Math.max(0f, s.skillBurst - dt * 2.3f);

        float tFreq, tAU, tAL, tBU, tBL, tSp, tSw, tGl, tFX, tPY, tPX;
        switch (mode) {
            case MODE_IDLE:   tFreq = 1.05f; tAU = 0.22f; tAL = 0.17f; tBU = -0.03f; tBL = 0.08f;
                              tSp = 1.00f; tSw = 0f;    tGl = 0.72f; tFX = 1.00f; tPY = 0f; tPX = 0f; break;
            case MODE_RUN:    tFreq = 1.95f; tAU = 0.24f; tAL = 0.20f; tBU = -0.16f; tBL = -0.02f;
                              tSp = 0.96f; tSw = 0.72f; tGl = 0.88f; tFX = 0.96f; tPY = 3f; tPX = 4f;  break;
            case MODE_JUMP:   tFreq = 2.35f; tAU = 0.34f; tAL = 0.26f; tBU = 0.10f;  tBL = 0.06f;
                              tSp = 1.08f; tSw = 0.22f; tGl = 1.15f; tFX = 1.04f; tPY = 4f; tPX = 2f;  break;
            case MODE_FLY:    tFreq = 2.55f; tAU = 0.36f; tAL = 0.28f; tBU = 0.06f;  tBL = 0.02f;
                              tSp = 1.12f; tSw = 0.55f; tGl = 1.32f; tFX = 1.08f; tPY = 11f; tPX = 6f; break;
            case MODE_FALL:   tFreq = 0.95f; tAU = 0.07f; tAL = 0.06f; tBU = 0.38f;  tBL = 0.28f;
                              tSp = 1.06f; tSw = 0.10f; tGl = 0.95f; tFX = 1.02f; tPY = 2f; tPX = 0f;  break;
            case MODE_SIT:    tFreq = 0.72f; tAU = 0.09f; tAL = 0.07f; tBU = -0.26f; tBL = -0.08f;
                              tSp = 0.84f; tSw = 0f;    tGl = 0.92f; tFX = 0.76f; tPY = 9f; tPX = 0f;  break;
            case MODE_ATTACK: tFreq = 2.80f; tAU = 0.30f; tAL = 0.24f; tBU = 0.16f;  tBL = 0.10f;
                              tSp = 1.18f; tSw = 0.20f; tGl = 1.50f; tFX = 1.10f; tPY = 2f; tPX = 2f;  break;
            default:          tFreq = 1.05f; tAU = 0.22f; tAL = 0.17f; tBU = -0.03f; tBL = 0.08f;
                              tSp = 1.00f; tSw = 0f;    tGl = 0.72f; tFX = 1.00f; tPY = 0f; tPX = 0f; break;
        }
        // Easing factor per step. At dt = 0.016 it is 0.12, so each pose value moves 12% of the
        // way toward its target per frame. At the capped dt of 0.05 it is 0.375.
        float lr = dt * 7.5f;
        s.curFreq    = lerp(s.curFreq,    tFreq, lr);  s.curAmpUp   = lerp(s.curAmpUp,   tAU,  lr);
        s.curAmpLo   = lerp(s.curAmpLo,   tAL,  lr);  s.curBaseUp  = lerp(s.curBaseUp,  tBU,  lr);
        s.curBaseLo  = lerp(s.curBaseLo,  tBL,  lr);  s.curSpread  = lerp(s.curSpread,  tSp,  lr);
        s.curSweep   = lerp(s.curSweep,   tSw,  lr);  s.curGlow    = lerp(s.curGlow,    tGl,  lr);
        s.curFoldX   = lerp(s.curFoldX,   tFX,  lr);  s.curPoseY   = lerp(s.curPoseY,   tPY,  lr);
        s.curPoseX   = lerp(s.curPoseX,   tPX,  lr);
        // The phase advances with the eased frequency, so a change of mode changes the flap speed
        // smoothly and never jumps.
        s.wingPhase += dt * s.curFreq * TWO_PI;
        // Reduces the phase modulo 200 cycles once it passes 10000, keeping enough float precision
        // for the sine calls. 200 cycles are whole cycles for every multiple of the phase that
        // render takes (0.44 to 3.7, and the shards' 0.55 or 0.65 times 1.4, 1.7 or 2.5), so no
        // effect jumps.
        if (s.wingPhase > 10000f) s.wingPhase %= TWO_PI * 200f;

        // Particle motion
        for (int i = 0; i < WingState.MAX_PARTICLES; i++) {
            // Dead particles are left where they are. A particle dies when its life falls to 0 or
            // below, and only spawnParticle revives a slot.
            if (s.plife[i] <= 0) continue;
            s.plife[i] -= dt;
            s.px[i] += s.pvx[i] * dt;
            s.py[i] += s.pvy[i] * dt;
            s.prot[i] += s.pvrot[i] * dt;
        }
        for (int i = 0; i < WingState.MAX_RINGS; i++) {
            // A delayed ring uses up its delay before its life starts to run, so its full lifetime
            // follows the delay.
            if (s.rDelay[i] > 0) { s.rDelay[i] -= dt; continue; }
            if (s.rLife[i] <= 0) continue;
            s.rLife[i] -= dt;
        }
    }

    /**
     * t0x/t0y and t1x/t1y are wing tip positions in screen pixels. faceX and faceY receive the
     * graphics translation, which is subtracted after dividing by zoom to get back to world
     * coordinates.
     */
    private static void emitWingParticles(WingState s, int mode, int tier,
                                          int cx, int cy, float t0x, float t0y, float t1x, float t1y,
                                          int faceX, int faceY, int zoom, float dt,
                                          boolean worldMode, boolean lowLoad) {
        float rate;
        switch (mode) {
            case MODE_RUN:    rate = 16f; break;
            case MODE_FLY:    rate = 24f; break;
            case MODE_FALL:   rate = 7f;  break;
            case MODE_SIT:    rate = 10f; break;
            case MODE_ATTACK: rate = 28f; break;
            default:          rate = 7f;
        }
        // Example: run at tier 2 gives 16 × 1.35 = 21.6 particles per second. At dt 0.016 that
        // adds 0.3456 per frame, so one particle about every third frame.
        float tmul = (tier == 3 ? 1.6f : tier == 2 ? 1.35f : tier == 1 ? 1.15f : 0.85f);
        rate *= tmul;
        // Away-from-position views ignore the mode rate and use a fixed 6.5 × tier multiplier. The
        // crowded reduction takes priority over that.
        if (lowLoad) rate *= 0.35f;
        else if (worldMode) rate = 6.5f * tmul;
        s.emitAccum += rate * dt;
        // At most 3 particles per step (4 at tier 3). Any excess stays in emitAccum and is emitted
        // on later steps.
        int maxE = (tier == 3) ? 4 : 3, emitted = 0;
        while (s.emitAccum >= 1f && emitted < maxE) {
            s.emitAccum -= 1f; emitted++;
            // Each particle starts at a randomly chosen wing tip.
            boolean useT0 = rand01() < 0.5f;
            float tpx = useT0 ? t0x : t1x, tpy = useT0 ? t0y : t1y;
            float wx = tpx / zoom - faceX, wy = tpy / zoom - faceY;
            // Sit: sparkles around the character
            if (mode == MODE_SIT && !worldMode) {
                float a = rand01() * TWO_PI;
                s.spawnParticle(cx + (float)Math.cos(a) * 14.5f, cy - 1.5f,
                        (float)Math.cos(a) * -3.5f, -16f - rand01() * 14f,
                        (byte) 2, 1.2f + rand01() * 1.0f, 0.75f + rand01() * 0.45f);
                continue;
            }
            // Fall: stream from the wing tips
            if (mode == MODE_FALL && !worldMode) {
                byte kind = (byte) ((tier >= 3 && rand01() < 0.30f) ? 2
                        : (tier >= 1 && rand01() < 0.28f) ? 1 : 0);
                s.spawnParticle(wx + (rand01() - 0.5f) * 7.5f, wy, (rand01() - 0.5f) * 7f,
                        -24f - rand01() * 18f, kind,
                        1.0f + rand01() * 1.0f, 0.50f + rand01() * 0.30f);
                continue;
            }
            // Kind is chosen by tier from a single roll. Tier 2 and above get kind 2 first, then
            // kind 1 if the roll is under the second threshold. Tier 0 gets kind 1 only in fly or
            // in previews.
            float r = rand01(); byte kind = 0;
            if (tier == 3 && r < 0.32f) kind = 2;
            else if (tier == 2 && r < 0.14f) kind = 2;
            else if (tier >= 1 && r < (mode == MODE_FLY ? 0.62f : 0.48f)) kind = 1;
            else if (tier == 0 && (mode == MODE_FLY && r < 0.35f || worldMode && r < 0.25f)) kind = 1;
            float vx, vy;
            if (kind == 2) { vx = (rand01() - 0.5f) * 9f; vy = -14f - rand01() * 14f; }
            else if (worldMode) { vx = (rand01() - 0.5f) * 6f; vy = -8f - rand01() * 8f; }
            else {
                // Own-position trail particles are thrown backward against the smoothed movement,
                // at 25–47% of its speed, plus jitter.
                vx = -s.smoothVx * (0.25f + rand01() * 0.22f) + (rand01() - 0.5f) * 10f;
                float baseDy = (mode == MODE_FLY) ? 4f : -6.5f;
                vy = baseDy + (rand01() - 0.5f) * 11f;
            }
            s.spawnParticle(wx, wy, vx, vy, kind,
                    1.1f + rand01() * (1.3f + tier * 0.12f), 0.45f + rand01() * 0.45f);
        }
    }

    private static void drawAuraSide(SpriteBatch batch, Texture tex, int side, float faceX,
                                   boolean worldMode, float spread, float bodyX, float bodyY,
                                   float sc, int zoom, float scX, float scY, float radDN,
                                   float w, float h, float r, float g, float b, float alpha) {
        // A side matching the facing direction is the back wing: it is narrowed, tilted and moved
        // back. In previews both sides use the neutral layout, with no tilt and no offset.
        boolean behind   = !worldMode && side == (int) faceX;
        // Example at spread 0.72 while running: the back wing scales by 0.90 − 0.13 = 0.77, and
        // the front wing by 1.03 + 0.058 ≈ 1.09.
        float   backedSc = scX * (behind ? 0.90f - spread * 0.18f : 1.03f + spread * 0.08f);
        float   startRot = worldMode ? 0f : (behind ? -0.06f - spread * 0.16f : 0.04f - spread * 0.06f);
        float   backpack = worldMode ? 0f : (behind ? -side * 1.25f * zoom : side * 0.5f * zoom);
        // Aura offset slightly from the shoulder root
        float drawX = bodyX + side * 3.5f * sc + backpack;
        float drawY = bodyY + (0.5f * sc);

        // The pitch and base tilt are in radians and converted to degrees. The left side negates
        // the angle again, so the mirrored sprite turns the opposite way and both sides flap
        // together.
        float rot  = -(radDN + startRot) * RAD_TO_DEG;
        boolean isR = side < 0;
        if (isR) rot = -rot;
        // The pivot is mirrored for the flipped sprite. With PIV_AURA_X at 0.17, the pivot sits
        // 17% from the left edge for one side and 83% for the other, so both auras hinge at the
        // shoulder.
        float ox = isR ? w * (1f - PIV_AURA_X) : w * PIV_AURA_X;
        float oy = h * PIV_AURA_Y;
        batch.setColor(r, g, b, alpha);
        // Drawn with the x-flip on side -1 and the y-flip always on, as for every sprite here.
        // Scaling and rotation are about the pivot.
        batch.draw(tex, drawX - ox, drawY - oy, ox, oy, w, h, backedSc, scY, rot,
                0, 0, tex.getWidth(), tex.getHeight(), isR, true);
    }

    private static void drawWingSide(SpriteBatch batch, Texture tex, int side, float faceX,
                                   boolean worldMode, float spread, float bodyX, float bodyY,
                                   float sc, int zoom, float scX, float scY, float radDN,
                                   float w, float h, float pivotX, float pivotY,
                                   float angleBowFactor, float bodyAlpha) {
        // Same back/front layout as drawAuraSide, but the back wing is also dimmed to 94% alpha.
        boolean behind   = !worldMode && side == (int) faceX;
        float   backedSc = scX * (behind ? 0.90f - spread * 0.18f : 1.03f + spread * 0.08f);
        float   startRot = worldMode ? 0f : (behind ? -0.06f - spread * 0.16f : 0.04f - spread * 0.06f);
        float   backpack = worldMode ? 0f : (behind ? -side * 1.25f * zoom : side * 0.5f * zoom);
        float   wingAlpha = (behind ? 0.94f : 1f) * bodyAlpha;
        float   drawX    = bodyX + side * sc + backpack;
        // angleBowFactor scales only the base tilt, not the flap angle. The lower wing passes
        // 0.80.
        float   skew     = startRot * angleBowFactor;

        float rot  = -(radDN + skew) * RAD_TO_DEG;
        boolean isR = side < 0;
        if (isR) rot = -rot;
        float ox = isR ? w * (1f - pivotX) : w * pivotX;
        float oy = h * pivotY;
        batch.setColor(1f, 1f, 1f, wingAlpha);
        batch.draw(tex, drawX - ox, bodyY - oy, ox, oy, w, h, backedSc, scY, rot,
                0, 0, tex.getWidth(), tex.getHeight(), isR, true);
    }

    /**
     * Same drawing as drawWingSide, and it also writes the screen position of the wing tip into
     * outTip[0..1], which the caller must copy before the next call.
     */
    private static void drawWingSideWithTip(SpriteBatch batch, Texture tex, int side, float faceX,
                                   boolean worldMode, float spread, float bodyX, float bodyY,
                                   float sc, int zoom, float scX, float scY, float radDN,
                                   float w, float h, float pivotX, float pivotY,
                                   float angleBowFactor, float bodyAlpha, float[] outTip) {
        boolean behind   = !worldMode && side == (int) faceX;
        float   backedSc = scX * (behind ? 0.90f - spread * 0.18f : 1.03f + spread * 0.08f);
        float   startRot = worldMode ? 0f : (behind ? -0.06f - spread * 0.16f : 0.04f - spread * 0.06f);
        float   backpack = worldMode ? 0f : (behind ? -side * 1.25f * zoom : side * 0.5f * zoom);
        float   wingAlpha = (behind ? 0.94f : 1f) * bodyAlpha;
        float   drawX    = bodyX + side * sc + backpack;
        float   skew     = startRot * angleBowFactor;

        float rot  = -(radDN + skew) * RAD_TO_DEG;
        boolean isR = side < 0;
        if (isR) rot = -rot;
        float ox = isR ? w * (1f - pivotX) : w * pivotX;
        float oy = h * pivotY;
        batch.setColor(1f, 1f, 1f, wingAlpha);
        batch.draw(tex, drawX - ox, bodyY - oy, ox, oy, w, h, backedSc, scY, rot,
                0, 0, tex.getWidth(), tex.getHeight(), isR, true);

        // Wing tip point, mirrored for the right side and rotated with the sprite
        float tipOffX = (isR ? -w * 0.76f : w * 0.76f) * backedSc;
        float tipOffY = (-h * 0.56f) * scY;
        float radRot = rot / RAD_TO_DEG;
        float cosR = (float) Math.cos(radRot), sinR = (float) Math.sin(radRot);
        // Standard 2D rotation of the offset, added to the pivot position. drawX and bodyY are the
        // pivot, because the draw call subtracted ox and oy from them.
        outTip[0] = drawX + (cosR * tipOffX - sinR * tipOffY);
        outTip[1] = bodyY + (sinR * tipOffX + cosR * tipOffY);
    }

    private static void drawShard(SpriteBatch batch, float x, float y, float size, float rot,
                                  float r, float g, float b, float a) {
        // Shards are always 2.2 by 3.3 times size, centred on (x, y). When the glow texture
        // exists, each shard first gets an additive halo of radius 2.6 × size.
        if (shardTex == null) return;
        float w = size * 2.2f, h = size * 3.3f;
        if (glowDotTex != null) {
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            float gs = size * 2.6f;
            batch.setColor(r, g, b, a * 0.55f);
            batch.draw(glowDotTex, x - gs, y - gs, gs * 2f, gs * 2f);
            // Restores normal blending before the shard sprite itself is drawn, so the shard
            // covers what is beneath it instead of adding to it.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        batch.setColor(1f, 1f, 1f, a);
        batch.draw(shardTex, x - w * 0.5f, y - h * 0.5f, w * 0.5f, h * 0.5f,
                w, h, 1f, 1f, rot, 0, 0, shardTex.getWidth(), shardTex.getHeight(), false, true);
    }

    // ======================================================================
    //  SHOCKWAVE / PARTICLES
    // ======================================================================
    private static void drawShockwaves(SpriteBatch batch, WingState s, int px, int py, int zoom, float alpha) {
        // Pre-scan so that the blend mode is not switched when no ring is active.
        boolean any = false;
        for (int i = 0; i < WingState.MAX_RINGS; i++)
            if (s.rDelay[i] <= 0f && s.rLife[i] > 0f) { any = true; break; }
        if (!any) return;
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        for (int i = 0; i < WingState.MAX_RINGS; i++) {
            if (s.rDelay[i] > 0f || s.rLife[i] <= 0f) continue;
            // tRaw equals the remaining life fraction, from 1 at spawn down to 0.
            float tRaw = 1f - (1f - s.rLife[i] / s.rMaxLife[i]);
            // The ease-out 1 − tRaw³ grows fast at first. At half life tRaw is 0.5 and e is 0.875,
            // so the ring is already at 87.5% of the way to its max radii while its alpha has
            // fallen to half.
            float e = tRaw * tRaw * tRaw; e = 1f - e;
            float curRx = lerp(s.rMinRx[i], s.rMaxRx[i], e) * zoom;
            float curRy = lerp(s.rMinRy[i], s.rMaxRy[i], e) * zoom;
            // Ring centres are stored in world coordinates, so they stay where they were spawned
            // even if the character moves away.
            float cx2 = (s.rx[i] + px) * zoom, cy2 = (s.ry[i] + py) * zoom;
            if (s.rStyle[i] == 1) batch.setColor(0.86f, 0.72f, 1.00f, tRaw * 0.90f * alpha);
            else batch.setColor(0.55f, 0.96f, 1.00f, tRaw * 0.85f * alpha);
            batch.draw(ringTex, cx2 - curRx, cy2 - curRy, curRx * 2f, curRy * 2f);
        }
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static void drawParticles(SpriteBatch batch, WingState s, int tier,
                                       float diamPulse, int px, int py, int zoom, float alpha) {
        // First pass: kind 0 and kind 2 particles as additive glow dots. The second pass draws
        // kind 1 as shards, so shards end up above the dots.
        if (glowDotTex != null) {
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            for (int i = 0; i < WingState.MAX_PARTICLES; i++) {
                if (s.plife[i] <= 0 || s.pkind[i] == 1) continue;
                // Remaining life fraction, from 1 down to 0. It fades the particle's alpha and
                // shrinks its size.
                float t = s.plife[i] / s.pmaxLife[i];
                float ndx = (s.px[i] + px) * zoom, ndy = (s.py[i] + py) * zoom;
                // A dot shrinks to 45% of its size at the end of its life. The factor 2.1 widens
                // it because the glow texture fades out toward its edge.
                float sz = s.psize[i] * zoom * (0.45f + 0.55f * t) * 2.1f;
                float r, g, b, am;
                if (s.pkind[i] == 2) {
                    if (tier == 3) { r = lerp(0.68f, 1.00f, diamPulse); g = lerp(0.96f, 0.84f, diamPulse); b = lerp(1.00f, 0.72f, diamPulse); am = 0.94f; }
                    else if (tier == 2) { r = 0.66f; g = 0.68f; b = 1.00f; am = 0.90f; }
                    else { r = 0.55f; g = 0.98f; b = 1.00f; am = 0.90f; }
                } else {
                    if (tier == 3) { r = lerp(0.45f, 0.86f, diamPulse); g = lerp(0.94f, 0.78f, diamPulse); b = 1.00f; am = 0.90f; }
                    else if (tier == 2) { r = 0.46f; g = 0.82f; b = 1.00f; am = 0.88f; }
                    else { r = 0.35f; g = 0.88f; b = 1.00f; am = 0.88f; }
                }
                batch.setColor(r, g, b, t * am * alpha);
                batch.draw(glowDotTex, ndx - sz, ndy - sz, sz * 2f, sz * 2f);
            }
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
        if (shardTex != null) {
            // One shard tint per call, taken from tier and diamPulse, since every kind 1 particle
            // in a frame shares it.
            float er = (tier == 3) ? lerp(0.55f, 0.94f, diamPulse) : (tier == 2 ? 0.58f : 0.45f);
            float eg = (tier == 3) ? lerp(0.95f, 0.78f, diamPulse) : (tier == 2 ? 0.74f : 0.95f);
            float eb = (tier == 3) ? lerp(1.00f, 0.86f, diamPulse) : 1.00f;
            for (int i = 0; i < WingState.MAX_PARTICLES; i++) {
                if (s.plife[i] <= 0 || s.pkind[i] != 1) continue;
                float t = s.plife[i] / s.pmaxLife[i];
                float ndx = (s.px[i] + px) * zoom, ndy = (s.py[i] + py) * zoom;
                // The size here is in screen pixels, while drawShard's halo and shard both scale
                // from it. Each shard keeps its own spin angle.
                float sz = s.psize[i] * zoom * (0.40f + 0.60f * t);
                drawShard(batch, ndx, ndy, sz, s.prot[i], er, eg, eb, t * 0.92f * alpha);
            }
        }
    }

    /** Mostly primary oscillator with gentle harmonic detail. */
    private static float organicFlapWave(float phase) {
        // The weights 0.84 and 0.16 sum to 1, so the output stays within [-1, 1]. Flap amplitudes
        // in render therefore act as maximum angles in radians.
        return 0.84f * (float) Math.sin(phase) + 0.16f * (float) Math.sin(phase * 2f - 0.35f);
    }

    // ======================================================================
    //  LOW-LEVEL HELPERS
    // ======================================================================
    private static float lerp(float a, float b, float t) {
        // The blend factor is clamped to [0,1]. Callers can pass something like dt × 10 without
        // overshooting, and easing only reaches its target exactly once the factor reaches 1.
        if (t >= 1f) return b; if (t <= 0f) return a;
        return a + (b - a) * t;
    }

    private static Texture resolveCharTex(int spriteId) {
        // The icon may not be ready yet. The caller then gets null and skips drawing for this
        // frame, which can happen when the icon is still the loader's emptyIcon, has a width or
        // height of 1 or less, or has no GL texture.
        mImage img = LangLa_ImageLoader.reqestIconChar(spriteId);
        if (img == null || img == LangLa_ImageLoader.emptyIcon || img.width <= 1 || img.height <= 1) return null;
        Texture tex = img.getTexture();
        if (tex == null || tex.getTextureObjectHandle() == 0) return null;
        return tex;
    }

    /**
     * A texture is rebuilt when it is missing or its GL handle is 0. A failure to build leaves the
     * remaining fields as they were, so callers still check each one for null.
     */
    private static void ensureVfxTextures() {
        try {
            if (glowDotTex == null || glowDotTex.getTextureObjectHandle() == 0)
                glowDotTex = createGlowDotTexture(32);
            if (shardTex == null || shardTex.getTextureObjectHandle() == 0)
                shardTex = createIceShardTexture(24, 36);
            if (ringTex == null || ringTex.getTextureObjectHandle() == 0)
                ringTex = createRingTexture(64);
        } catch (Exception ignored) {}
    }

    /**
     * Radial glow: alpha falls off as (1 − d)² out to the edge circle. A tinted centre brightens
     * within d < 1/2.2. Pixels outside the circle stay transparent.
     */
    private static Texture createGlowDotTexture(int size) {
        Pixmap pm = new Pixmap(size, size, Pixmap.Format.RGBA8888);
        try {
            // Normalizes the distance so that d = 1 touches the texture edge. For size 32, the
            // centre is at 15.5.
            float cen = (size - 1) * 0.5f;
            for (int pyi = 0; pyi < size; pyi++)
                for (int pxi = 0; pxi < size; pxi++) {
                    float dx = (pxi - cen) / cen, dy = (pyi - cen) / cen;
                    float d = (float) Math.sqrt(dx * dx + dy * dy);
                    if (d >= 1f) continue;
                    float a = 1f - d; a *= a;
                    float core = Math.max(0f, 1f - d * 2.2f);
                    pm.setColor(Math.min(1f, 0.45f + core * 0.55f),
                                Math.min(1f, 0.90f + core * 0.10f),
                                1f, a);
                    pm.drawPixel(pxi, pyi);
                }
            // The pixel data is uploaded into the Texture first. The finally block then frees the
            // Pixmap whether or not the upload succeeded.
            Texture t = new Texture(pm);
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            return t;
        } finally { pm.dispose(); }
    }

    /** Ice shard: diamond with a dark rim and a gradient fill. */
    private static Texture createIceShardTexture(int w, int h) {
        Pixmap pm = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        try {
            // |dx| + |dy| on axes normalized by the two half-sizes gives a diamond that is taller
            // than it is wide: for 24 × 36 the half-sizes are 8.64 and 15.84.
            float cx = (w - 1) * 0.5f, cy = (h - 1) * 0.5f;
            float rx = w * 0.36f;   // half-width (across)
            float ry = h * 0.44f;   // half-height (along)
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    float dx = Math.abs(x - cx) / rx;
                    float dy = Math.abs(y - cy) / ry;
                    // Diamond distance: tips pointed, long vertical axis
                    float diam = dx + dy;
                    if (diam > 1.12f) continue;
                    // The band from 0.88 to 1.12 becomes the dark rim. Its alpha is 1 up to 0.98
                    // and then fades to 0 at 1.12.
                    if (diam > 0.88f) {
                        float rim = Math.min(1f, (1.12f - diam) / 0.14f);
                        pm.setColor(0.05f, 0.14f, 0.28f, rim);
                        pm.drawPixel(x, y);
                        continue;
                    }
                    // grad runs from -2 at the top-left to +2 at the bottom-right, so t runs from
                    // 0 to 1. The fill therefore shades from bright white-cyan to deep blue along
                    // the diagonal.
                    float grad = (x - cx) / rx + (y - cy) / ry;
                    float t = grad * 0.25f + 0.5f;
                    float r = lerp(0.95f, 0.08f, t);
                    float gv = lerp(1.00f, 0.42f, t);
                    float b = lerp(1.00f, 0.90f, t);
                    // Highlight on the upper-left facet
                    boolean vein = x < cx && y < cy && diam < 0.55f;
                    if (vein) { r = lerp(r, 1f, 0.65f); gv = lerp(gv, 1f, 0.65f); b = 1f; }
                    pm.setColor(r, gv, b, 1f); pm.drawPixel(x, y);
                }
            Texture t = new Texture(pm);
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            return t;
        } finally { pm.dispose(); }
    }

    /**
     * Thin ring: alpha peaks at normalized radius 0.82 and falls off quadratically to zero 0.16
     * away on either side. A brighter core lies within 0.06 of the peak.
     */
    private static Texture createRingTexture(int size) {
        Pixmap pm = new Pixmap(size, size, Pixmap.Format.RGBA8888);
        try {
            float cen = (size - 1) * 0.5f, ring0 = 0.82f;
            for (int pyi = 0; pyi < size; pyi++)
                for (int pxi = 0; pxi < size; pxi++) {
                    float dx = (pxi - cen) / cen, dy = (pyi - cen) / cen;
                    float d = (float) Math.sqrt(dx * dx + dy * dy);
                    float diff = Math.abs(d - ring0);
                    // Pixels outside the band stay transparent, which leaves the ring's centre
                    // empty.
                    if (diff >= 0.16f) continue;
                    float a = 1f - diff / 0.16f; a *= a;
                    float core = Math.max(0f, 1f - diff / 0.06f);
                    pm.setColor(0.55f + core * 0.45f, 0.95f + core * 0.05f, 1f, a);
                    pm.drawPixel(pxi, pyi);
                }
            Texture t = new Texture(pm);
            t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            return t;
        } finally { pm.dispose(); }
    }
}
