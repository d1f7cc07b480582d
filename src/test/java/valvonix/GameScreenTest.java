/*
 * Runs in-game checks against one shared session: the character is created once before all tests,
 * and every test reads or changes the same GameSrc, Char.gI() and vChar. Work on game objects runs
 * in a frame through TestApp.run or onGl, and results that take frames are polled with
 * TestApp.waitFor. Server-side effects are checked by counting this character's lines in the log
 * that InGame.log reads. Tests that move figures, swap blockMap or fill the bullet and effect
 * lists restore them in finally blocks, so later tests see the map as it was.
 */
package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The game screen against the stand-in: map, figures and shadows, wings, skill casts, auto-move. */
class GameScreenTest {
    /**
     * Name of the character created in enterGame; it prefixes each log line this class counts.
     */
    static String name;

    @BeforeAll
    static void enterGame() throws Exception {
        // InGame.enter makes a new account and a new character, so the log lines that carry this
        // name come only from this run.
        name = InGame.enter();
    }

    static GameSrc game() {
        return GameSrc.gI();
    }

    static Mob mob(int i) {
        // Returns the i-th Mob in vChar order, skipping other entities; get() throws
        // NoSuchElementException if there are fewer than i+1 mobs.
        return (Mob) game().vChar.stream().filter(e -> e instanceof Mob).skip(i).findFirst().get();
    }

    static Char other(String n) {
        // Returns the first character in vChar with this name, or null if there is none.
        return (Char) game().vChar.stream().filter(e -> e instanceof Char && ((Char) e).name.equals(n)).findFirst().orElse(null);
    }

    /** The stand-in's log lines about this test's character. */
    static List<String> log(String what) {
        return InGame.log(name + " " + what);
    }

    @Test
    void entersTheMapWithFiguresShadowsWingsAndSortedSkillBar() throws Exception {
        GameSrc g = game();
        Char me = Char.gI();
        assertEquals("Làng Gió", g.mapTemplate.name);
        assertEquals(2, g.blockMap.blocks.length);
        assertTrue(g.vChar.contains(me));
        assertEquals(3, g.vChar.stream().filter(e -> e instanceof Mob).count());
        assertNotNull(other("Lan"));
        // the stand-in's wings (default level 30) reach body slot 18
        assertEquals(1114, me.arrItemBody[18].id);
        assertEquals(30, me.arrItemBody[18].level);
        // the selected (main) skill first, then by required level, highest first
        assertEquals(List.of(0, 53, 41, 3, 2, 1), g.skillBar.stream().map(s -> ((Skill) s).idTemplate).collect(Collectors.toList()));
        // each painted shadow looked up its ground on this map (the key is stored on its owner)
        TestApp.waitFor("shadows painted", () -> g.vChar.stream().allMatch(e -> ((Entity) e).cachedShadowMapId == g.mapID), 5000);
    }

    @Test
    void shadowDropsToTheGroundAndCachesItOnTheOwner() throws Exception {
        GameSrc g = game();
        // The whole sequence runs inside one TestApp.run call, so no update or repaint moves the
        // mob or overwrites its cache between steps.
        TestApp.run(() -> {
            Mob owner = mob(0);
            GroundShadow shadow = owner.shadow;
            BlockMap rock = g.blockMap.blocks[0];
            rock.ensureBounds();
            // The point lies at the rock's horizontal centre, 28 pixels above its top edge, so the
            // search must drop down onto that edge.
            int x = (rock.minX + rock.maxX) / 2, y = rock.minY - 28;
            Graphics gr = AppListener.gI().g;
            XYBlockMap map = g.blockMap;
            // drawShadow draws through gr, so gr is begun here and ended in finally even if an
            // assertion fails.
            gr.begin();
            try {
                shadow.setXY(x, y);
                shadow.drawShadow(gr);
                // the nearest block edge under the point is the rock's top
                assertEquals(rock.minY, shadow.cy);
                assertEquals(x, owner.cachedShadowSrcX);
                assertEquals(y, owner.cachedShadowSrcY);
                assertEquals(rock.minY, owner.cachedShadowGroundY);
                // the same spot on the same map reads the cache: no blocks needed
                g.blockMap = null;
                shadow.setXY(x, y);
                shadow.drawShadow(gr);
                assertEquals(rock.minY, shadow.cy);
                // a spot without ground keeps its y and stores the miss
                shadow.setXY(x + 1, y);
                shadow.drawShadow(gr);
                assertEquals(y, shadow.cy);
                assertEquals(Short.MIN_VALUE, owner.cachedShadowGroundY);
                // the stored miss is not searched again, even where ground is now found
                g.blockMap = map;
                // The map is back, but the point equals the stored miss, so the cached miss is
                // used and cy stays at y.
                shadow.setXY(x + 1, y);
                shadow.drawShadow(gr);
                assertEquals(y, shadow.cy);
            } finally {
                g.blockMap = map;
                gr.end();
            }
        });
    }

