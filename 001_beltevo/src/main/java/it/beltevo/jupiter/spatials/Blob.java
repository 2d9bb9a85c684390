/*
 * Stores unit cubes on an integer grid, each cube kept as six quad faces built from shared corner
 * vectors. Cubes are grouped first by height in Levels and then by their (x, z) cell in a Level,
 * so a lookup goes height first, then cell.
 */
package it.beltevo.jupiter.spatials;

import com.jme.math.Vector3f;

import java.awt.Point;
import java.util.HashMap;

public class Blob {

    public static Blob newInstance() {
        return new Blob();
    }
    
    /**
     * Holds the four corners in order around the face's edge, so each consecutive pair of corners
     * shares an edge.
     */
    static class QuadFace {

        Vector3f corner1;
        Vector3f corner2;
        Vector3f corner3;
        Vector3f corner4;

        QuadFace(Vector3f corner1, Vector3f corner2, Vector3f corner3, Vector3f corner4) {
            this.corner1 = corner1;
            this.corner2 = corner2;
            this.corner3 = corner3;
            this.corner4 = corner4;
        }
    }
    
    static class FaceBox {

        QuadFace n; // North
        QuadFace s; // South
        QuadFace e; // East
        QuadFace w; // West
        QuadFace f; // Front
        QuadFace b; // Back
    }
    
    /**
     * Keyed by Point(x, z), so the Point's y field carries the grid z coordinate.
     */
    static class Level extends HashMap<Point, FaceBox> {
        
    }
    
    static class Levels extends HashMap<Integer, Level> {
        
    }

    private final Levels levels = new Levels();

    protected Blob() {
    }
    
    /**
     * Builds the cube spanning x to x+1, height to height+1 and z-1 to z; for create(0, 2, 3), v0
     * is (2, 0, 3) and v5 is (3, 1, 2). Each corner object is shared by the three faces that meet
     * there, and a second call for the same cell replaces the earlier box.
     */
    public void create(int height, int x, int z) {
        Vector3f corner = new Vector3f(x + 0.5f, height, z - 0.5f);        
        
        Vector3f v0 = new Vector3f(x,   height, z     );
        Vector3f v1 = v0.add(1, 0, 0);
        Vector3f v2 = v1.add(0, 1, 0);
        Vector3f v3 = v0.add(0, 1, 0);
        Vector3f v4 = v3.add(0, 0, -1);
        Vector3f v5 = v4.add(1, 0, 0);
        Vector3f v6 = v5.add(0, -1, 0);
        Vector3f v7 = v6.add(-1, 0, 0);

        QuadFace front = new QuadFace(v0, v1, v2, v3);
        QuadFace back  = new QuadFace(v4, v5, v6, v7);
        QuadFace east  = new QuadFace(v1, v2, v5, v6);
        QuadFace west  = new QuadFace(v0, v3, v4, v7);
        // North and south here are the top face at height+1 and the bottom face at height.
        QuadFace north = new QuadFace(v3, v2, v5, v4);
        QuadFace south = new QuadFace(v0, v1, v6, v7);

        FaceBox box = new FaceBox();
        box.f = front;
        box.b = back;
        box.n = north;
        box.s = south;
        box.e = east;
        box.w = west;

        
        // A Level is created the first time its height is used.
        Level level = levels.get(height);
        
        if (level == null) {
            levels.put(height, level = new Level());
        }
        
        level.put(new Point(x, z), box);
    }
    
    public void extend(int x, int z) {

        // Adjacent points
        Point p0 = new Point(x, z - 1);
        Point p1 = new Point(x, z + 1);
        Point p2 = new Point(x + 1, z);
        Point p3 = new Point(x - 1, z);
        
    }     
    
}
