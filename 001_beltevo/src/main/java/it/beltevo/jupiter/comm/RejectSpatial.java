/*
 * Names a rejected spatial by id in slot 0. The spatial itself can be attached later in slot 1
 * through setRejectedSpatial, and call() does nothing.
 */
package it.beltevo.jupiter.comm;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to reject a RemoveSpatial request
 * 
 *
 */
public class RejectSpatial extends Callback {

    public RejectSpatial(Object sender, String spatialId) {
        super(sender);
        set(0, spatialId);
    }

    @Override
    public void call() {
    }

    public String getRejectedSpatialId() {
        return (String) get(0);
    }

    public void setRejectedSpatial(Spatial s) {
        set(1, s);
    }

    /**
     * Holds a spatial only once setRejectedSpatial has stored one.
     */
    public Spatial getRejectedSpatial() {
        return (Spatial) get(1);
    }
}
