/*
 * Application module contract with one operation that activates on a given jME Box.
 */
package it.beltevo.jupiter.modules;

import com.jme.scene.shape.Box;

import it.beltevo.jupiter.framework.ApplicationModule;

public interface BoxControllerModule extends ApplicationModule {

    void activate(final Box box);

}
