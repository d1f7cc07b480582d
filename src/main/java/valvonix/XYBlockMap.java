/*
 * Answers spatial questions about a set of BlockMap shapes: whether an integer point lies inside
 * any of them, which unblocked point is nearest to a requested spot, and where a vertical ray from
 * a point first meets a shape's edge. isBlocked is the basic test, and findFreeEntity calls it
 * many times. findGroundBelow instead treats each shape's point list as a chain of edges and
 * also checks the extra shapes held by GameSrc. All three read the shared blocks array, and a null
 * array counts as an empty map.
 */
package valvonix;

import java.util.Vector;

public class XYBlockMap {
	public BlockMap blocks[];
	
	public XYBlockMap( BlockMap blocks[] ){
		this.blocks = blocks;
	}
	
	/**
	 * Returns true at the first block that contains the point, so the order of blocks does not
	 * change the result; a null array gives false.
	 */
	public boolean isBlocked( int cx , int cy ){
		if( blocks != null ){
            for( int i=0;i<blocks.length;i++){
                if( blocks[i].containsPoint( (int)cx,(int) cy ) ){
                    return true;
                }
            }
		}
		return false;
	}
	
	/**
	 * Searches outward at distances 1 to 999 and tests eight points at each distance in a fixed
	 * order: right, down, left, up, then the four diagonals. The first unblocked point wins, so a
	 * straight step beats a diagonal at the same distance. For example, if (10,10) and (11,10) are
	 * blocked but (10,11) is free, the result is (10,11). Points off these eight directions are
	 * never tested.
	 */
	public XYEntity findFreeEntity( int cx , int cy ){
    	XYEntity entity = null;

        if( !this.isBlocked(  cx,  cy) ){
            entity = XYEntity.create(  cx,  cy);
        }else{
        	for    (int i=1;i<1000;i++){


        		if( !this.isBlocked(   cx+i,  cy) ){
        			entity =  XYEntity.create(   cx+i,  cy);
        			break;
        		}


        		if( !this.isBlocked(   cx,  cy+i) ){
        			entity =  XYEntity.create(   cx,  cy+i);
        			break;
        		}


        		if( !this.isBlocked(   cx-i,  cy) ){
        			entity =  XYEntity.create(   cx-i,  cy);
        			break;
        		}

        		
        		if( !this.isBlocked(   cx,  cy-i) ){
        			entity =  XYEntity.create(   cx,  cy-i);
        			break;
        		}
        		

        		if( !this.isBlocked(   cx+i,  cy+i) ){
        			entity =  XYEntity.create(   cx+i,  cy+i);
        			break;
        		}
        		
        		
        		if( !this.isBlocked(   cx-i,  cy+i) ){
        			entity =  XYEntity.create(   cx-i,  cy+i);
        			break;
        		}

        		
        		if( !this.isBlocked(   cx+i,  cy-i) ){
        			entity =  XYEntity.create(   cx+i,  cy-i);
        			break;
        		}

        		
        		if( !this.isBlocked(   cx-i,  cy-i) ){
        			entity =  XYEntity.create(   cx-i,  cy-i);
        			break;
        		}
        		
        	}
        }

        // If every probe is blocked, the original point is returned even though it is blocked, so
        // the result is never null.
        if( entity == null ) entity = XYEntity.create(  cx,  cy);
        return entity;
    }
    
