// Stand-in of the jME 2.0 engine: a perspective camera (location, left/up/direction axes, frustum) and its projection.
package com.jme.renderer;

import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;

public class Camera {
    private final Vector3f location = new Vector3f(), left = new Vector3f(-1, 0, 0), up = new Vector3f(0, 1, 0), direction = new Vector3f(0, 0, -1);
    private int width, height;
    /** Near and far plane distances; half width and half height of the frustum at the near plane. */
    private float near, far, right, top;

    public Camera(int width, int height) {
        resize(width, height);
        setFrustumPerspective(45, (float) width / height, 1, 1000);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Vector3f getLocation() {
        return location;
    }

    public Vector3f getLeft() {
        return left;
    }

    public Vector3f getUp() {
        return up;
    }

    public Vector3f getDirection() {
        return direction;
    }

    public void setLocation(Vector3f v) {
        location.set(v);
    }

    /** Takes left, up and direction from the rotation's columns. */
    public void setAxes(Quaternion q) {
        q.toAxes(new Vector3f[] {left, up, direction});
    }

    public void setFrame(Vector3f location, Quaternion q) {
        this.location.set(location);
        setAxes(q);
    }

    public void setFrame(Vector3f location, Vector3f left, Vector3f up, Vector3f direction) {
        this.location.set(location);
        this.left.set(left);
        this.up.set(up);
        this.direction.set(direction);
    }

    public void lookAt(Vector3f pos, Vector3f worldUp) {
        direction.set(pos).subtractLocal(location).normalizeLocal();
        left.set(worldUp.cross(direction)).normalizeLocal();
        up.set(direction.cross(left)).normalizeLocal();
    }

    public void setFrustumPerspective(float fovY, float aspect, float near, float far) {
        this.near = near;
        this.far = far;
        top = near * (float) Math.tan(fovY * FastMath.DEG_TO_RAD / 2);
        right = top * aspect;
    }

    public void update() {
    }

    /** The world point under screen pixel (x, y), origin bottom left, at depth z: 0 on the near plane, 1 on the far one. */
    public Vector3f getWorldCoordinates(Vector2f screen, float z) {
        float d = 2 * far * near / (far + near - (2 * z - 1) * (far - near));
        float x = (2 * screen.x / width - 1) * d * right / near, y = (2 * screen.y / height - 1) * d * top / near;
        return direction.mult(d).addLocal(location).subtractLocal(left.mult(x)).addLocal(up.mult(y));
    }

    /** The inverse of getWorldCoordinates: (pixel x, pixel y, depth). */
    public Vector3f getScreenCoordinates(Vector3f world) {
        Vector3f r = world.subtract(location);
        float d = r.dot(direction), x = -r.dot(left) * near / (right * d), y = r.dot(up) * near / (top * d);
        return new Vector3f((x + 1) * width / 2, (y + 1) * height / 2, ((far + near) / (far - near) - 2 * far * near / ((far - near) * d) + 1) / 2);
    }

    @Override
    public String toString() {
        return "Camera [location=" + location + ", direction=" + direction + "]";
    }
}
