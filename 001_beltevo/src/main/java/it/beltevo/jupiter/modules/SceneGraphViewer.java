/*
 * Application module contract that builds a tree from a given jME root Node.
 */
package it.beltevo.jupiter.modules;

import com.jme.scene.Node;

import it.beltevo.jupiter.framework.ApplicationModule;

public interface SceneGraphViewer extends ApplicationModule {
    
    public void createTree(final Node rootNode);

}
