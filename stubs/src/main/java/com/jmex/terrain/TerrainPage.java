// Stand-in of the jME 2.0 engine: a square height field centred on its origin, drawn by one TerrainBlock child.
package com.jmex.terrain;

import com.jme.bounding.BoundingBox;
import com.jme.math.Vector3f;
import com.jme.scene.Node;

import java.nio.FloatBuffer;

public class TerrainPage extends Node {
    private final int blockSize, size;
    private final Vector3f stepScale;
    private final float[] heightMap;
    private final TerrainBlock block;

    public TerrainPage(String name, int blockSize, int size, Vector3f stepScale, float[] heightMap) {
        super(name);
        this.blockSize = blockSize;
        this.size = size;
        this.stepScale = stepScale;
        this.heightMap = heightMap;
        // One block covers the whole page whatever blockSize is, while jME splits a page larger
        // than blockSize into four child pages, down to blocks of that size.
        block = new TerrainBlock(name + "Block", size);
        attachChild(block);
        updateFromHeightMap();
        fixNormals();
        block.setModelBound(new BoundingBox());
        block.updateModelBound();
        updateGeometricState(0, true);
    }

    public int getSize() {
        return size;
    }

    public float getTotalSize() {
        return size;
    }

    public Vector3f getStepScale() {
        return stepScale;
    }

    /**
     * Empty here, while in jME each block gets, in that texture unit, a copy of its base texture
     * coordinates scaled by repeat.
     */
    public void setDetailTexture(int unit, int repeat) {
    }

    /** Height in world units at page coordinates x, z (origin at the centre), interpolated; NaN off the page. */
    public float getHeight(float x, float z) {
        float fx = x / stepScale.x + size / 2, fz = z / stepScale.z + size / 2;
        int ix = (int) Math.floor(fx), iz = (int) Math.floor(fz);
        if (ix < 0 || iz < 0 || ix >= size - 1 || iz >= size - 1) {
            return Float.NaN;
        }
        float dx = fx - ix, dz = fz - iz;
        int i = iz * size + ix;
        return ((1 - dx) * (1 - dz) * heightMap[i] + dx * (1 - dz) * heightMap[i + 1]
                + (1 - dx) * dz * heightMap[i + size] + dx * dz * heightMap[i + size + 1]) * stepScale.y;
    }

    public float getHeight(Vector3f position) {
        return getHeight(position.x, position.z);
    }

    public float getHeightFromWorld(Vector3f position) {
        Vector3f t = getWorldTranslation();
        return getHeight(position.x - t.x, position.z - t.z);
    }

    public void addHeightMapValue(int x, int z, float value) {
        heightMap[z * size + x] += value;
    }

    /** Moves the block's vertices to the heights of the height map. */
    public void updateFromHeightMap() {
        FloatBuffer v = block.getVertexBuffer();
        for (int z = 0, i = 0; z < size; z++) {
            for (int x = 0; x < size; x++, i += 3) {
                v.put(i, (x - size / 2) * stepScale.x).put(i + 1, heightMap[z * size + x] * stepScale.y)
                        .put(i + 2, (z - size / 2) * stepScale.z);
            }
        }
    }

    /** Recomputes the block's normals from the height map slopes. */
    public void fixNormals() {
        FloatBuffer n = block.getNormalBuffer();
        for (int z = 0, i = 0; z < size; z++) {
            for (int x = 0; x < size; x++, i += 3) {
                Vector3f normal = new Vector3f((height(x - 1, z) - height(x + 1, z)) * stepScale.y / stepScale.x, 2,
                        (height(x, z - 1) - height(x, z + 1)) * stepScale.y / stepScale.z).normalizeLocal();
                n.put(i, normal.x).put(i + 1, normal.y).put(i + 2, normal.z);
            }
        }
    }

    private float height(int x, int z) {
        return heightMap[Math.max(0, Math.min(size - 1, z)) * size + Math.max(0, Math.min(size - 1, x))];
    }
}
