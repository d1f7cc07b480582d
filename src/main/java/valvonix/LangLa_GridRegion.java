/*
 * A grid: a list whose rows hold r cells each (square cells of rowHeight pixels). For a vertical
 * grid cell (row, col) has index row * r + col; a horizontal grid runs itemCount cells along x,
 * so cell (along, across) has index across * itemCount + along.
 */
package valvonix;

public class LangLa_GridRegion extends LangLa_ScrollRegion {
    /** Cells per row (columns). */
    public int columns;

    public LangLa_GridRegion(byte direction, int x, int y, int width, int height, int cellSize, int rows, int columns) {
        super(direction, x, y, width, height, cellSize, rows);
        this.columns = columns;
    }

    @Override
    public int indexAt(int x, int y) {
        int row = super.indexAt(x, y);
        int across = this.direction == 0 ? y - this.cy : x - this.cx;
        if (row < 0 || across < 0 || across / this.rowHeight >= this.columns) {
            return -1;
        }
        int col = across / this.rowHeight;
        return this.direction == 0 ? col * this.itemCount + row : row * this.columns + col;
    }
}