    /**
     * Casts a vertical segment from (sx,sy) to (sx,maxY+10) and returns the edge crossing closest
     * to sy in y. Any exception is swallowed and gives null.
     */
    public XYEntity findGroundBelow( int sx, int sy ) {
        try {
            BlockMap arr,block;
            XYEntity nearestPoint = null;

            XYEntity A = XYEntity.create(sx, sy);
            int SCREEN_HEIGHT = GameSrc.gI().maxY + 10;
            // minY and maxY order the two ends, so the box test below also works when sy lies
            // below the segment's end point.
            int minY = (sy < SCREEN_HEIGHT) ? sy :SCREEN_HEIGHT;
            int maxY = (sy > SCREEN_HEIGHT) ? sy :SCREEN_HEIGHT;
            XYEntity B = XYEntity.create(sx, SCREEN_HEIGHT);

            int nearestY = Integer.MAX_VALUE;
            
            if(blocks != null){
                for(int m=0;m<blocks.length;m++){
                    block = blocks[m];
                    // A shape with fewer than two points has no edge to intersect.
                    if(block == null || 
                            block.arrayXY == null ||
                            block.arrayXY.length < 2) continue;

                    // Called before the shape's minX, maxX, minY and maxY fields are read by the
                    // box test below.
                    block.ensureBounds();

                    // Bỏ qua đoạn không chạm tung độ hoặc hoàn toàn mất dưới màn hình
                    if (sx < block.minX || sx > block.maxX) continue;
                    if (block.maxY < minY || block.minY > maxY) continue;

                    arr = block;

                    // Only consecutive points are joined; the last point is not linked back to the
                    // first.
                    for (int i = 0; i < arr.arrayXY.length - 1; i++) {
                        XYEntity C = arr.arrayXY[i];
                        XYEntity D = arr.arrayXY[i + 1];

                        // Bỏ qua cạnh dọc (song song trục Y)
                        if (C.cx == D.cx) continue;

                        // Nếu tia dọc x=sx nằm ngoài đoạn CD thì bỏ
                        if (
                            (sx < C.cx && sx < D.cx) ||
                            (sx > C.cx && sx > D.cx)
                        ) continue;
                        XYEntity P = Utlis.lineIntersection(A, B, C, D);
                        if (P == null) continue;

                        // Chọn giao điểm gần nhất theo trục Y
                        int diffY = Utlis.positive(P.cy - A.cy);
                        // The strict less-than keeps the first edge found when two hits are
                        // equally close. With sy=100 and hits at y=140 and then y=120, diffY goes
                        // 40 and then 20, so (sx,120) is returned.
                        if (nearestPoint == null || diffY < nearestY) {
                            nearestPoint = P;
                            nearestY = diffY;
                        }
                    }
                }
            }

            // The extra shapes feed the same nearestPoint and nearestY, so the result is the
            // closest hit across both sets.
            Vector extraBlocks = GameSrc.gI().extraBlocks;
            if(extraBlocks != null){
                for(int m=0;m<extraBlocks.size();m++){
                    block = (BlockMap)extraBlocks.get(m);
                    if(block == null || 
                            block.arrayXY == null ||
                            block.arrayXY.length < 2) continue;

                    block.ensureBounds();

                    // Bỏ qua đoạn không chạm tung độ hoặc hoàn toàn mất dưới màn hình
                    if (sx < block.minX || sx > block.maxX) continue;
                    if (block.maxY < minY || block.minY > maxY) continue;

                    for (int i = 0; i < block.arrayXY.length - 1; i++) {
                        XYEntity C = block.arrayXY[i];
                        XYEntity D = block.arrayXY[i + 1];

                        // Bỏ qua cạnh dọc (song song trục Y)
                        if (C.cx == D.cx) continue;

                        // Nếu tia dọc x=sx nằm ngoài đoạn CD thì bỏ
                        if (
                            (sx < C.cx && sx < D.cx) ||
                            (sx > C.cx && sx > D.cx)
                        ) continue;
                        XYEntity P = Utlis.lineIntersection(A, B, C, D);
                        if (P == null) continue;

                        // Chọn giao điểm gần nhất theo trục Y
                        int diffY = Utlis.positive(P.cy - A.cy);
                        if (nearestPoint == null || diffY < nearestY) {
                            nearestPoint = P;
                            nearestY = diffY;
                        }
                    }
                }
            }
           
            // Still null when no edge was crossed.
            return nearestPoint;
        } catch (Exception e) {
        }
        return null;
    }


}
