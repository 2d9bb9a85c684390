/*
 * Keeps one FXSettings per Spatial in insertion order, storing settings.clone() rather than the
 * caller's object. Registering a spatial again replaces its entry, and a lookup returns the stored
 * object, or null if the spatial is unregistered.
 */
package it.beltevo.jupiter.modules.basic.common;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.datawrappers.FXSettings;

import java.util.LinkedHashMap;

public class FXSettingsRegistry {

    public static FXSettingsRegistry newInstance() {
        return new FXSettingsRegistry();
    }
    private LinkedHashMap<Spatial, FXSettings> map = new LinkedHashMap();

    protected FXSettingsRegistry() {
    }

    public void registerSettings(Spatial spatial, FXSettings settings) {
        map.put(spatial, settings.clone());
    }

    public void unregisterSettings(Spatial spatial) {
        map.remove(spatial);
    }

    public FXSettings getRegisteredSettings(Spatial spatial) {
        return map.get(spatial);
    }
}