    @Test
    void castSends61ForAMobOrNoTarget20ForACharacterAndNothingForAPassive() throws Exception {
        Char me = Char.gI();
        Mob target = mob(1);
        Char lan = other("Lan");
        // The logged line for a mob ends right after the id and a space, while the line for a
        // character ends with its name.
        cast(me, 0, target);
        InGame.waitLog(name + " casts skill 0 on mob " + target.idEntity + " ");
        cast(me, 0, lan);
        InGame.waitLog(name + " casts skill 0 on character " + lan.idEntity + " Lan");
        // a buff is cast without a target even while a mob is in focus
        cast(me, 1, target);
        InGame.waitLog(name + " casts skill 1 without a target");
        TestApp.run(() -> {
            // Template 3 is selected directly, bypassing the skill bar; castSkill must start no
            // cast for it.
            me.selectedSkill = new Skill(3, 1);
            game().castSkill();
            assertNull(me.skillCast);
            me.selectedSkill = me.mainSkill;
        });
        // The three casts above must each leave one line, and template 3 must leave none.
        assertEquals(3, log("casts skill").size());
    }

    /** A tap on the world point (x, y), placed on the screen by the camera of the frame it runs in. */
    static void tapWorld(int x, int y) throws Exception {
        TestApp.run(() -> {
            // World coordinates become screen coordinates by subtracting the view offsets read in
            // this same frame: world (400, 300) with view (100, 50) taps (300, 250).
            int sx = x - DataCenter.gI().viewLeft, sy = y - DataCenter.gI().viewTop;
            InGame.screen().pointerPressed(sx, sy);
            InGame.screen().pointerReleased(sx, sy);
        });
    }

    @Test
    void aTappedFarTargetStaysTheFocusAndTheCastNamesIt() throws Exception {
        GameSrc g = game();
        Char me = Char.gI();
        Mob target = mob(0);
        String cast = "casts skill 0 on mob " + target.idEntity + " ";
        int casts = log(cast).size();
        TestApp.run(() -> {
            // The free spot is 340 pixels toward the map's middle: +340 when the target is in the
            // left half, -340 otherwise, so the spot stays inside the map.
            XYEntity p = g.blockMap.findFreeEntity(target.cx + (target.cx < g.maxX / 2 ? 340 : -340), target.cy);
            me.setXY(p.cx, p.cy);
            // A negative moveX means no walk is pending; the walk test below waits on the same
            // condition to detect a finished walk.
            me.moveX = me.moveY = -1;
            me.focus = null;
        });
        tapWorld(target.getBoundX() + target.getBoundWidth() / 2, target.getBoundY() + target.getBoundHeight() / 2);
        Thread.sleep(300);
        assertSame(target, me.focus);
        // After the tap the player is still at least 300 pixels away, so the focus was set without
        // the player first walking up to the target.
        assertTrue(Math.abs(target.cx - me.cx) >= 300);
        TestApp.run(() -> {
            me.selectedSkill = me.mainSkill;
            g.castSkill();
        });
        // The count taken before the tap means only the line from this cast satisfies the wait.
        TestApp.waitFor("cast sent", () -> log(cast).size() == casts + 1, 10000);
    }

