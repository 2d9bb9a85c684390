/*
 * Serves as the Bindings that scripts see, built over a jME scene graph. The constructor walks the
 * tree once. It indexes named spatials that have a world bound into an OctNode for region queries
 * and into a name map for lookup, and it remembers the first TerrainPage for height queries.
 * update stores the frame time and then calls eval on each added script in order, so scripts read
 * the current frame's time through getTimePerFrame.
 */
package it.beltevo.jupiter.script;

import com.jme.bounding.BoundingVolume;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jmex.terrain.TerrainBlock;
import com.jmex.terrain.TerrainPage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ScriptEngine implements Bindings
{
    public static ScriptEngine newInstance(Camera camera, Node rootNode)
    {
        return new ScriptEngine(camera, rootNode);
    }

    private final OctNode DATA = new OctNode(0, 0, 0, 10000);
    private final Node ROOT;
    private final Camera CAMERA;
    private float timePerFrame;
    private final ArrayList<Script> SCRIPTS = new ArrayList();
    private final HashMap<String, Spatial> SPATIALS = new HashMap();
    /**
     * Reused by every getSpatials(region) call, so the returned collection is overwritten by the
     * next query.
     */
    private final ArrayList<Spatial> CACHE = new ArrayList(1000);
    private TerrainPage terrain;

    protected ScriptEngine(Camera camera, Node root)
    {
        this.CAMERA = camera;
        this.ROOT = root;

        // push and pop work at the head while addAll appends at the tail, so the list acts as a
        // queue and the walk is breadth-first: for root R with children A and B, and C under A,
        // the order is R, A, B, C.
        LinkedList<Spatial> stack = new LinkedList();
        stack.push(ROOT);

        while (!stack.isEmpty())
        {
            Spatial s = stack.pop();
            // filtra i nomi nulli, i nodi senza volume nel mondo e il terreno
            if (s.getName() != null
                && s.getWorldBound() != null
                && !(s instanceof TerrainPage)
                && !(s instanceof TerrainBlock))
            {
                DATA.add(s);
                // When names repeat, the spatial visited later overwrites the earlier one in
                // SPATIALS.
                SPATIALS.put(s.getName(), s);
            }

            if (s instanceof Node)
            {
                Node n = (Node) s;
                if (n.getQuantity() != 0)
                {
                    stack.addAll(n.getChildren());
                }
            }

            // Terrain is left out of the index but its children are still walked; only the first
            // TerrainPage met is kept.
            if (s instanceof TerrainPage && terrain == null)
            {
                terrain = (TerrainPage) s;
            }
        }
    }

    /**
     * Initialization runs right after the script joins the list, before any update reaches it.
     */
    void addScript(Script s)
    {
        SCRIPTS.add(s);
        s.initialize(this);
    }

    public void update(float tpf)
    {
        this.timePerFrame = tpf;

        for (int i = 0; i < SCRIPTS.size(); i++)
        {
            SCRIPTS.get(i).eval(this);
        }
    }

    /**
     * @return the CAMERA
     */
    public Camera getCamera()
    {
        return CAMERA;
    }

    /**
     * @return the spatial registered under the given name
     */
    public Spatial getSpatial(String id)
    {
        return SPATIALS.get(id);
    }

    /**
     * @return the timePerFrame
     */
    public float getTimePerFrame()
    {
        return timePerFrame;
    }

    public Collection<Spatial> getSpatials(Vector3f from, Vector3f to)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Collection<Spatial> getSpatials(BoundingVolume region)
    {
        CACHE.clear();
        DATA.get(region, CACHE);
        return CACHE;
    }

    public String createSpatial(Spatial s)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeSpatial(String id)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public float getTerrainHeight(Vector3f location)
    {
        // Without terrain the height is 0.
        if (terrain == null)
        {
            return 0f;
        }
        return terrain.getHeightFromWorld(location);
    }

    /**
     * Walks the whole tree breadth-first on each call instead of using the index, so unnamed and
     * terrain spatials are searched too. propertyValue must be non-null because equals is called
     * on it, and user data under SavableProperties.ID must be a SavableProperties or the cast
     * fails.
     */
    public List<Spatial> findSpatial(String propertyName, Object propertyValue)
    {
        LinkedList<Spatial> stack = new LinkedList<Spatial>();
        LinkedList<Spatial> result = new LinkedList<Spatial>();
        stack.push(ROOT);

        while (stack.size() != 0)
        {
            Spatial s = stack.pop();

            SavableProperties p = (SavableProperties) s.getUserData(SavableProperties.ID);

            if (p != null && propertyValue.equals(p.get(propertyName)))
            {
                result.add(s);
            }

            if (s instanceof Node)
            {
                Node n = (Node) s;
                if (n.getQuantity() != 0)
                {
                    stack.addAll(n.getChildren());
                }
            }
        }

        return result;
    }

    public Node getSceneRoot()
    {
        return ROOT;
    }
}
