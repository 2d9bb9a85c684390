/*
 * Draws a green, unlit wireframe box as a line mesh, sized either from an explicit centre and edge
 * lengths or around a bounding volume. Every sizing path ends in initialize, which rebuilds the
 * corners, vertex buffer and indices. Because of that, recompute can be called again whenever the
 * watched volume changes, reusing the padding fixed at construction.
 */
package it.beltevo.jupiter.spatials;

import com.jme.bounding.BoundingBox;
import com.jme.bounding.BoundingVolume;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Line;
import com.jme.scene.Spatial;
import com.jme.util.geom.BufferUtils;

import java.nio.FloatBuffer;

public class Outline3D extends Line {

    /**
     * Padding added once to each full edge length when the box is sized from a volume; zero for
     * the explicit-size constructor.
     */
    private final float OVERSIZE;
    
    /**
     * Corners v1 to v4 go round the face at c.z - zlen/2 and v5 to v8 lie zlen further along z,
     * with v8 opposite v1. Each consecutive pair in the array forms one segment, so the vertex
     * count is twice the segment count.
     */
    private void initialize(String name, Vector3f c, float xlen, float ylen, float zlen) {
        setName(name);
        
        Vector3f v1 = new Vector3f(c.x - xlen / 2f, c.y - ylen / 2f, c.z - zlen / 2f);
        Vector3f v2 = v1.add(xlen, 0.0f, 0.0f);
        Vector3f v3 = v2.add(0.0f, ylen, 0.0f);
        Vector3f v4 = v3.add(-xlen, 0.0f, 0.0f);

        Vector3f v5 = v4.add(0.0f, 0.0f, zlen);
        Vector3f v6 = v5.add(xlen, 0.0f, 0.0f);
        Vector3f v7 = v6.add(0.0f, -ylen, 0.0f);
        Vector3f v8 = v7.add(-xlen, 0.0f, 0.0f);

        // Pairs of line segment end points
        Vector3f vertices[] = {
            v1, v2,
            v2, v3,
            v3, v4,
            v4, v1,
            v2, v3,
            v3, v6,
            v6, v7,
            v7, v2,
            v1, v8,
            v8, v7,
            v4, v5,
            v5, v6,
            v5, v8
        };

        setVertexCount(vertices.length);
        setVertexBuffer(BufferUtils.createFloatBuffer(vertices));    
        
        this.setDefaultColor(ColorRGBA.green);
        this.setLightCombineMode(Spatial.LightCombineMode.Off);
        
        generateIndices();
    }
    
    public Outline3D(String name, Vector3f c, float xLen, float yLen, float zLen) {
        OVERSIZE = 0f;
        initialize(name, c, xLen, yLen, zLen);
    }
    
    /**
     * Sets a padding of 0.05 but builds no geometry until recompute is called.
     */
    public Outline3D() {       
        this.OVERSIZE = 0.05f;
    }
    
    public Outline3D(String name, BoundingVolume volume, float oversize) {
        OVERSIZE = oversize;
        
        BoundingBox box;
        
        if (volume instanceof BoundingBox) {
           box = (BoundingBox) volume;
        } else {
            // A non-box volume is first wrapped in a box of half-size oversize at its centre, and
            // mergeLocal then grows that box to enclose the volume.
            box = new BoundingBox(volume.getCenter(), oversize, oversize, oversize);
        }
        
        box.mergeLocal(volume);

        // The edge length is the padding plus the full extent, so xExtent 1 with oversize 0.05
        // gives 2.05, 0.025 beyond the volume on each side.
        initialize(name, 
                  box.getCenter(), 
                oversize + 2f * box.xExtent, 
                oversize + 2f * box.yExtent, 
                oversize + 2f * box.zExtent);
    }

    public void recompute(BoundingVolume volume) {
        
        BoundingBox box;
        
        if (volume instanceof BoundingBox) {
           box = (BoundingBox) volume;
        } else {
            box = new BoundingBox(volume.getCenter(), OVERSIZE, OVERSIZE, OVERSIZE);
        }
        
        box.mergeLocal(volume);

        initialize(name, 
                  box.getCenter(), 
                OVERSIZE + 2f * box.xExtent, 
                OVERSIZE + 2f * box.yExtent, 
                OVERSIZE + 2f * box.zExtent);
    }    
    
    @Override
    public final void generateIndices() {
        super.generateIndices();
    }

    @Override
    public final void setLightCombineMode(Spatial.LightCombineMode mode) {
        super.setLightCombineMode(mode);
    }

    @Override
    public final void setDefaultColor(ColorRGBA color) {
        super.setDefaultColor(color);
    }

    @Override
    public final void setVertexBuffer(FloatBuffer vertBuf) {
        super.setVertexBuffer(vertBuf);
    }

    @Override
    public final void setNormalBuffer(FloatBuffer normBuf) {
        super.setNormalBuffer(normBuf);
    }
}
