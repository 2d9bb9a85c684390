// Stand-in of the jME 2.0 engine: a rotation quaternion; Euler angles are {x, y, z}, applied x, then z, then y.
package com.jme.math;

import java.io.Serializable;

public class Quaternion implements Serializable {
    public float x, y, z, w = 1;

    public Quaternion set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    public Quaternion set(Quaternion q) {
        return set(q.x, q.y, q.z, q.w);
    }

    public Quaternion fromAngles(float[] angles) {
        return fromAngles(angles[0], angles[1], angles[2]);
    }

    public Quaternion fromAngles(float xAngle, float yAngle, float zAngle) {
        float ch = FastMath.cos(yAngle / 2), sh = FastMath.sin(yAngle / 2), ca = FastMath.cos(zAngle / 2), sa = FastMath.sin(zAngle / 2);
        float cb = FastMath.cos(xAngle / 2), sb = FastMath.sin(xAngle / 2);
        return set(ch * ca * sb + sh * sa * cb, sh * ca * cb + ch * sa * sb, ch * sa * cb - sh * ca * sb, ch * ca * cb - sh * sa * sb);
    }

    public float[] toAngles(float[] angles) {
        // The array is used without checking that it has three elements, whereas jME's Quaternion
        // throws IllegalArgumentException. Here a shorter array fails with
        // ArrayIndexOutOfBoundsException, and a longer one is accepted.
        float[] a = angles == null ? new float[3] : angles;
        float sx = x * x, sy = y * y, sz = z * z, sw = w * w, unit = sx + sy + sz + sw, test = x * y + z * w;
        if (Math.abs(test) > 0.499f * unit) {
            a[0] = 0;
            a[1] = Math.signum(test) * 2 * FastMath.atan2(x, w);
            a[2] = Math.signum(test) * FastMath.HALF_PI;
        } else {
            a[0] = FastMath.atan2(2 * x * w - 2 * y * z, -sx + sy - sz + sw);
            a[1] = FastMath.atan2(2 * y * w - 2 * x * z, sx - sy - sz + sw);
            a[2] = FastMath.asin(2 * test / unit);
        }
        return a;
    }

    public Quaternion fromAngleAxis(float angle, Vector3f axis) {
        Vector3f n = axis.clone().normalizeLocal().multLocal(FastMath.sin(angle / 2));
        return set(n.x, n.y, n.z, FastMath.cos(angle / 2));
    }

    /** The rotation matrix, row by row. */
    private float[] matrix() {
        float n = x * x + y * y + z * z + w * w, s = n > 0 ? 2 / n : 0;
        float xx = x * x * s, xy = x * y * s, xz = x * z * s, xw = x * w * s, yy = y * y * s, yz = y * z * s, yw = y * w * s;
        float zz = z * z * s, zw = z * w * s;
        return new float[] {1 - yy - zz, xy - zw, xz + yw, xy + zw, 1 - xx - zz, yz - xw, xz - yw, yz + xw, 1 - xx - yy};
    }

    public void toAxes(Vector3f[] axes) {
        float[] m = matrix();
        for (int i = 0; i < 3; i++) {
            axes[i].set(m[i], m[i + 3], m[i + 6]);
        }
    }

    public Quaternion fromAxes(Vector3f a, Vector3f b, Vector3f c) {
        float m00 = a.x, m01 = b.x, m02 = c.x, m10 = a.y, m11 = b.y, m12 = c.y, m20 = a.z, m21 = b.z, m22 = c.z, t = m00 + m11 + m22, s;
        if (t > 0) {
            s = 0.5f / FastMath.sqrt(t + 1);
            return set((m21 - m12) * s, (m02 - m20) * s, (m10 - m01) * s, 0.25f / s);
        }
        if (m00 > m11 && m00 > m22) {
            s = 2 * FastMath.sqrt(1 + m00 - m11 - m22);
            return set(0.25f * s, (m01 + m10) / s, (m02 + m20) / s, (m21 - m12) / s);
        }
        if (m11 > m22) {
            s = 2 * FastMath.sqrt(1 + m11 - m00 - m22);
            return set((m01 + m10) / s, 0.25f * s, (m12 + m21) / s, (m02 - m20) / s);
        }
        s = 2 * FastMath.sqrt(1 + m22 - m00 - m11);
        return set((m02 + m20) / s, (m12 + m21) / s, 0.25f * s, (m10 - m01) / s);
    }

    public Vector3f mult(Vector3f v) {
        return mult(v, new Vector3f());
    }

    public Vector3f mult(Vector3f v, Vector3f store) {
        float[] m = matrix();
        return store.set(m[0] * v.x + m[1] * v.y + m[2] * v.z, m[3] * v.x + m[4] * v.y + m[5] * v.z, m[6] * v.x + m[7] * v.y + m[8] * v.z);
    }

    public Vector3f multLocal(Vector3f v) {
        return mult(v, v);
    }

    public Quaternion mult(Quaternion q) {
        return new Quaternion().set(w * q.x + x * q.w + y * q.z - z * q.y, w * q.y - x * q.z + y * q.w + z * q.x,
                w * q.z + x * q.y - y * q.x + z * q.w, w * q.w - x * q.x - y * q.y - z * q.z);
    }

    public Quaternion multLocal(Quaternion q) {
        return set(mult(q));
    }

    @Override
    public String toString() {
        return "Quaternion [X=" + x + ", Y=" + y + ", Z=" + z + ", W=" + w + "]";
    }
}
