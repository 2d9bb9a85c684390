/*
 * Scene-graph tool that shows three coloured arrows at the centre of the selected spatial and
 * moves the spatial along an arrow's axis while the mouse drags. install builds the arrows from
 * one mesh and, when the selection callback delivers the target, attaches them. A left press picks
 * an arrow and projects its axis to the screen. Drags past a distance threshold send a translation
 * to the scene-graph module, whose callback moves the arrows and records an undo step. process
 * keeps the canvas size that picking needs and drops the tool once the target has no parent.
 */
package it.beltevo.jupiter.tools;

import com.jme.bounding.BoundingBox;
import com.jme.bounding.BoundingVolume;
import com.jme.input.MouseInputListener;
import com.jme.intersection.PickResults;
import com.jme.intersection.TrianglePickResults;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Geometry;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.system.DisplaySystem;
import com.jme.util.CloneImportExport;
import com.jme.util.export.binary.BinaryImporter;
import com.jmex.model.converters.ObjToJme;

import it.beltevo.jupiter.comm.GetSelectedSpatial;
import it.beltevo.jupiter.ds.Callback;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.UndoRedoModule;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class TranslatorTool implements SceneGraphModule.SceneGraphTool {

    private Vector3f start;

    private Geometry arrow;

    private Node xArrow;

    private Node yArrow;

    private Node zArrow;

    private Spatial target;

    private float canvasHeight;

    private float canvasWidth;

    public static TranslatorTool newInstance() {
        return new TranslatorTool();
    }

    protected TranslatorTool() { }

    private Vector2f startPoint=new Vector2f();

    private boolean dragging;

    /**
     * Mask of the picked axis, for example (1,0,0) for the x arrow, or all zeros when nothing is
     * picked. It also scales the translation step.
     */
    private Vector3f pickedState=new Vector3f();

    /**
     * Distance moved per drag step, set through setTranslationUnit. While it is zero, drags
     * produce zero translations.
     */
    private volatile float step;

    /**
     * Normalized screen-space direction of the picked axis. onMove uses only the signs of its
     * components.
     */
    private Vector3f direction2d;

    private SceneGraphModule.SceneGraphToolBindings bindings;

    public void install(SceneGraphModule.SceneGraphToolBindings b){
        bindings=b;
        bindings.installMouseInputListener(mouseInputListener);
        try {
            InputStream arrowShape=getClass().getResource("/resources/arrow.obj").openStream();
            ByteArrayOutputStream buffer=new ByteArrayOutputStream();
            try {
                // The OBJ resource is converted to jME binary in memory and then loaded, which
                // gives a single arrow geometry to clone.
                new ObjToJme().convert(arrowShape, buffer);
            } finally {
                arrowShape.close();
            }
            arrow=(Geometry)BinaryImporter.getInstance().load(buffer.toByteArray());
            arrow.setColorBuffer(null);
            // The arrow is saved once and loaded three times, so each axis node gets its own copy
            // with its own colour and transform.
            CloneImportExport cie=new CloneImportExport();
            cie.saveClone(arrow);
            xArrow=new Node("xarrow");
            yArrow=new Node("yarrow");
            zArrow=new Node("zarrow");
            arrow=(Geometry)cie.loadClone();
            arrow.setDefaultColor(ColorRGBA.blue.clone());
            // Each copy is shifted half a unit along the axis its node stands for. The z and x
            // copies are also given a quarter turn, about x and about z.
            arrow.setLocalTranslation(0,0.5f,0);
            arrow.setModelBound(new BoundingBox());
            arrow.updateModelBound();
            arrow.updateGeometricState(0, true);
            yArrow.attachChild(arrow);

            arrow=(Geometry)cie.loadClone();
            arrow.setDefaultColor(ColorRGBA.red.clone());
            arrow.setLocalRotation(new Quaternion().fromAngles(FastMath.HALF_PI,0,0));
            arrow.setLocalTranslation(0,0,0.5f);
            arrow.setModelBound(new BoundingBox());
            arrow.updateModelBound();
            zArrow.attachChild(arrow);

            arrow=(Geometry)cie.loadClone();
            arrow.setDefaultColor(ColorRGBA.green.clone());
            arrow.setLocalRotation(new Quaternion().fromAngles(0,0,-FastMath.HALF_PI));
            arrow.setLocalTranslation(0.5f,0,0);
            arrow.setModelBound(new BoundingBox());
            arrow.updateModelBound();
            xArrow.attachChild(arrow);

            xArrow.updateGeometricState(0, true);
            yArrow.updateGeometricState(0, true);
            zArrow.updateGeometricState(0, true);
            xArrow.setModelBound(new BoundingBox());
            yArrow.setModelBound(new BoundingBox());
            zArrow.setModelBound(new BoundingBox());
            xArrow.updateModelBound();
            yArrow.updateModelBound();
            zArrow.updateModelBound();
            xArrow.setRenderQueueMode(2);
            yArrow.setRenderQueueMode(2);
            zArrow.setRenderQueueMode(2);
            xArrow.updateRenderState();
            yArrow.updateRenderState();
            zArrow.updateRenderState();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // The target arrives through this callback. Until it runs, target is null and the arrows
        // are not attached.
        bindings.getSceneGraphModule().getSelectedSpatial(new GetSelectedSpatial(this) {
            public void call(Spatial s) {
                target=s;
                locateArrows();
                bindings.attachToFxNode(xArrow);
                bindings.attachToFxNode(xArrow);
                bindings.attachToFxNode(yArrow);
                bindings.attachToFxNode(zArrow);
            }
        });
    }

    /**
     * Builds an absolute transform for the target, addressed by its name: the current translation
     * plus dtrans, the rotation as Euler angles, and the scale unchanged.
     */
    private void transformSpatial(Vector3f dtrans){
        Vector3f pos=target.getLocalTranslation();
        Vector3f translation=pos.add(dtrans);
        float[] eulers=new float[3];
        target.getLocalRotation().toAngles(eulers);
        final Vector3f rotation=new Vector3f(eulers[0], eulers[1], eulers[2]);
        final Vector3f scale=target.getLocalScale();
        // When run, this moves the arrows to the target's new centre and passes the callback
        // itself to the undo module to record the transform.
        Callback transform=new Callback(this){
            public void call() {
                locateArrows();
                bindings.getModule(UndoRedoModule.class).generateSpatialTransformUndoable(this);
            }
        };
        transform.set("name", target.getName());
        transform.set("translation", translation);
        transform.set("rotation", rotation);
        transform.set("scale", scale);
        bindings.getSceneGraphModule().transformElement(transform);
    }

    /**
     * The arrows follow the centre of the target's world bound, not its local translation.
     */
    private void locateArrows() {
        BoundingVolume vol=target.getWorldBound();
        Vector3f loc=vol.getCenter();
        xArrow.setLocalTranslation(loc);
        yArrow.setLocalTranslation(loc);
        zArrow.setLocalTranslation(loc);
    }

    public void uninstall() {
        bindings.uninstallMouseInputListener(mouseInputListener);
        bindings.detachFromFxNode(xArrow);
        bindings.detachFromFxNode(xArrow);
        bindings.detachFromFxNode(yArrow);
        bindings.detachFromFxNode(zArrow);
    }

    /**
     * The canvas height is stored because onButton flips the mouse y with it. A target that has
     * lost its parent ends the tool by clearing the current tool.
     */
    public void process(float tpf, int screenWidth, int screenHeight) {
        canvasWidth=screenWidth;
        canvasHeight=screenHeight;
        if (target!=null && target.getParent()==null) bindings.getSceneGraphModule().setCurrentTool(null);
    }

    public void reset() {

    }

    private final MouseInputListener mouseInputListener=new MouseInputListener() {

        // Every button event clears the drag state first, so releasing any button ends a drag.
        public void onButton(int button, boolean pressed, int x, int y) {
            dragging=false;
            pickedState.set(0, 0, 0);
            if (pressed&&button==0) {
                startPoint.set(x, y);
                // The y coordinate is flipped against canvasHeight before unprojecting. The world
                // point at depth 1 minus the camera location gives the pick ray direction.
                Vector2f screenPosition=new Vector2f(x, canvasHeight-y);
                Vector3f cameraLocation=bindings.getCamera().getLocation();
                Vector3f scenePoint=DisplaySystem.getDisplaySystem().getWorldCoordinates(screenPosition, 1.0f);
                Ray ray=new Ray(cameraLocation, scenePoint.subtractLocal(cameraLocation));
                PickResults picker=new TrianglePickResults();
                xArrow.findPick(ray, picker);
                Vector3f spatialCenter=target.getWorldBound().getCenter();
                Vector3f screenLocation=DisplaySystem.getDisplaySystem().getScreenCoordinates(spatialCenter);
                // The arrows are tested in the order x, y, z, and the first hit wins, so at most
                // one component of pickedState becomes 1.
                if (picker.getNumber()!=0) {
                    dragging=true;
                    pickedState.x=1;
                } else {
                    picker.clear();
                    yArrow.findPick(ray, picker);
                    if (picker.getNumber()!=0) {
                        dragging=true;
                        pickedState.y=1;
                    } else {
                        picker.clear();
                        zArrow.findPick(ray, picker);
                        if (picker.getNumber()!=0) {
                            dragging=true;
                            pickedState.z=1;
                        }
                    }
                }
                // Screen-space direction of the picked axis
                Vector3f destinationPoint3D=spatialCenter.add(pickedState);
                // The centre and the centre plus the axis mask are both projected to the screen.
                // For example, picking x projects the centre and centre+(1,0,0), and the
                // normalized difference is that axis on screen.
                Vector3f destinationPoint2D=DisplaySystem.getDisplaySystem().getScreenCoordinates(destinationPoint3D);
                direction2d=destinationPoint2D.subtractLocal(screenLocation).normalizeLocal();
            }

        }

        public void onWheel(int wheelDelta, int x, int y) {
        }

        // Acts only once the cursor is more than 50 pixels from startPoint (squared distance
        // 2500), then resets startPoint, so each such stretch of movement gives one step.
        public void onMove(int xDelta, int yDelta, int x, int y){
            if (!dragging) return;
            float dirX=Math.signum(direction2d.x);
            float dirY=Math.signum(direction2d.y);
            Vector2f newPoint=new Vector2f(x,y);
            if (startPoint.distanceSquared(newPoint)>2500) {
                float dir=1;
                // dir is +1 only when both deltas are non-negative, otherwise -1. For example,
                // step 0.5, x picked, deltas (3,1) and dirX -1 give dtrans.x = 0.5*1*-1 = -0.5.
                if (xDelta>=0 && yDelta>=0) dir=1;
                else dir=-1;
                Vector3f dtrans=pickedState.mult(getTranslationUnit());
                dtrans.x*=dir*dirX;
                dtrans.y*=dir*dirY;
                // z uses the y screen sign, and when dir*dirY is zero it falls back to dir alone.
                dtrans.z*=dir*dirY==0?dir:dir*dirY;
                dragging=true;
                transformSpatial(dtrans);
                startPoint.set(newPoint);
            }
        }
    };

    /**
     * The field is volatile, so a value written from another thread is visible to the mouse
     * listener.
     */
    public void setTranslationUnit(float value){
       step=value;
    }

    private float getTranslationUnit() {
        return step;
    }

}
