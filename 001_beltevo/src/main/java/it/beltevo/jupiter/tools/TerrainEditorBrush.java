/*
 * Holds a square grid of weights and adds weight times delta to terrain heights around a world
 * location. The weights come from an image's alpha, from a flat array, or from set calls on an
 * all-zero grid.
 */
package it.beltevo.jupiter.tools;

import com.jme.math.Vector3f;
import com.jmex.terrain.TerrainPage;

import java.awt.image.BufferedImage;

public class TerrainEditorBrush {

    // Brush weights are taken from the alpha channel of the image
    public static TerrainEditorBrush newInstance(BufferedImage image) {
        TerrainEditorBrush brush=new TerrainEditorBrush(image.getWidth());
        for (int i=0; i<image.getWidth(); i++) {
            for (int j=0; j<image.getHeight(); j++) {
                // Bits 24 to 31 of an ARGB pixel are the alpha. For example, 0x80FFFFFF gives 128,
                // which maps to about 0.502.
                int alpha=(image.getRGB(i, j)>>24)&0xFF;
                brush.values[i][j]=alphaToFloat(alpha);
            }
        }
        return brush;
    }

    private static float alphaToFloat(int alpha) {
        return alpha/255f;
    }

    // Values are a square matrix stored row by row
    public static TerrainEditorBrush newInstance(float[] values) {
        // A length that is not a perfect square is truncated. For example, 10 values give size 3,
        // and only the first 9 values are used.
        int size=(int)Math.sqrt(values.length);
        TerrainEditorBrush brush=new TerrainEditorBrush(size);
        for (int i=0; i<size; i++) {
            for (int j=0; j<size; j++) {
                brush.values[i][j]=values[i*size+j];
            }
        }
        return brush;
    }

    public static TerrainEditorBrush newInstance(int size) {
        return new TerrainEditorBrush(size);
    }

    private int size;
    private float[][] values;
    private int sign=1;
    protected TerrainEditorBrush(int size){
        this.size=size;
        values=new float[size][size];
    }

    public void set(int row, int col, float value) {
        values[row][col]=value;
    }

    /**
     * The x and z arguments are not read. The centre comes from location, converted to grid cells
     * by the page step scale and offset by half the page size, then shifted back by half the brush
     * so the brush is centred there.
     */
    public void apply(TerrainPage page, int x, int z, float delta, Vector3f location) {
        int pageSize=page.getSize();
        Vector3f step=page.getStepScale();
        float quadSizeX=step.x;
        float quadSizeZ=step.z;
        // For example, pageSize 129, step.x 2 and location.x 10 give 5+64=69. A brush of size 5
        // then starts at column 67.
        int x0=(int)(location.x/quadSizeX)+pageSize/2;
        int z0=(int)(location.z/quadSizeZ)+pageSize/2;
        x0-=size/2;
        z0-=size/2;
        for (int i=0; i<size; i++) {
            for (int j=0; j<size; j++) {
                float h=values[i][j]*delta;
                int xx=x0+i;
                int zz=z0+j;
                // Cells that fall outside the page are skipped, so a brush near an edge is clipped
                // rather than failing.
                if (xx<0 || xx>=pageSize) continue;
                if (zz<0 || zz>=pageSize) continue;
                page.addHeightMapValue(xx, zz, h);
            }
        }
    }

}
