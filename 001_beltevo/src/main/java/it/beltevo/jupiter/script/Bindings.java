/*
 * Declares scene queries and edits: camera, frame time, scene root, terrain height at a point, and
 * spatials found by id, between two points, inside a volume or by key and value, or created and
 * removed by string.
 */
package it.beltevo.jupiter.script;

import com.jme.bounding.BoundingVolume;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.scene.Node;
import com.jme.scene.Spatial;

import java.util.Collection;
import java.util.List;

public interface Bindings {

    Camera getCamera();

    Spatial getSpatial(String id);

    float getTimePerFrame();

    Collection<Spatial> getSpatials(Vector3f from, Vector3f to);

    Collection<Spatial> getSpatials(BoundingVolume vol);

    String createSpatial(Spatial s);

    void removeSpatial(String UID);

    List<Spatial> findSpatial(String key, Object value);

    float getTerrainHeight(Vector3f loc);
    
    Node getSceneRoot();
}
