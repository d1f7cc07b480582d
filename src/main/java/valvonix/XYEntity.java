/*
 * A plain point of the world: polygon vertices of BlockMap, intersection results and ground
 * positions found by Char.findGround.
 */
package valvonix;

public class XYEntity extends Entity {

    public XYEntity() {
    }

    public XYEntity(int x, int y) {
        this.setXY(x, y);
    }

    public static XYEntity create(int x, int y) {
        return new XYEntity(x, y);
    }
}
