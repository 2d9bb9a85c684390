/*
 * Stores values in a sparse three-dimensional grid as nested hash maps keyed by x, then y, then z,
 * and tracks the range of every coordinate ever set.
 */
package it.beltevo.jupiter.tools;

import java.util.HashMap;

public class CubeMap<T> {

    private class Row extends HashMap<Integer, T> {
    }

    private class Col extends HashMap<Integer, Row> {
    }

    private HashMap<Integer, Col> data = new HashMap<Integer, Col>();
    /**
     * The bounds start inverted, so a minimum greater than its maximum marks a map that was never
     * set or has been cleared.
     */
    private int minX = Integer.MAX_VALUE,  maxX = Integer.MIN_VALUE,  minY = Integer.MAX_VALUE,  maxY = Integer.MIN_VALUE,  minZ = Integer.MAX_VALUE,  maxZ = Integer.MIN_VALUE;

    public int getMinX() {
        return minX;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getMinZ() {
        return minZ;
    }

    public int getMaxZ() {
        return maxZ;
    }

    /**
     * Returns null for an empty cell, so a stored null looks the same as no entry.
     */
    public T get(int x, int y, int z) {
        Col col = data.get(x);
        if (col != null) {
            Row row = col.get(y);
            if (row != null) {
                return row.get(z);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Bounds only grow: setting (2, -1, 5) then (0, 3, 5) gives x 0 to 2, y -1 to 3 and z 5 to 5.
     * Overwriting a cell or storing null never shrinks them.
     */
    public void set(T value, int x, int y, int z) {

        minX = Math.min(x, getMinX());
        maxX = Math.max(x, getMaxX());

        minY = Math.min(y, getMinY());
        maxY = Math.max(y, getMaxY());

        minZ = Math.min(z, getMinZ());
        maxZ = Math.max(z, getMaxZ());

        Col col = data.get(x);
        if (col == null) {
            data.put(x, col = new Col());
        }

        Row row = col.get(y);
        if (row == null) {
            col.put(y, row = new Row());
        }

        row.put(z, value);
    }

    public void clear() {
        minX = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;
        minZ = Integer.MAX_VALUE;
        maxZ = Integer.MIN_VALUE;

        data.clear();
    }
}