    @Test
    void aWalkIntoABlockEndsAtItsEdge() throws Exception {
        GameSrc g = game();
        Char me = Char.gI();
        BlockMap rock = g.blockMap.blocks[0];
        rock.ensureBounds();
        int y = (rock.minY + rock.maxY) / 2;
        TestApp.waitFor("no cast running", () -> me.skillCast == null, 5000);
        TestApp.run(() -> {
            // The player starts 60 pixels left of the rock, at its vertical middle, and the tap
            // aims at the rock's centre, inside the blocked area.
            me.setXY(rock.minX - 60, y);
            me.moveX = me.moveY = -1;
        });
        tapWorld((rock.minX + rock.maxX) / 2, y);
        TestApp.waitFor("walk ends", () -> me.moveX < 0, 5000);
        assertEquals(0, me.status);
        // The walk must end at a status of 0, on an unblocked cell, no further than 10 pixels
        // short of the rock's left edge.
        assertTrue(me.cx > rock.minX - 10 && !g.blockMap.isBlocked(me.cx, me.cy), me.cx + "," + me.cy);
    }

    @Test
    void anEffectAddedInAFrameIsPaintedFromItsFirstFrame() throws Exception {
        GameSrc g = game();
        TestApp.run(() -> {
            Mob target = mob(0);
            // The extra caster is added to vChar so that g.update advances its cast; it is removed
            // in finally.
            Char caster = new Char(7);
            caster.setXY(target.cx + 100, target.cy);
            caster.skillCast = new LangLa_SkillCast(new Skill(0, 1), 1, caster, target);
            g.vChar.add(caster);
            g.effects.clear();
            try {
                // The loop runs up to 10 updates until the first effect appears. A frame of 0
                // shows that the effect was not advanced in the update that added it.
                for (int i = 0; i < 10 && g.effects.isEmpty(); i++) {
                    g.update();
                }
                assertEquals(0, ((LangLa_EffectAnim) g.effects.get(0)).frame);
            } finally {
                g.vChar.remove(caster);
                g.effects.clear();
            }
        });
    }

    /** Selects the skill, focuses the target and casts, as the keys do; waits for the cast to end. */
    static void cast(Char me, int skill, Entity target) throws Exception {
        TestApp.waitFor("no cast running", () -> me.skillCast == null, 5000);
        TestApp.run(() -> {
            // get() throws if the skill bar holds no skill with this template id.
            me.selectedSkill = (Skill) game().skillBar.stream().filter(s -> ((Skill) s).idTemplate == skill).findFirst().get();
            me.focus = target;
            game().castSkill();
            assertNotNull(me.skillCast);
        });
        TestApp.waitFor("cast ends", () -> me.skillCast == null, 5000);
        // The main skill is restored so that later casts and tests start from it.
        TestApp.run(() -> me.selectedSkill = me.mainSkill);
    }

    @Test
    void castKeepsEffectsAndBulletsUnderTheirLimits() throws Exception {
        GameSrc g = game();
        TestApp.run(() -> {
            Mob target = mob(0);
            Char caster = new Char(7);
            caster.setXY(target.cx + 100, target.cy);
            caster.focus = target;
            try {
                // skill 2 with a focus: its second timeline fires a ring bullet (type 5), which
                // brings 8 more while the list stays within 88
                fill(g.bullets, 79);
                runFrames(new LangLa_SkillCast(new Skill(2, 1), 1, caster, target), 2);
                assertEquals(88, g.bullets.size());
                // at 80 bullets none is added, and the cast adds no hit effect in its place
                fill(g.bullets, 80);
                g.effects.clear();
                runFrames(new LangLa_SkillCast(new Skill(2, 1), 1, caster, target), 4);
                assertEquals(80, g.bullets.size());
                assertTrue(g.effects.isEmpty());
                // at 80 effects the frame effect of skill 0 is left out
                fill(g.effects, 80);
                // This block starts with 80 effects, so the frame effect of skill 0 must not be
                // added.
                runFrames(new LangLa_SkillCast(new Skill(0, 1), 1, caster, target), 2);
                assertEquals(80, g.effects.size());
            } finally {
                g.bullets.clear();
                g.effects.clear();
            }
        });
    }

