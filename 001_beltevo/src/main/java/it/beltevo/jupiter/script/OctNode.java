/*
 * Stores spatials in a lazily built octree of cubes. add files each spatial, by its world bound,
 * in the deepest node reached that wholly contains it. Queries visit only nodes whose cube meets
 * the volume or point and return everything stored there, so results are candidates rather than
 * exact hits. remove recomputes the world bound and finds a spatial only if that bound still leads
 * to the node that add chose.
 */
package it.beltevo.jupiter.script;

import com.jme.bounding.BoundingBox;
import com.jme.bounding.BoundingVolume;
import com.jme.math.Vector3f;
import com.jme.scene.Spatial;

import java.util.LinkedList;
import java.util.List;

public class OctNode
{

    /**
     * Spatials that fit this cube but no child cube.
     */
    private final LinkedList<Spatial> SPATIALS = new LinkedList<Spatial>();
    private final BoundingBox BOUNDS;
    private final float CENTER_X;
    private final float CENTER_Y;
    private final float CENTER_Z;
    /**
     * Half the edge length per axis, matching BoundingBox extents: EXTENT 8 spans 16 units.
     */
    private final float EXTENT;

    /**
     * All eight are created together, so child0 being non-null means all are.
     */
    private OctNode child0;
    private OctNode child1;
    private OctNode child2;
    private OctNode child3;
    private OctNode child4;
    private OctNode child5;
    private OctNode child6;
    private OctNode child7;

    public OctNode(Vector3f center, float extent) {
        this(center.x, center.y, center.z, extent);
    }

    public OctNode(float x, float y, float z, float ext) {
        CENTER_X = x;
        CENTER_Y = y;
        CENTER_Z = z;
        EXTENT = ext;

        BOUNDS = new BoundingBox(new Vector3f(CENTER_X, CENTER_Y, CENTER_Z), EXTENT, EXTENT, EXTENT);
    }

    /**
     * Whole subtrees are skipped when this cube misses vol; the spatials stored here are added
     * without individual checks.
     */
    public void get(BoundingVolume vol, List<Spatial> result) {
        if (BOUNDS.intersects(vol)) {
            result.addAll(SPATIALS);
            if (child0 != null) {
                child0.get(vol, result);
                child1.get(vol, result);
                child2.get(vol, result);
                child3.get(vol, result);
                child4.get(vol, result);
                child5.get(vol, result);
                child6.get(vol, result);
                child7.get(vol, result);
            }
        }
    }

    public void get(Vector3f loc, List<Spatial> result) {
        if (BOUNDS.contains(loc)) {
            result.addAll(SPATIALS);
            if (child0 != null) {
                child0.get(loc, result);
                child1.get(loc, result);
                child2.get(loc, result);
                child3.get(loc, result);
                child4.get(loc, result);
                child5.get(loc, result);
                child6.get(loc, result);
                child7.get(loc, result);
            }
        }
    }

    public void add(Spatial s) {
        BoundingBox vol = computeBounds(s);
        add(s, vol);
    }

    /**
     * Follows the path add would take for the current bound; removing something not stored there
     * changes nothing.
     */
    public void remove(Spatial s) {
        BoundingBox vol = computeBounds(s);
        if (contains(vol)) {
            OctNode child = getChildFor(vol);
            if (child == null) {
                SPATIALS.remove(s);
            }
            else {
                child.remove(s);
            }
        }
    }

    private void add(Spatial s, BoundingBox vol) {
        if (contains(vol)) {
            OctNode child = getChildFor(vol);
            if (child == null) {
                SPATIALS.add(s);
            }
            else {
                child.add(s, vol);
            }
        }
    }

    /**
     * Creates the children if absent, even when none will fit, then returns the first child in
     * order 0 to 7 that wholly contains vol, or null.
     */
    private OctNode getChildFor(BoundingBox vol) {
        if (child0 == null) {
            createChildren();
        }
        return (child0.contains(vol)) ? child0
                : (child1.contains(vol)) ? child1
                : (child2.contains(vol)) ? child2
                : (child3.contains(vol)) ? child3
                : (child4.contains(vol)) ? child4
                : (child5.contains(vol)) ? child5
                : (child6.contains(vol)) ? child6
                : (child7.contains(vol)) ? child7 : null;
    }

    /**
     * Example: center (0,0,0) and EXTENT 8 give children of extent 4; child0 is centered at
     * (-4,4,4), covering x from -8 to 0 and y and z from 0 to 8. Children 0 to 3 lie on the +z
     * side, 4 to 7 on the -z side.
     */
    private void createChildren() {
        final float ext = EXTENT / 2F;
        child0 = new OctNode(CENTER_X - ext, CENTER_Y + ext, CENTER_Z + ext, ext);
        child1 = new OctNode(CENTER_X + ext, CENTER_Y + ext, CENTER_Z + ext, ext);
        child2 = new OctNode(CENTER_X + ext, CENTER_Y - ext, CENTER_Z + ext, ext);
        child3 = new OctNode(CENTER_X - ext, CENTER_Y - ext, CENTER_Z + ext, ext);
        child4 = new OctNode(CENTER_X - ext, CENTER_Y + ext, CENTER_Z - ext, ext);
        child5 = new OctNode(CENTER_X + ext, CENTER_Y + ext, CENTER_Z - ext, ext);
        child6 = new OctNode(CENTER_X + ext, CENTER_Y - ext, CENTER_Z - ext, ext);
        child7 = new OctNode(CENTER_X - ext, CENTER_Y - ext, CENTER_Z - ext, ext);
    }

    public boolean contains(Spatial s) {
        BoundingBox box = computeBounds(s);
        return contains(box);
    }

    /**
     * Only the minimum and maximum corners are tested; for axis-aligned boxes that is enough.
     */
    private boolean contains(BoundingBox sb) {
        final Vector3f v = new Vector3f();
        final Vector3f c = sb.getCenter();
        v.set(c.x - sb.xExtent, c.y - sb.yExtent, c.z - sb.zExtent);
        if (!BOUNDS.contains(v)) {
            return false;
        }
        v.set(c.x + sb.xExtent, c.y + sb.yExtent, c.z + sb.zExtent);
        if (!BOUNDS.contains(v)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the world bound itself when it is a BoundingBox, else a new box grown from zero size
     * to enclose it; a null world bound throws NullPointerException.
     */
    private static BoundingBox computeBounds(Spatial s) {
        final BoundingVolume vol = s.getWorldBound();
        if (vol instanceof BoundingBox) {
            return (BoundingBox) vol;
        }
        else {
            final BoundingBox box = new BoundingBox(vol.getCenter(), 0, 0, 0);
            box.mergeLocal(vol);
            return box;
        }
    }
}
