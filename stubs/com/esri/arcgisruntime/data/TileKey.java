/* Stand-in for ArcGIS Runtime's TileKey: level, column and row of one tile. */
package com.esri.arcgisruntime.data;

public class TileKey {
    private final int level, column, row;

    public TileKey(int level, int column, int row) {
        this.level = level;
        this.column = column;
        this.row = row;
    }

    public int getLevel() {
        return level;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }
}
