/*
 * Holds two independent boolean flags, water and reflect, both false on creation; instances come
 * only from newInstance because the constructor is protected.
 */
package it.beltevo.jupiter.datawrappers;

public class WaterSettings {
    
    private boolean isWater;
    private boolean isReflect;

    
    public static WaterSettings newInstance() {
        return new WaterSettings();
    }
    
    protected WaterSettings() {

    }
    
    
    public void setIsReflect(boolean val) {
        isReflect = val;
    }
    
    public boolean getIsReflect() {
        return isReflect;
    }

    public void setIsWater(boolean val) {
        isWater = val;
    }
    
    public boolean getIsWater() {
        return isWater;
    }
    
}
