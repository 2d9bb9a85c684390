package it.beltevo.jupiter.comm;

import it.beltevo.jupiter.datawrappers.FXSettings;
import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to enable and set up a post effect setting in a jupiter scene.
 *
 * 
 */
public class SetFXSettings extends Callback {

    /**
     * The settings end up in slot 0 and the id in slot 1. The order of the two set calls does not
     * matter.
     */
    public SetFXSettings(Object sender, String spatialId, FXSettings values) {
        super(sender);
        set(1, spatialId);
        set(0, values);
    }

    public String getSpatialId() {
        return (String) get(1);
    }

    public FXSettings getFXSettings() {
        return (FXSettings) get(0);
    }

    @Override
    public void call() {
    }
}
