/*
 * Application module contract with one operation that activates on a given jME Spatial.
 */
package it.beltevo.jupiter.modules;

import com.jme.scene.Spatial;

import it.beltevo.jupiter.framework.ApplicationModule;

public interface SpatialControllerModule extends ApplicationModule {

    void activate(Spatial spatial);
}
