/*
 * Drives water reflection, shadow and bloom render passes. On its first world update it builds the
 * three passes and moves itself up one level to sit beside its former parent. It then walks that
 * former parent's subtree, loading shaders and registering spatials with each pass according to
 * their info user data. Later updates and draws forward to the passes, and each pass is enabled
 * only if the walk found something for it.
 */
package it.beltevo.jupiter.script;

import com.jme.math.Plane;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.renderer.pass.ShadowedRenderPass;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.state.GLSLShaderObjectsState;
import com.jme.scene.state.RenderState;
import com.jme.system.DisplaySystem;
import com.jme.util.export.Savable;
import com.jme.util.shader.uniformtypes.ShaderVariableInt;
import com.jmex.effects.glsl.BloomRenderPass;
import com.jmex.effects.water.WaterRenderPass;

import java.util.LinkedList;
import java.util.Map;
import java.util.Scanner;

public class RenderPassNode extends Node implements Savable {
    
    private WaterRenderPass waterPass;
    private ShadowedRenderPass shadowPass;
    private BloomRenderPass bloomPass;
    private boolean initialized;
    
    /**
     * initialize() runs only on the first call; the passes stay null until then, so draw must not
     * run before the first update.
     */
    @Override
    public void updateWorldData(float time) {
        
        if (!initialized) {
            initialized = true;
            initialize();
        }
        
        waterPass.updatePass(time);
        shadowPass.updatePass(time);
        bloomPass.updatePass(time);
    }
    
    @Override
    public void draw(Renderer r) {
        
        // Uses the display system's renderer, not the r argument.
        final Renderer renderer = getRenderer();
        
        waterPass.renderPass(renderer);
        shadowPass.renderPass(renderer);
        bloomPass.renderPass(renderer);
    }
    
    private Renderer getRenderer() {
        return DisplaySystem.getDisplaySystem().getRenderer();
    }
    
    private Camera getCamera() {
        return getRenderer().getCamera();
    }
    
    /**
     * Requires a parent and grandparent. Detaching from root first keeps this node out of the
     * subtree handed to the shadow pass and out of the walk below.
     */
    @SuppressWarnings("deprecation")
    
    private void initialize() {
        
        System.out.println("RenderPassNode, initializing water render pass...");
        
        waterPass = new WaterRenderPass(getCamera(), 4, false, true);
        waterPass.setWaterPlane(new Plane(new Vector3f(0, 1, 0), 0));
        
        System.out.println("RenderPassNode, initializing shadow render pass...");
        
        shadowPass = new ShadowedRenderPass();
        shadowPass.setRenderShadows(true);
        shadowPass.setLightingMethod(ShadowedRenderPass.LightingMethod.Modulative);
        shadowPass.setShadowColor(ColorRGBA.black.clone());
        
        System.out.println("RenderPassNode, initializing bloom render pass...");
        
        bloomPass = new BloomRenderPass(getCamera(), 4);
        bloomPass.setUseCurrentScene(false);
        
        final Node root = getParent();
        final Node scene = root.getParent();
        
        root.detachChild(this);
        scene.attachChild(this);
        
        shadowPass.add(root);
        
        // push and pop use the list head but pushChildren appends at the tail, so spatials come
        // out breadth-first: root with children A and B, A with child A1, gives root, A, B, A1.
        final LinkedList<Spatial> stack = new LinkedList<Spatial>();
        stack.push(root);
        
        boolean enableWaterPass = false;
        boolean enableShadowPass = false;
        boolean enableBloomPass = false;
        
        while (stack.size() != 0) {
            
            final Spatial s = stack.pop();
            
            loadShaders(s);
            
            // Class.cast lets null through but throws ClassCastException if info holds a non-Map
            // value.
            final Map<?,?> info = Map.class.cast(s.getUserData("info"));
            
            if (info != null) {
                
                final Object type = info.get("type");
                final Object reflect = info.get("reflectonwater");
                final Object occluder = info.get("occluder");
                final Object bloom = info.get("bloom");
                
                // These type checks are exclusive, so a water spatial is never also added as
                // reflected, and a skybox must be a Node. Water alone does not enable the water
                // pass.
                if ("water".equals(type)) {
                    System.out.println("RenderPassNode, water spatial found... " + s.getName());
                    waterPass.setWaterEffectOnSpatial(s);
                    s.updateRenderState();
                }
                else if ("skybox".equals(type)) {
                    System.out.println("RenderPassNode, skybox found... " + s.getName());
                    waterPass.setSkybox((Node) s);
                    waterPass.addReflectedScene(s);
                    enableWaterPass = true;
                }
                else if (Boolean.TRUE.equals(reflect)) {
                    System.out.println("RenderPassNode, reflected spatial found... " + s.getName());
                    waterPass.addReflectedScene(s);
                    enableWaterPass = true;
                }
                else if ("reflectionnode".equals(type)) {
                    System.out.println("RenderPassNode, reflected branch found... " + s.getName());
                    waterPass.addReflectedScene(s);
                    enableWaterPass = true;
                }
                
                // Occluder and bloom flags are checked independently of type; Boolean.TRUE.equals
                // treats null or non-Boolean values as false.
                if (Boolean.TRUE.equals(occluder)) {
                    System.out.println("RenderPassNode, occluder spatial found... " + s.getName());
                    shadowPass.addOccluder(s);
                    enableShadowPass = true;
                }
                
                if (Boolean.TRUE.equals(bloom)) {
                    System.out.println("RenderPassNode, bloom spatial found..." + s.getName());
                    bloomPass.add(s);
                    enableBloomPass = true;
                }
            }
            
            pushChildren(s, stack);
        }
        
        // Each pass is enabled only if the walk set its flag; root was given to the shadow pass
        // regardless.
        waterPass.setEnabled(enableWaterPass);
        shadowPass.setEnabled(enableShadowPass);
        bloomPass.setEnabled(enableBloomPass);
    }
    
    private void loadShaders(Spatial s) {
        
        // A shaderid of another type throws ClassCastException; the spatial must already carry a
        // GLSLShaderObjects state or rs is null.
        final ShaderVariableInt id = (ShaderVariableInt) s.getUserData("shaderid");
        
        if (id != null) {
            System.out.println("Loading GLSLShader...");
            
            GLSLShaderObjectsState rs = (GLSLShaderObjectsState) s.getRenderState(RenderState.StateType.GLSLShaderObjects);
            
            // For name "glow" this loads /shaders/glow.vert and /shaders/glow.frag from the
            // classpath root.
            final String frag = "/shaders/" + id.name + ".frag";
            final String vert = "/shaders/" + id.name + ".vert";
            
            rs.load(read(vert), read(frag));
            
        }
    }
    
    private String read(String res) {
        
        // The \Z delimiter makes next() return the whole resource; a missing resource throws
        // NullPointerException and an empty one NoSuchElementException.
        final Scanner in = new Scanner(getClass().getResourceAsStream(res));
        final String val = in.useDelimiter("\\Z").next();
        in.close();
        
        return val;
    }
    
    private void pushChildren(Spatial parent, LinkedList<Spatial> stack) {
        if (parent instanceof Node) {
            final Node n = (Node) parent;
            if (n.getQuantity() != 0) {
                stack.addAll(n.getChildren());
            }
        }
    }
}