    /**
     * Clears v, then adds n items of the kind the list holds: bullets if v is the game's bullet
     * list, effect animations otherwise.
     */
    static void fill(java.util.Vector v, int n) {
        v.clear();
        for (int i = 0; i < n; i++) {
            v.add(v == game().bullets ? new LangLa_Bullet(1, 0, 0, new LangLa_PointTarget(0, 0), 0, 0) : new LangLa_EffectAnim(1, 0, 0));
        }
    }

    /**
     * Advances the cast directly, one step per frame, without a game update, so only the cast's
     * own additions change the lists.
     */
    static void runFrames(LangLa_SkillCast cast, int frames) {
        for (int i = 0; i < frames; i++) {
            cast.advance();
        }
    }

    @Test
    void bulletFliesToItsTargetAndHitsIt() throws Exception {
        GameSrc g = game();
        TestApp.run(() -> {
            Mob target = mob(0);
            Char caster = new Char(7);
            caster.setXY(target.cx + 150, target.cy + 40);
            try {
                g.bullets.clear();
                g.effects.clear();
                // without a focus skill 2 uses its first timeline: one bullet at frame 1
                runFrames(new LangLa_SkillCast(new Skill(2, 1), 1, caster, target), 2);
                assertEquals(1, g.bullets.size());
                LangLa_Bullet b = (LangLa_Bullet) g.bullets.get(0);
                // The bullet gets up to 100 updates to finish; the assertions below require it to
                // end exactly on the target's anchor.
                for (int i = 0; i < 100 && !b.done; i++) {
                    b.update();
                }
                assertTrue(b.done);
                assertEquals(target.anchorX(), b.x);
                assertEquals(target.anchorY(), b.y);
                LangLa_EffectAnim hit = (LangLa_EffectAnim) g.effects.lastElement();
                // When the bullet hits, the last effect added is effect id 2 at the target's cx.
                assertEquals(2, hit.id);
                assertEquals(target.cx, hit.x);
            } finally {
                g.bullets.clear();
                g.effects.clear();
            }
        });
    }

    @Test
    void hitMobTurnsToTheCasterAndIsPushedAway() throws Exception {
        TestApp.run(() -> {
            Mob target = mob(2);
            int x = target.cx, y = target.cy;
            try {
                // side -1 puts the caster at (x-60, y-10), up and to the left; side 1 puts it at
                // (x+60, y+10), down and to the right.
                for (int side = -1; side <= 1; side += 2) {
                    // Position and status are reset before each side, so the second round starts
                    // from the same state as the first.
                    target.setXY(x, y);
                    target.status = 0;
                    Char caster = new Char(7);
                    caster.setXY(x + side * 60, y + side * 10);
                    runFrames(new LangLa_SkillCast(new Skill(0, 1), 1, caster, target), 4);
                    // For side -1 the mob faces direction 3 and gets knockX 2 and knockY 1, a push
                    // to the right and down, away from the caster.
                    assertEquals(side < 0 ? 3 : 2, target.direction);
                    assertEquals(-side * 2, target.knockX);
                    assertEquals(-side, target.knockY);
                    assertEquals(4, target.status);
                    for (int i = 0; i < 4; i++) {
                        target.update();
                    }
                    // Four updates at knockX 2 and knockY 1 move the mob 8 and 4 pixels: with side
                    // -1 it ends at (x+8, y+4).
                    assertEquals(x - side * 8, target.cx);
                    assertEquals(y - side * 4, target.cy);
                }
            } finally {
                target.setXY(x, y);
                game().effects.clear();
            }
        });
    }

