/*
 * Drives the scene camera from the mouse. While the left button is held the camera moves, and
 * while the right is held it turns, with direction set by where the pointer sits relative to the
 * screen centre and edges. The listener only records button state and a direction per axis;
 * process, called each frame with the frame time and screen size, turns these into motion. install
 * must run before reset, process or uninstall, since they all use the bindings it stores.
 */
package it.beltevo.jupiter.tools;

import com.jme.input.MouseInputListener;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

import it.beltevo.jupiter.cursors.Cursors;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.uicomponents.CameraPanel;

public class CameraControllerTool implements SceneGraphModule.SceneGraphTool {

    /**
     * Units moved per unit of tpf along each camera-local axis.
     */
    private final float LINEAR_VELOCITY = 1.0f;
    /**
     * About π/10 radians turned per unit of tpf.
     */
    private final float ANGULAR_VELOCITY = 0.31415927f;
    /**
     * Pitch and yaw accumulated across frames. process rebuilds the camera axes from them every
     * frame, so an orientation set elsewhere is overwritten unless reset reloads these angles.
     */
    private float rotX, rotY;
    private boolean move, rotate;
    private int xDirection, yDirection, zDirection;
    /**
     * Reused each frame instead of allocating: VBUFFER holds the step in camera-local axes and
     * RBUFFER the orientation.
     */
    private final Vector3f VBUFFER = new Vector3f();
    private final Quaternion RBUFFER = new Quaternion();
    private int screenWidth, screenHeight;
    private SceneGraphModule.SceneGraphToolBindings bindings;
    private CameraPanel cameraPanel;

    public CameraControllerTool(CameraPanel cameraPanel) {
        this.cameraPanel = cameraPanel;
    }
    
    /**
     * Reads pitch and yaw back from the camera's current left, up and direction axes.
     */
    public void reset() {
        
        RBUFFER.fromAxes(bindings.getCamera().getLeft(), bindings.getCamera().getUp(), bindings.getCamera().getDirection());
        
        float euler[] = new float[3];
        RBUFFER.toAngles(euler);
        rotX = euler[0];
        rotY = euler[1];
    }
    
    public void install(SceneGraphModule.SceneGraphToolBindings toolBindings) {
         
        bindings = toolBindings;
        bindings.installMouseInputListener(mouseInputListener);
        
        RBUFFER.fromAxes(bindings.getCamera().getLeft(), bindings.getCamera().getUp(), bindings.getCamera().getDirection());
        
        float euler[] = new float[3];
        RBUFFER.toAngles(euler);
        rotX = euler[0];
        rotY = euler[1];
        
        Object[] panelData = new Object[]{bindings.getCamera(), bindings.getSceneRoot()};
        cameraPanel.set(panelData);        
    }

    public void uninstall() {
        bindings.getModule(MainWindowModule.class).setCursor(null);
        bindings.uninstallMouseInputListener(mouseInputListener);
    }

    public void process(float tpf, int screenWidth, int screenHeight) {

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        VBUFFER.set(0, 0, 0);

        if (move) {
            float dx = LINEAR_VELOCITY * (float) xDirection * tpf;
            float dy = LINEAR_VELOCITY * (float) yDirection * tpf;
            float dz = LINEAR_VELOCITY * (float) zDirection * tpf;
            VBUFFER.set(dx, dy, dz);
        }

        if (rotate) {
            // A pointer left of centre (xDirection 1) decreases yaw, and a pointer above centre
            // (zDirection 1) increases pitch.
            rotY += ANGULAR_VELOCITY * -(float) xDirection * tpf;
            rotX += ANGULAR_VELOCITY * (float) zDirection * tpf;
        }

        RBUFFER.fromAngles(rotX, rotY, 0);
        // The local step, with x toward the camera's left, y up and z along its direction, is
        // rotated into world space; for example, xDirection 1 with tpf 0.02 moves 0.02 to the
        // left.
        RBUFFER.mult(VBUFFER, VBUFFER);

        bindings.getCamera().setLocation(bindings.getCamera().getLocation().addLocal(VBUFFER));
        bindings.getCamera().setAxes(RBUFFER);
        
        // The panel is refreshed only while a button is held.
        if (move || rotate) {
            cameraPanel.updateCamera(bindings.getCamera());        
        }
    }

    private final MouseInputListener mouseInputListener = new MouseInputListener() {

        public void onButton(int button, boolean pressed, int x, int y) {

            // left button
            if (button == 0) {
                move = pressed;
            }

            // right button
            if (button == 1) {
                rotate = pressed;
            }
        }

        public void onWheel(int wheelDelta, int x, int y) {
        }

        // On an 800 by 600 screen, x below 350 gives xDirection 1 and above 450 gives -1, and y
        // below 250 gives zDirection 1. Within 25 pixels of the top or bottom edge, the vertical
        // move replaces the forward or backward one. The screen size comes from the last process
        // call.
        public void onMove(int xDelta, int yDelta, int newX, int newY) {
            if (newX < screenWidth / 2 - 50) {
                xDirection = 1;
            } else if (newX > screenWidth / 2 + 50) {
                xDirection = -1;
            } else {
                xDirection = 0;
            }

            if (newY < screenHeight / 2 - 50) {
                zDirection = 1;
            } else if (newY > screenHeight / 2 + 50) {
                zDirection = -1;
            } else {
                zDirection = 0;
            }

            if (newY < 25) {
                zDirection = 0;
                yDirection = 1;
            } else if (newY > screenHeight - 25) {
                zDirection = 0;
                yDirection = -1;
            } else {
                yDirection = 0;
            }

            updateCursor(xDirection, yDirection, zDirection);
        }
    };

    /**
     * Up and down take precedence, then diagonals, then single axes; with no direction the cursor
     * is cleared.
     */
    private void updateCursor(int x, int y, int z) {

        if (y == 1) {
            bindings.getModule(MainWindowModule.class).setCursor(Cursors.CAMERA_UP);
        } else if (y == -1) {
            bindings.getModule(MainWindowModule.class).setCursor(Cursors.CAMERA_DOWN);

        } else if (x == 1 && z == 1) {
            bindings.getModule(MainWindowModule.class).setCursor(Cursors.CAMERA_FORWARD_LEFT);
        } else if (x == -1 && z == 1) {
            bindings.getModule(MainWindowModule.class).setCursor(Cursors.CAMERA_FORWARD_RIGHT);

        } else if (x == -1 && z == -1) {
            bindings.getModule(MainWindowModule.class).setCursor(Cursors.CAMERA_BACKWARD_RIGHT);
        } else if (x == 1 && z == -1) {

            bindings.getModule(MainWindowModule.class).setCursor(Cursors.CAMERA_BACKWARD_LEFT);
        } else if (x == 1) {
            bindings.getModule(MainWindowModule.class).setCursor(Cursors.CAMERA_LEFT);
        } else if (x == -1) {
           bindings.getModule(MainWindowModule.class).setCursor(Cursors.CAMERA_RIGHT);
        } else if (z == 1) {
            bindings.getModule(MainWindowModule.class).setCursor(Cursors.CAMERA_FORWARD);
        } else if (z == -1) {
            bindings.getModule(MainWindowModule.class).setCursor(Cursors.CAMERA_BACKWARD);
        } else {
            bindings.getModule(MainWindowModule.class).setCursor(null);
        }
    }
}
