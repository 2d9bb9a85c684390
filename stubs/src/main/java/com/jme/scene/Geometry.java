// Stand-in of the jME 2.0 engine: a leaf spatial holding vertex, normal, colour and texture-coordinate buffers.
package com.jme.scene;

import com.jme.bounding.BoundingVolume;
import com.jme.intersection.PickResults;
import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public abstract class Geometry extends Spatial {
    protected FloatBuffer vertBuf, normBuf, colorBuf;
    protected ArrayList<TexCoords> texBuf = new ArrayList<TexCoords>();
    protected int vertQuantity;
    protected ColorRGBA defaultColor = ColorRGBA.white.clone();
    protected BoundingVolume bound;
    private VBOInfo vboInfo;

    public Geometry() {
    }

    public Geometry(String name) {
        super(name);
    }

    public void reconstruct(FloatBuffer vertices, FloatBuffer normals, FloatBuffer colors, TexCoords coords) {
        setVertexBuffer(vertices);
        setNormalBuffer(normals);
        setColorBuffer(colors);
        texBuf.clear();
        if (coords != null) {
            texBuf.add(coords);
        }
    }

    public FloatBuffer getVertexBuffer() {
        return vertBuf;
    }

    public void setVertexBuffer(FloatBuffer buffer) {
        vertBuf = buffer;
        vertQuantity = buffer == null ? 0 : buffer.limit() / 3;
    }

    public void setVertexCount(int count) {
        vertQuantity = count;
    }

    public FloatBuffer getNormalBuffer() {
        return normBuf;
    }

    public void setNormalBuffer(FloatBuffer buffer) {
        normBuf = buffer;
    }

    public void setColorBuffer(FloatBuffer buffer) {
        colorBuf = buffer;
    }

    public ArrayList<TexCoords> getTextureCoords() {
        return texBuf;
    }

    public TexCoords getTextureCoords(int unit) {
        return unit < texBuf.size() ? texBuf.get(unit) : null;
    }

    public void setTextureCoords(TexCoords coords) {
        setTextureCoords(coords, 0);
    }

    public void setTextureCoords(TexCoords coords, int unit) {
        while (texBuf.size() <= unit) {
            texBuf.add(null);
        }
        texBuf.set(unit, coords);
    }

    public int getNumberOfUnits() {
        return texBuf.size();
    }

    /** Puts a copy of unit from's coordinates, multiplied by factor, in unit to. */
    public void copyTextureCoordinates(int from, int to, float factor) {
        // A missing or null source unit throws here, where jME's version returns without changing
        // anything.
        TexCoords src = texBuf.get(from);
        FloatBuffer copy = FloatBuffer.allocate(src.coords.limit());
        for (int i = 0; i < copy.limit(); i++) {
            copy.put(i, src.coords.get(i) * factor);
        }
        setTextureCoords(new TexCoords(copy, src.perVert), to);
    }

    public void setDefaultColor(ColorRGBA color) {
        defaultColor = color;
    }

    /**
     * Only stored. Nothing in these stubs draws geometry, so the VBO info, the default colour and
     * the buffers never reach a renderer, unlike jME, where meshes hand themselves to the renderer
     * when drawn.
     */
    public void setVBOInfo(VBOInfo info) {
        vboInfo = info;
    }

    public void rotatePoints(Quaternion q) {
        transform(vertBuf, q, null);
    }

    public void rotateNormals(Quaternion q) {
        transform(normBuf, q, null);
    }

    public void translatePoints(Vector3f t) {
        transform(vertBuf, null, t);
    }

    private static void transform(FloatBuffer b, Quaternion q, Vector3f t) {
        Vector3f v = new Vector3f();
        for (int i = 0; i + 2 < b.limit(); i += 3) {
            v.set(b.get(i), b.get(i + 1), b.get(i + 2));
            if (q != null) {
                q.multLocal(v);
            } else {
                v.addLocal(t);
            }
            b.put(i, v.x).put(i + 1, v.y).put(i + 2, v.z);
        }
    }

    @Override
    public void setModelBound(BoundingVolume bound) {
        this.bound = bound;
    }

    /** Fits the model bound to the vertices and refreshes the world bound. */
    @Override
    public void updateModelBound() {
        if (bound != null && vertBuf != null) {
            bound.computeFromPoints(vertBuf);
            updateWorldBound();
        }
    }

    @Override
    public void updateWorldBound() {
        if (bound != null) {
            worldBound = bound.transform(worldRotation, worldTranslation, worldScale);
        }
    }

    @Override
    public void findPick(Ray ray, PickResults results) {
        if (isCollidable() && worldBound != null && worldBound.distanceAlong(ray) >= 0) {
            results.addPick(ray, this);
        }
    }
}
