/*
 * Scales integer values by weights read from a square mask stored row by row.
 */
package it.beltevo.jupiter.tools;

class AlphaKernel {
    
    private final int SIZE;
    private final float MASK[];

    public AlphaKernel(int size, float MAP[]) {
        MASK = MAP;
        SIZE = size;
    }
    
    public int getSize() {
        return SIZE;
    }
    
    /**
     * With size 3, x 1 and y 2 the weight comes from MASK[7], and a weight of 0.5 times 255 rounds
     * to 128.
     */
    public int mul(int x, int y, int value) {
        int n = SIZE * y + x;
        return Math.round(MASK[n] * value); 
    }
}
