/*
 * Holds a polygon as an ordered list of vertices and tests segments and points against its edges,
 * where edge i joins vertex i to vertex i+1. ensureBounds works out the bounding box and the
 * closed flag once and caches them. containsPoint uses the box as a quick reject only for closed
 * shapes, then runs the edge-side test.
 */
package valvonix;

import java.util.Vector;

public class BlockMap
{
    public XYEntity[] arrayXY; // 多边形顶点数组（非闭合也可）
    public short minX, minY, maxX, maxY;
    private boolean boundsReady = false;
    private boolean closedPolygon = false;

    /**
     * Null vertices are left out of the box; if vertex 0 is null nothing is cached and the work
     * repeats on the next call. Closed means at least four vertices with the last equal to the
     * first, e.g. a triangle stored as A,B,C,A.
     */
    public void ensureBounds()
    {
        if (boundsReady || arrayXY == null || arrayXY.length == 0) return;
        XYEntity p0 = arrayXY[0];
        if (p0 == null) return;
        short mnx = p0.cx, mxx = p0.cx, mny = p0.cy, mxy = p0.cy;
        for (int i = 1; i < arrayXY.length; i++)
        {
            XYEntity p = arrayXY[i];
            if (p == null) continue;
            if (p.cx < mnx) mnx = p.cx;
            if (p.cx > mxx) mxx = p.cx;
            if (p.cy < mny) mny = p.cy;
            if (p.cy > mxy) mxy = p.cy;
        }
        minX = mnx;
        maxX = mxx;
        minY = mny;
        maxY = mxy;
        XYEntity last = arrayXY[arrayXY.length - 1];
        closedPolygon = arrayXY.length >= 4 && last != null && p0.cx == last.cx && p0.cy == last.cy;
        boundsReady = true;
    }

    /**
     * Copies each vertex into a new XYEntity (a null vertex stays null) but not boundsReady or
     * closedPolygon, so the copy works them out again on first use.
     */
    public BlockMap copy()
    {
        BlockMap dst = new BlockMap();
        dst.minX = minX;
        dst.minY = minY;
        dst.maxX = maxX;
        dst.maxY = maxY;

        dst.arrayXY = new XYEntity[arrayXY.length];

        for (int i=0;i<arrayXY.length;i++)
        {
            if (arrayXY[i] == null) continue;
            dst.arrayXY[i] = new XYEntity();
            dst.arrayXY[i].setXY( ((XYEntity)arrayXY[i]).cx, ((XYEntity)arrayXY[i]).cy );
        }

        return dst;

    }

    // 区域中的所有交点, IO进去的是线段, 相对于地图而言的
    public Vector intersectAll(XYEntity ei, XYEntity eo)
    {
        Vector rets = new Vector();
        XYEntity inter =null;
        // Hits are collected in edge order from the n-1 edges; the Vector is empty when nothing
        // crosses.
        for (int i = 0;i<arrayXY.length -1;i++)
        {
            inter = Utlis.segmentIntersection(ei, eo, arrayXY[i], arrayXY[i + 1]);
            if (inter != null)
                rets.add(inter);
        }

        return rets;
    }

    public XYEntity firstIntersection(XYEntity ei, XYEntity eo)
    {
        XYEntity inter = null;
        // Returns the hit on the lowest-numbered edge, which need not be the hit nearest ei.
        for (int i = 0;i<arrayXY.length -1;i++)
        {
            inter = Utlis.segmentIntersection(ei, eo, arrayXY[i], arrayXY[i + 1]);
            if (inter != null)
                return inter;
        }
        return null;
    }

    /** 整数坐标：在多边形内部（含边界）返回 true */
    public boolean containsPoint(int x, int y)
    {
        if (arrayXY == null) return false;
        ensureBounds();
        if (closedPolygon)
        {
            if (x < minX || x > maxX || y < minY || y > maxY) return false;
        }
        return isInsidePolygon(x, y, arrayXY);
    }

    /**
     * 从 arrayXY[0] 起按相邻顶点形成 n-1 条有向边；判定：每条边与该点的叉积
     * {@code cross = dx*(y2-y) - dy*(x2-x)} 均须 ≤ 0。
     * 已闭合多边形要求末尾与首点重合。
     */
    private static boolean isInsidePolygon(int x, int y, XYEntity[] arrayXY)
    {
        for (int i = 0; i < arrayXY.length - 1; i++)
        {
            XYEntity p1 = arrayXY[i];
            XYEntity p2 = arrayXY[i + 1];
            if (p1 == null || p2 == null) return false;
            int dx = p2.cx - p1.cx;
            int dy = p2.cy - p1.cy;
            // The point passes only if it lies on the non-positive side of every edge, e.g. edge
            // (0,0)->(10,0) and point (5,5) give cross = 10*(0-5) - 0 = -50 and pass, while (5,-5)
            // gives 50 and fails.
            int cross = dx * (p2.cy - y) - dy * (p2.cx - x);
            if (cross > 0) return false;
        }
        return true;
    }

    @Override
    public Object clone()
    {
        return this.copy();
    }
}
