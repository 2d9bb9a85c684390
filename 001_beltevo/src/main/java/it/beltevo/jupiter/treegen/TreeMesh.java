/*
 * Generates a tree in two phases. Each grow call adds one level of branches at the end of every
 * current terminal, records their data in levels and makes them the new terminals. getTree then
 * rebuilds every branch from that data with radii tapering per level, adds leaves and joins each
 * child's base ring to its parent's top ring. So grow comes before getTree, and getTree rewrites
 * the radii held in the data.
 */
package it.beltevo.jupiter.treegen;

import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.SharedMesh;
import com.jme.scene.Spatial;
import com.jme.scene.TexCoords;
import com.jme.scene.TriMesh;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.BlendState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.TextureState;
import com.jme.util.geom.BufferUtils;
import com.jme.util.geom.NormalGenerator;

import it.beltevo.jupiter.debug.DebugPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class TreeMesh {
	private Vector3f location;
	private Random random = new Random();
	private LinkedList<Branch> branches = new LinkedList<Branch>();
	private LinkedList<Branch> terminals = new LinkedList<Branch>();
	/**
	 * One list of branch data per growth level, root level first; getTree walks it from the last.
	 */
	private LinkedList<List<Branch.Data>> levels = new LinkedList<List<Branch.Data>>();
	
	/**
	 * Starts with a vertical trunk of length len, which is level 0 and the only terminal.
	 */
	public TreeMesh(Vector3f location, float len) {
		this.location = location.clone();
		
		Branch.Data data = new Branch.Data();
		data.len = len;
		data.location = location.clone();
		data.parent = null;
		data.radx = 0;
		data.radz = 0;
		data.rayBottom = 0.1f;
		data.rayTop = 0.1f;
		
		Branch branch = new Branch(data);

		branches.add(branch);
		terminals.add(branch);
		
		levels.add(Arrays.asList(new Branch.Data[] { data }));
	}
	
	/**
	 * Without a trunk, the first grow call creates one branch at location, and levels stays empty
	 * until then.
	 */
	public TreeMesh(Vector3f location) {
		this.location = location.clone();
	}
	
	public void grow(int branchCount, int minArcDegree, int maxArcDegree, float lenScale, boolean randomizeLen) {
		LinkedList<Branch.Data> level = new LinkedList<Branch.Data>();
		
		LinkedList<Branch> newTerminals = new LinkedList<Branch>();
		// With no terminals, one parentless branch starts at location and branchCount is ignored.
		if (terminals.size() == 0) {
			Branch.Data data = new Branch.Data();
			data.len = randomizeLen ? randomLength(lenScale) : lenScale;
			data.location = location.clone();
			data.radx = randomRadiant(minArcDegree, maxArcDegree);
			data.radz = randomRadiant(minArcDegree, maxArcDegree);
			data.rayBottom = 0.1f;
			data.rayTop = 0.1f;
			
			Branch newTerminal = new Branch(data);
			
			newTerminals.add(newTerminal);
			branches.add(newTerminal);
			level.add(data);
		} else for (Branch b : terminals) {
			Vector3f start = b.getEnd();
			
			// A non-positive count is replaced once by 1 to 4 and kept for every later terminal in
			// this call.
			if (branchCount <= 0)
				branchCount = 1 + randomInt(4);
			
			for (int i = 0; i < branchCount; i++) {
				Branch.Data data = new Branch.Data();
				data.len = randomizeLen ? randomLength(lenScale) : lenScale;
				data.location = start.clone();
				data.parent = b.getData();
				// Angles are drawn fresh for each child and are not combined with the parent's
				// rotation.
				data.radx = randomRadiant(minArcDegree, maxArcDegree);
				data.radz = randomRadiant(minArcDegree, maxArcDegree);
				data.rayBottom = 0.1f;
				data.rayTop = 0.1f;
				
				Branch newTerminal = new Branch(data);
				
				newTerminals.add(newTerminal);
				branches.add(newTerminal);
				level.add(data);
			}
		}
		
		levels.add(level);
		
		terminals = newTerminals;
	}
	
	private float randomLength(float scale) {
		// Gives 0.00 to 0.99 times scale; a draw of 37 gives 0.37 * scale, and a draw of 0 gives a
		// zero length.
		return random.nextInt(100) / 100.0f * scale;
	}
	
	private int randomInt(int max) {
		return random.nextInt(max);
	}
	
	private float randomRadiant(int minDegree, int maxDegree) {
		// Picks whole degrees in [min, max), so 10 and 40 give 10 to 39. Equal bounds give min
		// itself, while max below min makes nextInt throw.
		int range = maxDegree - minDegree;
		if (range == 0)
			range = 1;
		int val = random.nextInt(range);
		val += minDegree;
		return FastMath.PI / 180 * val;
	}
	
	private float randomRadiant() {
		return FastMath.PI / 180 * random.nextInt(180);
	}
	
	private Quaternion randomRotation() {
		return new Quaternion().fromAngles(randomRadiant(), randomRadiant(), randomRadiant());
	}
	
	public Spatial getTree(BlendState leafBlend, TextureState leafTexture, float leafSize, float ray, 
			TextureState branchTexture, float leavesStartingHeight, MaterialState leavesMaterial) {
		Quad q = new Quad("leaf", leafSize, leafSize);
		q.setRenderState(leafTexture);
		q.setRenderState(leafBlend);
		q.setRenderState(leavesMaterial);
		Node node = new Node("tree");
		
		int count = levels.size();
		// Each level's radius drops by ray / count; with no levels the loop is skipped and an
		// empty node is returned.
		float step = ray / count, top, bottom;
		Map<Branch.Data, Branch> bmap = new HashMap<Branch.Data, Branch>();
		
		// radii grow from the outermost level towards the trunk
		top = 0;
		// With ray 0.4 and 4 levels, the outermost level tapers from 0 to 0.1 and the trunk from
		// 0.3 to 0.4, so each child's bottom radius equals its parent's top radius.
		bottom = top + step;
		for (int i = count - 1 ; i >= 0; i--) {
			List<Branch.Data> level = levels.get(i);
			
			for (Branch.Data data : level) {
				data.rayTop = top;
				data.rayBottom = bottom;
				
				// A new Branch is built from the updated data. Data has no equals override, so
				// bmap finds it by identity when the links are built.
				Branch b = new Branch(data);
				bmap.put(data, b);
				
				b.getGeometry().setRenderState(branchTexture);
				b.getGeometry().setIsCollidable(false);
				
				node.attachChild(b.getGeometry());
				
				if (b.getStart().y >= leavesStartingHeight) {
					addLeaves(q, b.getStart(), node);
				}
					
				if (b.getEnd().y >= leavesStartingHeight) {
					addLeaves(q, b.getEnd(), node);
				}
				
				// Leaves go at the start, end and midpoint when that point reaches
				// leavesStartingHeight.
				Vector3f mid = b.getStart().add(b.getEnd()).divide(2f);
				
				if (mid.y >= leavesStartingHeight) {	
					addLeaves(q, mid, node);
				}
			}
			
			top += step;
			bottom += step;
		}
		
		generateLinks(bmap, node, branchTexture, leavesStartingHeight);
			
		return node;
	}
	
	private void generateLinks(Map<Branch.Data, Branch> bmap, Node node, TextureState ts, float leavesStartingHeight) {
		for (Branch.Data d : bmap.keySet()) {
			Branch.Data p = d.parent;
			
			if (p != null) {
				Branch parent = bmap.get(p);
				Branch child = bmap.get(d);
				
				Strip bstrip = parent.getTopStrip();
				Strip tstrip = child.getBaseStrip();
				
				// Rings with different counts are skipped. With ray 0.08 and 4 levels, an
				// outermost child has bottom radius 0.02 and so 3 vertices, while its parent's
				// bottom radius 0.04 gives 6.
				if (bstrip.getVertexCount() != tstrip.getVertexCount())
					continue;
				
				ArrayList<Vector3f> vertices = new ArrayList<Vector3f>();
				bstrip.join(tstrip, vertices);
				
				Vector3f[] v = vertices.toArray(new Vector3f[0]);
				
				int[] indices = new int[v.length];
				for (int i = 0; i < indices.length; i++) {
					indices[i] = i;
				}
				
				Vector2f[] texCoords = new Vector2f[v.length];
				// join emits six vertices per side, so each side's two triangles map the full
				// texture square.
				for (int i = 0; i < v.length; i+=6) {
					texCoords[i+0] = new Vector2f(0,0);
					texCoords[i+1] = new Vector2f(0,1);
					texCoords[i+2] = new Vector2f(1,1);
					
					texCoords[i+3] = new Vector2f(1,1);
					texCoords[i+4] = new Vector2f(1,0);
					texCoords[i+5] = new Vector2f(0,0);
				}

				TriMesh mesh = new TriMesh("link", BufferUtils.createFloatBuffer(v), 
						null, null, new TexCoords(BufferUtils.createFloatBuffer(texCoords)), 
						BufferUtils.createIntBuffer(indices));
				
				new NormalGenerator().generateNormals(mesh, FastMath.PI / 8);
				
				mesh.setRenderState(ts);
				mesh.setIsCollidable(false);
				
				node.attachChild(mesh);
				
				DebugPrinter.print(this, "Link built.");
			}
		}
	}

	private void addLeaves(Quad q, Vector3f v, Node node) {
		// Three copies of the leaf quad share one random rotation; the second and third are turned
		// a further 90 degrees about their local x and y axes.
		SharedMesh leaf001 = new SharedMesh(q);
		SharedMesh leaf002 = new SharedMesh(q);
		SharedMesh leaf003 = new SharedMesh(q);

		leaf001.setLocalTranslation(v.clone());
		leaf002.setLocalTranslation(v.clone());
		leaf003.setLocalTranslation(v.clone());
		
		Quaternion rot = randomRotation();
		
		leaf001.setLocalRotation(rot);
		Quaternion r;

		r = rot.mult(new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_X));
		leaf002.setLocalRotation(r);
		
		r = rot.mult(new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_Y));
		leaf003.setLocalRotation(r);
		
		node.attachChild(leaf001);
		node.attachChild(leaf002);
		node.attachChild(leaf003);
		
		leaf001.setIsCollidable(false);
		leaf002.setIsCollidable(false);
		leaf003.setIsCollidable(false);
	}
}
