/*
 * Holds a shader data token together with the screen point where a popup for it should appear;
 * both start null and are set independently.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderDataToken;

import java.awt.Point;

class TokenPopupData {
    private GLSLShaderDataToken target;

    private Point popupLocation;

    public void setPopupLocation(Point p) {
        this.popupLocation = p;
    }

    public Point getPopupLocation() {
        return popupLocation;
    }

    public void setTarget(GLSLShaderDataToken target) {
        this.target = target;
    }

    public GLSLShaderDataToken getTarget() {
        return this.target;
    }

}