    @Test
    void wingTierFollowsTheItemLevel() throws Exception {
        Char me = Char.gI();
        TestApp.run(() -> {
            Graphics g = AppListener.gI().g;
            SpriteBatch own = g.batch;
            int[] shards = new int[1];
            // This batch counts draws that use the renderer's private shardTex, which is read by
            // reflection, and still passes each draw on, so rendering is unchanged.
            SpriteBatch counting = new SpriteBatch() {
                @Override
                public void draw(Texture t, float x, float y, float ox, float oy, float w, float h, float sx, float sy, float rot,
                        int srcX, int srcY, int srcW, int srcH, boolean flipX, boolean flipY) {
                    if (t == TestApp.field(HanBangWingRenderer.class, "shardTex")) {
                        shards[0]++;
                    }
                    super.draw(t, x, y, ox, oy, w, h, sx, sy, rot, srcX, srcY, srcW, srcH, flipX, flipY);
                }
            };
            Item wing = me.arrItemBody[18];
            int level = wing.level;
            g.batch = counting;
            g.begin();
            try {
                // tier 0 below level 10: 4 loose shards; tier 1: 6; tier 2 and 3: 8 and 10 orbiting
                int[][] levelShards = {{9, 4}, {10, 6}, {20, 8}, {30, 10}};
                for (int[] ls : levelShards) {
                    wing.level = ls[0];
                    // The wing state is cleared so that each level is rendered from no prior
                    // state.
                    me.hanBangWingState = null;
                    shards[0] = 0;
                    HanBangWingRenderer.render(me, g, me.cx, me.cy, 0, false);
                    assertEquals(ls[1], shards[0], "level " + ls[0]);
                }
            } finally {
                g.end();
                g.batch = own;
                counting.dispose();
                wing.level = level;
            }
        });
    }

    @Test
    void bagSlotsDrawEquipmentIconsByKindAndLevel() throws Exception {
        GameSrc g = game();
        Hashtable icons = TestApp.field(LangLa_ImageLoader.class, "icons");
        TestApp.run(() -> {
            // The icon cache is cleared first, so any key found afterward was loaded while the bag
            // was open.
            icons.clear();
            g.openDialog(new LangLa_BagPanel(g, null));
        });
        try {
            // Kiếm gỗ (row 0, create, kind 1) and Áo vải (row 1, kind 2) at level 0
            TestApp.waitFor("equipment icons", () -> icons.containsKey(Integer.valueOf(DataCenter.gI().itemIcons[0].levels[0][0]))
                    && icons.containsKey(Integer.valueOf(DataCenter.gI().itemIcons[1].levels[0][6])), 5000);
            // potions keep their template icon
            assertTrue(icons.containsKey(Integer.valueOf(305)));
        } finally {
            // The bag dialog is closed even if the wait fails, so later tests start with no dialog
            // open.
            TestApp.run(() -> g.topDialog.close());
        }
    }

    @Test
    void autoMoveWalksOnTheMapAndChangesMapThroughTheServer() throws Exception {
        GameSrc g = game();
        Char me = Char.gI();
        int map = g.mapID;
        // on this map the player walks there; the server is not asked
        int tx = me.cx - 60, ty = me.cy + 40;
        TestApp.run(() -> g.autoMove = new LangLa_AutoMove(map, tx, ty));
        TestApp.waitFor("walk ends", () -> g.autoMove == null, 10000);
        assertEquals(tx, me.cx);
        assertEquals(ty, me.cy);
        assertTrue(log("goes to").isEmpty());
        // another map goes through the server, once, and ends where it puts the player
        TestApp.run(() -> g.autoMove = new LangLa_AutoMove(map + 1, 500, 500));
        TestApp.waitFor("map change", () -> g.mapID == map + 1 && g.autoMove == null, 10000);
        List<String> moves = log("goes to");
        // Exactly one "goes to" line means the map change asked the server once, and the earlier
        // walk asked it never.
        assertEquals(1, moves.size());
        assertTrue(moves.get(0).endsWith(name + " goes to map " + (map + 1) + " at 500,500"), moves.get(0));
        assertEquals(500, me.cx);
        assertEquals(500, me.cy);
        // an NPC's place is the server's: NPC 3 stands on map 0
        TestApp.run(() -> g.goTo(3));
        TestApp.waitFor("at the NPC", () -> g.mapID == 0 && g.autoMove == null, 10000);
        moves = log("goes to");
        assertEquals(2, moves.size());
        // The second line names map 0 and the position the player ended at, so the NPC's place is
        // the one the server chose.
        assertTrue(moves.get(1).endsWith(name + " goes to map 0 at " + me.cx + "," + me.cy), moves.get(1));
    }
}
