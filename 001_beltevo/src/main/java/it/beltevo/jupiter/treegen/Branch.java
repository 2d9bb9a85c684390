/*
 * Builds one branch segment as a jME TriMesh. Two vertex rings with the bottom and top radii are
 * stitched into an unindexed triangle list along y, then textured, given normals, rotated by the x
 * and z angles and moved to the start location. The rings, start and end get the same transform,
 * so links can be stitched onto the rings and children grown from the end.
 */
package it.beltevo.jupiter.treegen;

import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.scene.Geometry;
import com.jme.scene.TexCoords;
import com.jme.scene.TriMesh;
import com.jme.util.geom.BufferUtils;
import com.jme.util.geom.NormalGenerator;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class Branch {
	/**
	 * Input for one branch: world start location, parent data, length, rotation angles about x and
	 * z in radians, and ring radii at the base and the top.
	 */
	public static class Data {
		public Vector3f location;
		public Data parent;
		public float len, radx, radz;
		public float rayBottom;
		public float rayTop;
	}
	
	private Vector3f start, end;
	private TriMesh mesh;
	private Data data;
	private Strip baseStrip, topStrip;
	
	public Branch(Data data) {
		this(data.location, data.len, data.rayTop, data.rayBottom, data.radx, data.radz);
		this.data = data;
	}
	
	public Data getData() {
		return data;
	}
	
	private Branch(Vector3f location, float len, float rayTop, float rayBottom, float radx, float radz) {
		this.start = new Vector3f(0,0,0);
		this.end = new Vector3f(0,1,0);
		this.end.y = len;
		
		// thin branches use a triangular section
		int vcount = 6;
		// The bottom radius alone picks the count for both rings, because join needs them equal;
		// below 0.025 each ring has 3 vertices.
		if (rayBottom < 0.025) {
			vcount = 3;
		}
		
		Strip base = Strip.newInstance(rayBottom, vcount);
		Strip top = Strip.newInstance(rayTop, vcount).translateLocal(new Vector3f(0, len, 0));
		
		this.baseStrip = base;
		this.topStrip = top;
		
		ArrayList<Vector3f> vlist = new ArrayList<Vector3f>();
		
		base.join(top, vlist);
		
		Vector3f[] vertices = vlist.toArray(new Vector3f[0]);
		
		Vector2f[] texCoords = genCylTexCoords(vertices);
		// join emits six vertices per ring side, each used once, so the indices are just 0..n-1;
		// six sides give 36.
		int[] indices = new int[vertices.length];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = i;
		}

		mesh = new TriMesh("branch", BufferUtils.createFloatBuffer(vertices), 
				null, null, new TexCoords(BufferUtils.createFloatBuffer(texCoords)), 
				BufferUtils.createIntBuffer(indices));
		
		new NormalGenerator().generateNormals(mesh, FastMath.PI / 16);
		
		// Everything is built around the origin first and only then rotated, so the branch pivots
		// about its base.
		Quaternion rotation = new Quaternion().fromAngles(radx, 0, radz);
		
		end = rotation.mult(end).add(location);
		start = location;
		
		mesh.rotatePoints(rotation);
		mesh.translatePoints(location);
		
		baseStrip.transformPoints(location, rotation);
		topStrip.transformPoints(location, rotation);
	}
	
	private Vector2f[] genCylTexCoords(Vector3f[] vertices) {
		Vector2f[] coords = new Vector2f[vertices.length];
		
		for (int i = 0; i < vertices.length; i++) {
			Vector3f v = vertices[i];
			// This runs before rotation, so u is the height along the branch and v the angle
			// around it; a zero z makes x/z infinite, and atan then gives ±π/2.
			Vector2f t = new Vector2f(v.y, FastMath.atan(v.x / v.z));
			
			coords[i] = t;
		}
		
		return coords;
	}
	
	public Strip getBaseStrip() { return baseStrip; }
	public Strip getTopStrip() { return topStrip; }
	
	public Vector3f getV7(Vector3f buffer) { return getVertex(buffer, 39); }

	public Vector3f getV6(Vector3f buffer) { return getVertex(buffer, 33); }

	public Vector3f getV5(Vector3f buffer) { return getVertex(buffer, 3); }

	public Vector3f getV4(Vector3f buffer) { return getVertex(buffer, 6); }
	
	/**
	 * offset counts floats, three per vertex, so offset 39 reads vertex 13.
	 */
	private Vector3f getVertex(Vector3f buffer, int offset) {
		FloatBuffer vdata = this.getGeometry().getVertexBuffer();
		
		buffer.x = vdata.get(offset);
		buffer.y = vdata.get(offset+1);
		buffer.z = vdata.get(offset+2);
		
		return buffer;
	}

	public Vector3f getV3(Vector3f buffer) { return getVertex(buffer, 36); }
	
	public Vector3f getV2(Vector3f buffer) { return getVertex(buffer, 21); }
	
	public Vector3f getV1(Vector3f buffer) { return getVertex(buffer, 15); }
	
	public Vector3f getV0(Vector3f buffer) { return getVertex(buffer, 0); }
	
	public Vector3f getEnd() { return end; }
	
	public Vector3f getStart() { return start; }
	
	public Geometry getGeometry() {
		return mesh;
	}
}
