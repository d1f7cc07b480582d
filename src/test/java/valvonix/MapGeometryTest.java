/*
 * Checks the map collision helpers on hand-built blocks: block() turns coordinate pairs into a
 * BlockMap polyline, and XYBlockMap is asked for a free spot near a point and for the nearest
 * ground edge below one. The ground lookup also reads the extra blocks and maxY held on the
 * GameSrc singleton, so the second test sets both and empties extraBlocks again at its end.
 */
package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Map blocks: the free-spot search and the ground lookup below a point. */
class MapGeometryTest {

    /**
     * Pairs consecutive ints into points; an odd count drops its last value, since five ints give
     * 5 / 2 = 2 points.
     */
    static BlockMap block(int... xy) {
        BlockMap b = new BlockMap();
        b.arrayXY = new XYEntity[xy.length / 2];
        for (int i = 0; i < b.arrayXY.length; i++) {
            b.arrayXY[i] = XYEntity.create(xy[2 * i], xy[2 * i + 1]);
        }
        return b;
    }

    @Test
    void freeSpotSearchStepsRightOutOfTheBlock() {
        // Five points close the outline, the last repeating the first, so the square spans 0 to 10
        // on both axes.
        XYBlockMap map = new XYBlockMap(new BlockMap[] {block(0, 0, 10, 0, 10, 10, 0, 10, 0, 0)});
        // inside the closed square and on its edge is blocked
        XYEntity free = map.findFreeEntity(5, 5);
        // From (5, 5) the search keeps y and lands on x 11, one step past the right edge at 10.
        assertEquals(11, free.cx);
        assertEquals(5, free.cy);
        // A point outside every block comes back unchanged.
        XYEntity same = map.findFreeEntity(30, 30);
        assertEquals(30, same.cx);
        assertEquals(30, same.cy);
        // A map built with null blocks reports no point as blocked.
        assertFalse(new XYBlockMap(null).isBlocked(5, 5));
    }

    @Test
    void wallLookupTakesNearestEdgeBelowAcrossExtraBlocks() {
        GameSrc gs = GameSrc.gI();
        gs.maxY = 300;
        gs.extraBlocks.removeAllElements();
        // Two horizontal edges across x 0 to 100; from y 100 the one at 150 is nearer than the one
        // at 200.
        XYBlockMap map = new XYBlockMap(new BlockMap[] {block(0, 200, 100, 200), block(0, 150, 100, 150)});
        XYEntity hit = map.findGroundBelow(50, 100);
        assertEquals(150, hit.cy);
        // An extra block at 120 is nearer than both map edges, so it wins.
        gs.extraBlocks.addElement(block(0, 120, 100, 120));
        assertEquals(120, map.findGroundBelow(50, 100).cy);
        gs.extraBlocks.removeAllElements();
        // x 500 lies outside every edge's span, so no ground is found.
        assertNull(map.findGroundBelow(500, 100));
    }
}
