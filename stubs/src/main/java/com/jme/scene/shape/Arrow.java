// Stand-in of the jME 2.0 engine: an arrow node pointing up +Y from its origin (a capped cylinder shaft).
package com.jme.scene.shape;

import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Node;

public class Arrow extends Node {
    private final Cylinder shaft;

    public Arrow(String name, float length, float width) {
        super(name);
        shaft = new Cylinder(name + "Shaft", 2, 8, width / 2, length, true);
        shaft.rotatePoints(new Quaternion().fromAngleAxis(-FastMath.HALF_PI, Vector3f.UNIT_X));
        shaft.rotateNormals(new Quaternion().fromAngleAxis(-FastMath.HALF_PI, Vector3f.UNIT_X));
        shaft.translatePoints(new Vector3f(0, length / 2, 0));
        attachChild(shaft);
    }

    public void setDefaultColor(ColorRGBA color) {
        shaft.setDefaultColor(color);
    }
}
