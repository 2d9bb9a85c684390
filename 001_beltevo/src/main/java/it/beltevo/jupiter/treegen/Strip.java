/*
 * Holds a closed ring of vertices and turns rings into flat triangle lists. cap fans one ring
 * around its centroid, and join stitches two rings into a tube wall. Transforms change the ring's
 * vectors in place.
 */
package it.beltevo.jupiter.treegen;

import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

import java.util.List;

public class Strip {
	private Vector3f[] vertices;
	
	public static Strip newInstance(Vector3f ... vertices) {
		return new Strip(vertices);
	}
	
	public static Strip newInstance(float ray, int count) {
		return new Strip(ray, count);
	}
	
	protected Strip(Vector3f ... vertices) {
		this.vertices = vertices;
	}
	
	/**
	 * Places count points of radius ray in the xz plane, each a further 2π/count turn about y;
	 * count 4 gives points 90 degrees apart.
	 */
	protected Strip(float ray, int count) {
		Quaternion rot = new Quaternion().fromAngles(0, FastMath.TWO_PI / count, 0);
		
		Vector3f v = new Vector3f(ray, 0, 0);
		
		vertices = new Vector3f[count];
		for (int i = 0; i < count; i++) {
			vertices[i] = v;
			v = rot.mult(v);
		}
	}
	
	public int getVertexCount() {
		return vertices.length;
	}
	
	public void transformPoints(Vector3f translation, Quaternion rotation) {
		for (Vector3f v : vertices) {
			// Rotating before translating keeps the turn about the ring's own origin.
			rotation.multLocal(v);
			v.addLocal(translation);
		}
	}
	
	public Strip translateLocal(Vector3f translation) {
		for (Vector3f v : vertices)
			v.addLocal(translation);
		
		return this;
	}
	
	public Vector3f cap(List<Vector3f> res) {
		Vector3f ac = new Vector3f();
		
		for (Vector3f v : vertices) {
			ac.addLocal(v);
		}
		
		ac.divideLocal(vertices.length);
		
		// Fan triangles run (v[i], v[i+1], centroid), then one closing triangle back to v[0]; an
		// empty ring fails at index -1.
		for (int i = 0; i < vertices.length - 1; i++) {
			res.add(vertices[i]);
			res.add(vertices[i+1]);
			res.add(ac);
		}
		
		int i = vertices.length - 1;
		res.add(vertices[i]);
		res.add(vertices[0]);
		res.add(ac);
		
		return ac;
	}
	
	public void join(Strip that, List<Vector3f> res) {
		Vector3f[] a = this.vertices;
		Vector3f[] b = that.vertices;
		
		// Each side gives triangles (a[i], a[i+1], b[i+1]) and (b[i+1], b[i], a[i]), with the last
		// side wrapping to index 0; that needs at least as many vertices.
		for (int i = 0; i < a.length - 1; i++) {
			res.add(a[i]);
			res.add(a[i+1]);
			res.add(b[i+1]);
			res.add(b[i+1]);
			res.add(b[i]);
			res.add(a[i]);
		}
		
		int i = a.length - 1;
		res.add(a[i]);
		res.add(a[0]);
		res.add(b[0]);
		res.add(b[0]);
		res.add(b[i]);
		res.add(a[i]);
	}
	
	@Override
	public String toString() {
		String value = "";
		
		for (int i = 0; i < vertices.length; i++) {
			Vector3f v = vertices[i];
			value += "[" + i + "] : (" + v.x + "," + v.y + "," + v.z + ") ";
		}
		
		return value;
	}
	
	public static void main(String[] args) {
		Strip a = new Strip(1.0f, 4);
		
		System.out.println(a);
	}
}
