/*
 * Lets the user draw line segments on a horizontal snapping grid and turn pairs of them into
 * textured quads. Mouse moves cast a ray onto the plane at GRID_CENTER.y, snap the hit to the
 * grid, and move CURSOR and AXES there. Left clicks alternate between picking a start point and
 * closing a Segment. In join mode the Segment is queued in SEGMENTS until two exist and become a
 * TriMesh under MESHES; in skeleton mode it extends the SKELETON line instead. install must run
 * before any input or setter that uses bindings, and process must run before onMove so
 * screenHeight is known. Public methods then edit the newest mesh's normals, UVs, texture scale
 * and render states.
 */
package it.beltevo.jupiter.tools;

import com.jme.image.Texture;
import com.jme.input.KeyInputListener;
import com.jme.input.MouseInputListener;
import com.jme.math.Plane;
import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Triangle;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Line;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.TexCoords;
import com.jme.scene.TriMesh;
import com.jme.scene.shape.Sphere;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.geom.BufferUtils;

import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.modules.RenderStateFactory;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.basic.ShadowPassGraphModule;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.spatials.SpatialInfo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ExtrusionTool implements SceneGraphModule.SceneGraphTool,MouseInputListener,KeyInputListener{
   
    private SceneGraphModule.SceneGraphToolBindings bindings;

    // represents an extrusion line
    private static class Segment{
        private final Vector3f start;
        private final Vector3f end;

        /**
         * Keeps its own copies of both points, so later changes to the vectors passed in, such as
         * the cursor translation, cannot move a stored segment.
         */
        Segment(Vector3f start,Vector3f end){
            this.start= start.clone();
            this.end=end.clone();
        }

        /** Push this segment to the supplied buffer */
        FloatBuffer push(FloatBuffer list){
            // Relative puts: the six floats land at the buffer's current position and advance it,
            // so several segments can be pushed into one buffer in turn, which must then be
            // rewound before use.
            list.put(start.x);
            list.put(start.y);
            list.put(start.z);

            list.put(end.x);
            list.put(end.y);
            list.put(end.z);
            return list;
        }
        /** adds this segment start and end points to the supplied list */
        void push(List<Vector3f> list){
            list.add(start);
            list.add(end);
        }
    }

    /**
     * Parent of the helper visuals (axes, cursor, track, preview and skeleton lines); install
     * hangs it on the fx node.
     */
    private final Node GRID = new Node("grid");

    /**
     * Its y is the working height: picks hit the plane at this y and every snapped point takes it,
     * while x and z only centre the picking plane.
     */
    private final Vector3f GRID_CENTER = new Vector3f();

    private final Sphere CURSOR = new Sphere("cursor",10,10,0.1f);

    /**
     * Segments waiting to be joined; joinTwoSegments empties it once it holds two.
     */
    private final LinkedList<Segment> SEGMENTS = new LinkedList<Segment>();

    private final Line SEGMENTS_VIEW = new Line("Track");

    /**
     * Preview line from lastPoint to the cursor while a segment is half drawn; the constructor
     * gives it a six-float buffer that is overwritten in place.
     */
    private final Line BUILT_SEGMENT = new Line("Segment");

    /**
     * Attached to GRID only while it holds at least one segment, so a null parent stands for an
     * empty skeleton.
     */
    private final Line SKELETON = new Line("Skeleton");

    private final Node AXES = new Node("axes");

    /* extruded meshes */
    private final Node MESHES = new Node("meshes");

    /**
     * Start point of the segment being drawn; null when no start has been picked.
     */
    private Vector3f lastPoint;

    private final int STEP_P0=0;
    private final int STEP_P1=1;

    /**
     * STEP_P0 waits for a start click, STEP_P1 for the end click.
     */
    private int currentStep = STEP_P0;

    private int screenHeight;

    /**
     * With zero, any nonzero mouse delta triggers a new pick.
     */
    private int mouseThreesold = 0;

    private final int BUILD_NONE = 0;
    private final int BUILD_JOIN_TWO_SEGMENTS=1;
    private final int BUILD_SKELETON = 2;

    private int buildMode = BUILD_JOIN_TWO_SEGMENTS;

    /**
     * States applied to each newly built mesh; every mesh built from them receives the same
     * instances.
     */
    private List<RenderState> RENDER_STATE = new LinkedList<RenderState>();

    public void setGridSize(int newSize){
        gridSize = newSize;
    }

    public void setSkeletonMode(){
        buildMode = BUILD_SKELETON;
    }

    public void setJoinMode(){
        buildMode = BUILD_JOIN_TWO_SEGMENTS;
    }

    public void updateRenderState(RenderStateDataWrapper data){
        // At most one state is removed, the first of the same type, before the new one is
        // appended, so the list holds one state per type if it did before. Meshes already built
        // keep their states until updateLastMeshRenderState runs.
        RenderStateFactory f = bindings.getModule(RenderStateFactory.class);
        RenderState state = f.unwrap(data,bindings.getRenderer(),
            Utils.getSpatialInfo(MESHES));
        for(int i=0;i<RENDER_STATE.size();i++){
            RenderState s = RENDER_STATE.get(i);
            if(s.getStateType().equals(state.getStateType())){
                RENDER_STATE.remove(i);
                break;
            }
        }
        RENDER_STATE.add(state);
        System.out.println("Update render state");
    }

    public void setLastMeshVScale(float scale){
        TriMesh mesh = getLastMesh();
        if(mesh==null)
            return;
        // Only the x component of each texture's scale changes. Repeat wrap lets values above 1
        // tile the texture, e.g. 3 repeats it three times along that axis.
        TextureState ts = (TextureState)mesh.getRenderState(RenderState.StateType.Texture);
        if(ts != null){
            for(int i=0;i<ts.getNumberOfSetTextures();i++){
                Texture tex = ts.getTexture(i);
                tex.setWrap(Texture.WrapMode.Repeat);
                Vector3f v = tex.getScale();
                tex.setScale(new Vector3f(scale,v.y,v.z));
            }
            mesh.updateRenderState();
        }

    }

    public void setLastMeshUScale(float scale){
        TriMesh mesh = getLastMesh();
        if(mesh==null)
            return;
        // Mirror of setLastMeshVScale that changes only the y component of the scale.
        TextureState ts = (TextureState)mesh.getRenderState(RenderState.StateType.Texture);
        if(ts != null){
            for(int i=0;i<ts.getNumberOfSetTextures();i++){
                Texture tex = ts.getTexture(i);
                tex.setWrap(Texture.WrapMode.Repeat);
                Vector3f v = tex.getScale();
                tex.setScale(new Vector3f(v.x,scale,v.z));
            }
            mesh.updateRenderState();
        }
    }

    public void updateRenderState(Collection<?> data){
        // Replaces the whole list; every element must be a RenderStateDataWrapper, or the cast
        // throws ClassCastException.
        RENDER_STATE.clear();
        RenderStateFactory f = bindings.getModule(RenderStateFactory.class);
        for(Object o : data){
            RENDER_STATE.add(
                f.unwrap((RenderStateDataWrapper)o,bindings.getRenderer(),
                Utils.getSpatialInfo(MESHES)));
        }
        System.out.println("new render state set");
    }

    public ExtrusionTool(){
        SKELETON.setLightCombineMode(Spatial.LightCombineMode.Off);
        SKELETON.setDefaultColor(ColorRGBA.white.clone());

        // The six floats hold the preview's two endpoints, which rebuildBuiltSegment writes by
        // absolute index.
        FloatBuffer vbuffer = BufferUtils.createFloatBuffer(6);
        BUILT_SEGMENT.reconstruct(vbuffer,null,null,null);
        BUILT_SEGMENT.setLightCombineMode(Spatial.LightCombineMode.Off);
        BUILT_SEGMENT.setDefaultColor(ColorRGBA.gray.clone());

        MESHES.setUserData("info",SpatialInfo.newInstance());

        // Axes 2000 units long, centred on AXES' origin; onMove moves AXES to the cursor, so the
        // cross marks the snapped point.
        Line xline = new Line("x",new Vector3f[]{
            new Vector3f(-1000,0,0),
            new Vector3f(1000,0,0),      
        },null,null,null);

        Line yline = new Line("y",new Vector3f[]{
            new Vector3f(0,-1000,0),
            new Vector3f(0,1000,0),
        },null,null,null);

        Line zline = new Line("z",new Vector3f[]{
            new Vector3f(0,0,-1000),
            new Vector3f(0,0,1000),
        },null,null,null);

        xline.setLightCombineMode(Spatial.LightCombineMode.Off);
        yline.setLightCombineMode(Spatial.LightCombineMode.Off);
        zline.setLightCombineMode(Spatial.LightCombineMode.Off);

        xline.setDefaultColor(ColorRGBA.green.clone());
        yline.setDefaultColor(ColorRGBA.red.clone());
        zline.setDefaultColor(ColorRGBA.blue.clone());


        AXES.attachChild(xline);
        AXES.attachChild(yline);
        AXES.attachChild(zline);

        GRID.attachChild(AXES);

        GRID.updateRenderState();
        GRID.updateGeometricState(0f,true);

        CURSOR.setDefaultColor(ColorRGBA.red.clone());
        CURSOR.setLightCombineMode(Spatial.LightCombineMode.Off);
        GRID.attachChild(CURSOR);

        SEGMENTS_VIEW.setLightCombineMode(Spatial.LightCombineMode.Off);
        SEGMENTS_VIEW.setDefaultColor(ColorRGBA.gray.clone());

        // Segments mode draws each pair of vertices as a separate line, matching the two points
        // each Segment pushes.
        SEGMENTS_VIEW.setMode(Line.Mode.Segments);
    }

    /**
     * Breaks the connection with the render states of the
     * last mesh.
     */
    public void detachLastMeshRenderState(){
        TriMesh mesh = getLastMesh();
        if(mesh!=null){
            // joinTwoSegments hands every mesh the same RENDER_STATE instances, so changing one
            // shared state would show on all of them. Each state on the last mesh is round-tripped
            // through the factory's wrap and unwrap, and the result replaces that type on the
            // mesh.
            for(RenderState.StateType t: RenderState.StateType.values()){
                RenderState rs = mesh.getRenderState(t);
                if(rs!=null){
                    RenderStateDataWrapper wrapper = 
                            bindings.getModule(RenderStateFactory.class).
                            wrap(rs,Utils.getSpatialInfo(mesh));
                    mesh.setRenderState(bindings.getModule(RenderStateFactory.class).
                            unwrap(wrapper,bindings.getRenderer(),Utils.getSpatialInfo(mesh)));
                }
            }
            mesh.updateRenderState();
        }
    }

    public void install(SceneGraphModule.SceneGraphToolBindings bindings){
        SEGMENTS.clear();
        this.bindings=bindings;
        bindings.attachToFxNode(GRID);
        bindings.installKeyInputListener(this);
        bindings.installMouseInputListener(this);

        // pickPointToGrid snaps the camera's x and z but keeps GRID_CENTER's current y, so the
        // grid height does not come from the camera.
        Vector3f newCenter= pickPointToGrid(bindings.getCamera().getLocation());
        GRID_CENTER.set(newCenter.clone());
        GRID.updateModelBound();

        // Each install starts with MESHES empty, so getLastMesh and the edit methods see only
        // meshes built since then.
        MESHES.detachAllChildren();
        ((ShadowPassGraphModule)bindings.getSceneGraphModule()).getSelectedNode().attachChild(MESHES);

        // fly down z blue axe (when viewing along positive y direction)
        bindings.getSceneRoot().attachChild(MESHES);
        float rx = (float)(Math.PI/4);
        float ry = (float)Math.PI;
        float rz = 0;

        float tx = 0;
        float ty=12;
        float tz=11;

        Quaternion rot = new Quaternion().fromAngles(rx,ry,rz);
        Vector3f trans = GRID_CENTER.add(tx,ty,tz);
        // The default view, 12 up and 11 back from the grid centre and turned PI about y and PI/4
        // about x, is applied only when the camera sits exactly at the origin; any other camera
        // position is kept.
        if(bindings.getCamera().getLocation().equals(new Vector3f(0,0,0)))
            bindings.getCamera().setFrame(trans,rot);

        CURSOR.setLocalTranslation(GRID_CENTER.clone());
    }

    public void uninstall(){
        MESHES.removeFromParent();
        bindings.detachFromFxNode(GRID);
        bindings.getSceneRoot().detachChild(GRID);
        bindings.uninstallKeyInputListener(this);
        bindings.uninstallMouseInputListener(this);

        ShadowPassGraphModule mod = (ShadowPassGraphModule) bindings.getSceneGraphModule();
        // MESHES has already left the scene at this point and is handed to the scene graph
        // module's acquireChildren.
        mod.acquireChildren(MESHES);
    }

    private TriMesh getLastMesh(){
        // The cast holds because joinTwoSegments is the only code here that attaches to MESHES;
        // the result is null when MESHES is empty.
        return (TriMesh) (MESHES.getQuantity()!=0?
            MESHES.getChild(MESHES.getQuantity()-1):null);
    }

    public void flipLastMeshNormals(){
        TriMesh mesh = getLastMesh();
        // flip normals
        if(mesh!=null){
            FloatBuffer normals = mesh.getNormalBuffer();
            // Negates every component by absolute index up to the buffer's capacity. The index
            // order is unchanged, so lighting flips but triangle winding does not.
            for(int i=0;i<normals.capacity();i++){
                float n =normals.get(i);
                normals.put(i,-n);
            }
            mesh.updateGeometricState(0f, true);
        }
    }

    /**
     * Working UV set: 12 floats for the six vertices makeQuad emits (first.start, first.end,
     * second.start, second.start, second.end, first.start). joinTwoSegments copies it into each
     * new mesh, so rotateUV also changes meshes built later.
     */
    private float[] UV=new float[]{
        0,0,
        1,0,
        1,1,
        1,1,
        0,1,
        0,0
        
    };

    /**
     * Four ways of assigning unit-square corners to the quad. Row 0 gives first.start (0,0),
     * first.end (1,0), second.start (1,1) and second.end (0,1); the other rows map the same
     * corners rotated, and repeated pairs match repeated vertices.
     */
    private float[][] UVS=new float[][]{
        new float[]{
            0,0,
            1,0,
            1,1,
            1,1,
            0,1,
            0,0

        },
        new float[]{
            1,1,
            0,1,
            0,0,
            0,0,
            1,0,
            1,1
        },
        new float[]{
            0,1,
            0,0,
            1,0,
            1,0,
            1,1,
            0,1
        },
        new float[]{
            1,0,
            1,1,
            0,1,
            0,1,
            0,0,
            1,0
        },
        

    };

    private float uvScaleX=1;
    private float uvScaleY=1;
    private int uvIndex=0;
 


    /**
     * Cycles 0,1,2,3,0 and copies the chosen row into UV rather than pointing UV at it, so the
     * rows themselves never change.
     */
    public void rotateUV(){
        uvIndex++;
        if(uvIndex==UVS.length)
            uvIndex=0;
        for(int i=0;i<UV.length;i++)
            UV[i]=UVS[uvIndex][i];
        setLastMeshUV(UV);
    }

    /**
     * Writes by absolute index into every texture coordinate set, so each buffer must hold at
     * least uv.length floats; the 12-float buffers from joinTwoSegments do.
     */
    public void setLastMeshUV(float[] uv){
        TriMesh mesh = getLastMesh();
        if(mesh!=null){
            for(TexCoords t: mesh.getTextureCoords()){
                FloatBuffer buffer = t.coords;
                for(int i=0;i<uv.length;i++)
                    buffer.put(i,uv[i]);
            }
            mesh.updateGeometricState(0f, true);
        }
    }

    public void updateLastMeshRenderState(){
        TriMesh lastMesh = getLastMesh();
        if(lastMesh!=null){
            // clear current render states
            for(RenderState.StateType t: RenderState.StateType.values())
                lastMesh.clearRenderState(t);
            // set new render states
            for(RenderState s: RENDER_STATE)
                lastMesh.setRenderState(s);
            lastMesh.updateRenderState();
        }
    }

    public void process(float tpf,int screenWidth,int screenHeight){
        // Only the height is kept, for flipping mouse y in onMove.
        this.screenHeight=screenHeight;
    }

    public void reset(){
        
    }

    /**
     * Only presses act; releases and other buttons are ignored.
     */
    public void onButton(int button,boolean pressed,int x,int y){
        // 0 = left button, 1 = right button
        if(button==0 && pressed)
            leftPressed(x,y);
        else
        if(button==1 && pressed)
            rightPressed(x,y);
    }

    private void rightPressed(int x,int y){
        // Also abandons a half-drawn segment: the step returns to STEP_P0, and passing the now
        // null lastPoint removes the preview. With SEGMENTS empty nothing happens, even in the
        // middle of a segment.
        if(SEGMENTS.size()!=0){
            SEGMENTS.removeLast();

            currentStep = STEP_P0;

            this.lastPoint=null;

            // rebuild track
            rebuildTrack();
            // clear built segment lines
            rebuildBuiltSegment(lastPoint);
        }
    }

    private void leftPressed(int x,int y){
        Vector3f pickPoint = CURSOR.getLocalTranslation().clone();

        if(currentStep==STEP_P0){
            // Snapping again sets y to the current GRID_CENTER.y, which matters because onWheel
            // changes the grid height without moving CURSOR.
            lastPoint = pickPointToGrid(pickPoint);
            currentStep=STEP_P1;
        }
        else if(currentStep == STEP_P1){
            // The end point is the cursor translation as it stands, without another snap.
            Segment seg = new Segment(lastPoint,CURSOR.getLocalTranslation().clone());
            currentStep = STEP_P0;
            this.lastPoint = null;
            rebuildTrack();

            // In join mode the segment is queued, and build makes a mesh once two are queued. In
            // skeleton mode it goes straight into the skeleton line and SEGMENTS is untouched.
            if(buildMode == BUILD_JOIN_TWO_SEGMENTS){
                SEGMENTS.add(seg);
                build();
            }
            else if(buildMode == BUILD_SKELETON)
                addSegmentToSkeleton(seg);

            
        }
    }

    public void removeLastSkeletonSegment(){
        if(SKELETON.getParent()!=null){
            FloatBuffer buffer = SKELETON.getVertexBuffer();
            // Capacity 6 means one segment is left, so the skeleton is detached, which
            // addSegmentToSkeleton reads as empty. Otherwise all but the last six floats are
            // copied, e.g. 18 floats (three segments) become 12.
            if(buffer.capacity() == 6)
                clearSkeleton();
            else{
                FloatBuffer newBuffer = BufferUtils.createFloatBuffer(buffer.capacity()-6);
                for(int i=0;i<newBuffer.capacity();i++)
                    newBuffer.put(i,buffer.get(i));
                SKELETON.reconstruct(newBuffer,null,null,null);
            }
        }
    }

    public void clearSkeleton(){
        SKELETON.removeFromParent();
    }

    private void addSegmentToSkeleton(Segment s){
        FloatBuffer buffer = SKELETON.getVertexBuffer();
        // A detached skeleton counts as empty, so a fresh six-float buffer replaces whatever old
        // data it kept. Otherwise the old floats are copied and the segment's six are appended
        // after them, since push writes at the current position.
        if(SKELETON.getParent()==null){
            buffer = BufferUtils.createFloatBuffer(6);
            s.push(buffer).rewind();
            SKELETON.reconstruct(buffer,null,null,null);
        }
        else{
            FloatBuffer newBuffer = BufferUtils.createFloatBuffer(buffer.capacity()+6);
            buffer.rewind();
            while(buffer.hasRemaining()) newBuffer.put(buffer.get());
            s.push(newBuffer).rewind();
            SKELETON.reconstruct(newBuffer,null,null,null);
        }

        if(SKELETON.getParent()==null)
            GRID.attachChild(SKELETON);

    }

    private void build(){
        // Only join mode builds; leftPressed sends skeleton segments to addSegmentToSkeleton
        // instead.
        switch(buildMode){
            case BUILD_JOIN_TWO_SEGMENTS:
                joinTwoSegments();
                break;
            case BUILD_NONE:
            default:
            break;
        }
    }

    private void joinTwoSegments(){
        // Example: first (0,0,0)→(2,0,0) and second (2,0,2)→(0,0,2) give triangles A,B,C and
        // C,D,A, a 2 by 2 quad split along a diagonal. If the second segment ran the same way as
        // the first, the two triangles would overlap instead.
        if(SEGMENTS.size()==2){
            ArrayList<Vector3f> list = new ArrayList<Vector3f>(6);
            makeQuad(SEGMENTS.get(0),SEGMENTS.get(1),list);
            // One flat normal from the first triangle is copied to all six vertices, so both
            // triangles are lit alike even when the four points are not coplanar.
            Triangle t = new Triangle(list.get(0),list.get(1),list.get(2));
            t.calculateNormal();
            Vector3f n = t.getNormal();
            FloatBuffer normals = BufferUtils.createFloatBuffer(
                    new float[]{
                        n.x,n.y,n.z,
                        n.x,n.y,n.z,
                        n.x,n.y,n.z,
                        n.x,n.y,n.z,
                        n.x,n.y,n.z,
                        n.x,n.y,n.z});
            FloatBuffer coords = BufferUtils.createFloatBuffer(
                    list.toArray(new Vector3f[0]));
            FloatBuffer uvs = BufferUtils.createFloatBuffer(
                    UV);
            // No vertex is shared; each of the six has its own index, normal and UV.
            IntBuffer indices = BufferUtils.createIntBuffer(
                    new int[]{0,1,2,3,4,5});

            TriMesh mesh = new TriMesh("test");
            mesh.reconstruct(coords,normals,null,new TexCoords(uvs),
                    indices);

            // These are the shared instances from RENDER_STATE; detachLastMeshRenderState
            // separates them.
            for(RenderState rs : RENDER_STATE)
                mesh.setRenderState(rs);

            setupMeshInfo(mesh);
            MESHES.attachChild(mesh);
            mesh.updateRenderState();
            mesh.updateGeometricState(0, true);

            // reset segments
            SEGMENTS.clear();
            rebuildTrack();
        }
    }

    /**
     * Gives the mesh its own clone of the SpatialInfo the constructor set on MESHES.
     */
    private void setupMeshInfo(TriMesh mesh){
        SpatialInfo info =
                Utils.getSpatialInfo(MESHES);
        Utils.setSpatialInfo(mesh, info.clone());
    }

    public void rotateCamera(float x,float y,float z){
         Camera cam = bindings.getCamera();

        // Each unit of x, y or z turns by PI/16, 11.25 degrees.
        float dr = (float)(Math.PI/16);

        // The camera axes form its current rotation; multiplying drot on the right turns about the
        // camera's own axes, x about left, y about up and z about the view direction.
        Quaternion rot = new Quaternion().fromAxes(
            cam.getLeft(),cam.getUp(),cam.getDirection());
        
        Quaternion drot = new Quaternion().fromAngles(dr*x,dr*y,dr*z);

        rot.multLocal(drot);
        cam.setAxes(rot);
    }

    public void moveCamera(float x,float y,float z){
        Camera cam = bindings.getCamera();

        Quaternion rot = new Quaternion().fromAxes(
            cam.getLeft(),cam.getUp(),cam.getDirection());

        // Local x is the camera's left and local z its direction, hence the signs: positive x
        // moves right and positive z moves back.
        Vector3f v = new Vector3f(-x,y,-z);
        rot.multLocal(v);

        // When no vertical move is asked, the world y of the rotated step is zeroed so a pitched
        // camera pans level. For example, with the camera looking down, moveCamera(0,0,-1) moves
        // along the view direction but keeps the height.
        if(y==0)
            v.y=0;
        bindings.getCamera().setLocation(
            bindings.getCamera().getLocation().add(v));
    }

    public void removeLastMesh(){
        if(MESHES.getQuantity()!=0)
            MESHES.detachChildAt(MESHES.getQuantity()-1);
    }

    public void onWheel(int wheelDelta,int x,int y){
        // Only the sign counts, so a wheel delta of -120 with gridSize 2 lowers the grid by 2.
        int delta = Integer.signum(wheelDelta);
        GRID_CENTER.y +=  delta*gridSize;
        Vector3f v = AXES.getLocalTranslation();
        v.y+= delta*gridSize;
        AXES.setLocalTranslation(v);
    }

    private int gridSize = 1;

    public void onMove(int xDelta,int yDelta,int newX,int newY){
        if(Math.abs(xDelta)>mouseThreesold || Math.abs(yDelta)>mouseThreesold){
            // Screen y is flipped using the height from process. A null pick, when the ray misses
            // the plane, leaves everything in place.
            Vector3f pickPoint = pickGrid(bindings.getCamera(),newX,screenHeight-newY);
            if(pickPoint!=null){
                Vector3f p= pickPointToGrid(pickPoint);
                CURSOR.setLocalTranslation(p);
                AXES.setLocalTranslation(p);
                rebuildTrack();
                rebuildBuiltSegment(p);
            }
        }
    }

    private void rebuildBuiltSegment(Vector3f endPoint){
        // Without a start point or an end point the preview is detached; this covers rightPressed
        // clearing lastPoint.
        if(lastPoint!=null && endPoint!=null){
            FloatBuffer v = BUILT_SEGMENT.getVertexBuffer();
            v.put(0,lastPoint.x);
            v.put(1,lastPoint.y);
            v.put(2,lastPoint.z);

            v.put(3,endPoint.x);
            v.put(4,endPoint.y);
            v.put(5,endPoint.z);

            BUILT_SEGMENT.updateGeometricState(0,true);

            if(BUILT_SEGMENT.getParent()==null)
                GRID.attachChild(BUILT_SEGMENT);
        }
        else
            BUILT_SEGMENT.removeFromParent();
    }

    /**
     * Rounds x and z to the nearest integer, then truncates toward zero to a multiple of gridSize.
     * With gridSize 5, x 7.6 rounds to 8 and becomes 5, and -7.6 becomes -5; y always becomes
     * GRID_CENTER.y.
     */
    private Vector3f pickPointToGrid(Vector3f pickPoint){
        float x= Math.round(pickPoint.x);
        float y=GRID_CENTER.y;
        float z=Math.round(pickPoint.z);
         x= (int)x/gridSize*gridSize;
         z= (int)z/gridSize*gridSize;
        return new Vector3f(x,y,z);
    }

    public void onKey(char character,int keyCode,boolean pressed){
        
    }

    private void rebuildTrack(){
        // The view is rebuilt from scratch with six floats per queued segment; with no segments it
        // is detached.
        if(SEGMENTS.size()==0)
            GRID.detachChild(SEGMENTS_VIEW);
        else{
            int vcount = SEGMENTS.size()*6;
            FloatBuffer buffer = BufferUtils.createFloatBuffer(vcount);
            for(Segment s : SEGMENTS)
                s.push(buffer);
            buffer.rewind();
            SEGMENTS_VIEW.reconstruct(buffer,null,null,null);

            if(SEGMENTS_VIEW.getParent()==null)
                GRID.attachChild(SEGMENTS_VIEW);
        }
    }

    // intersects the pick ray with the horizontal plane of the grid
    private Vector3f pickGrid(Camera camera,float screenX,float screenY){
        Vector2f screenPosition = new Vector2f(screenX,screenY);
        Vector3f cameraLocation = camera.getLocation();
        Vector3f scenePoint = DisplaySystem.getDisplaySystem().getWorldCoordinates(screenPosition,1.0f);
        Ray ray = new Ray(cameraLocation,scenePoint.subtractLocal(cameraLocation));

        // Three points around GRID_CENTER at its height fix a horizontal plane. The plane is
        // unbounded, so only the height matters; a ray that misses it, for example one pointing
        // away, yields null.
        Vector3f v0 = GRID_CENTER.subtract(1000,0,1000);
        Vector3f v1 = v0.add(2*1000,0,0);
        Vector3f v2 = v1.add(0,0,2*1000);

        Plane p = new Plane();
        p.setPlanePoints(v0,v1,v2);

        Vector3f res = new Vector3f();

        if(ray.intersectsWherePlane(p,res))
            return res;
        return null;
    }

    /**
     * Splits the quad first.start, first.end, second.start, second.end along the
     * first.start–second.start diagonal into two triangles, six vertices in the order the UV rows
     * expect.
     */
    private void makeQuad(Segment first,Segment second,List<Vector3f> vertices){
        vertices.add(first.start);
        vertices.add(first.end);
        vertices.add(second.start);

          vertices.add(second.start);
          vertices.add(second.end);
          vertices.add(first.start);
    }

}
