/*
 * A fixed point used as a bullet target when there is no entity to follow.
 */
package valvonix;

public class LangLa_PointTarget extends Entity {

    public LangLa_PointTarget(int x, int y) {
        this.setXY(x, y);
    }
}
