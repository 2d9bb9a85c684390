/*
 * Application module contract with one operation that activates on a given jME Node.
 */
package it.beltevo.jupiter.modules;

import com.jme.scene.Node;

import it.beltevo.jupiter.framework.ApplicationModule;

public interface NodeController extends ApplicationModule {

    void activate(Node node);
}
