/*
 * Builds a Swing camera editor with an orientation editor in degrees and a translation editor
 * above a scrollable list of camera bookmarks, and reports changes as DataEvents tagged with an
 * Event value. Incoming state arrives through set, which expects a Camera and a scene Node, or
 * through updateCamera, which refreshes only the two editors. Edits in either vector editor
 * produce a TRANSFORM_CHANGE event carrying six floats. Adding, renaming, re-capturing or removing
 * a bookmark produces a BOOKMARK_CHANGE event carrying a BookmarkList rebuilt from the rows now in
 * bmPanel. Capturing hands a GetCameraLocation request to the SceneGraphModule, and the row
 * changes only inside handleAnswer.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.scene.Node;

import it.beltevo.jupiter.comm.GetCameraLocation;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.scriptmanager.RowLayout;
import it.beltevo.jupiter.script.BookmarkList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class CameraPanel extends BasicEditor{

    /**
     * Holds one BookmarkComponent per bookmark, in display order; componentsToBookmarks relies on
     * it containing nothing else.
     */
    private JPanel bmPanel;

    /**
     * Tag stored in every DataEvent under Event.class, so listeners can tell which of the two
     * payloads the event carries.
     */
    public static enum Event {
        BOOKMARK_CHANGE,
        TRANSFORM_CHANGE
    }
    
    /**
     * Orientation is shown in degrees: setup and updateCamera convert from radians, and
     * fireTransformChange converts back to radians before firing.
     */
    private final Vector3fEditor degEulersEditor = Vector3fEditor.newInstance(0.f, -360f, 360f, 5.f);
    private final Vector3fEditor translationEditor = Vector3fEditor.newInstance(0f, null, null, 1.f);
    private SceneGraphModule sgModule;

    /**
     * Lays out the two vector editors at the top and the bookmark list below, and routes any
     * change in either editor to fireTransformChange.
     */
    public CameraPanel(SceneGraphModule sgModule) {
        this.sgModule = sgModule;
        JPanel editorPanel = new JPanel(new GridLayout(2,1));
        editorPanel.add(Utils.wrap(degEulersEditor.getComponent(),"Orientation"));
        editorPanel.add(Utils.wrap(translationEditor.getComponent(),"Translation"));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(editorPanel,BorderLayout.NORTH);
        JButton bc = new JButton("Mark Current Position");
        bc.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                bookmarkCurrentPosition();
            }
        });
        JPanel bcPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bcPanel.add(bc);
        JPanel bookmarks = new JPanel(RowLayout.newInstance());
        this.bmPanel = bookmarks;
        JPanel bmContainer = new JPanel(new BorderLayout());
        bmContainer.add(new JScrollPane(bookmarks));
        bmContainer.add(bcPanel, BorderLayout.NORTH);
        bmContainer.setBorder(new TitledBorder("Bookmarks"));
        panel.add(bmContainer);
        this.editorComponent = panel;
        this.editorComponent.setName("Camera");
        // One shared listener, so a change to orientation or to translation always sends the full
        // six-value transform, not just the edited vector.
        DataEventListener editorListener = new DataEventListener() {
            @Override
            public void dataEventPerformed(DataEvent e) {
                fireTransformChange();
            }
        };
        degEulersEditor.addDataEventListener(editorListener);
        translationEditor.addDataEventListener(editorListener);
    }

    /**
     * The bookmark is added only when the scene graph module answers the request; the location
     * comes from the answer, while the rotation is read from getCamera().
     */
    private void bookmarkCurrentPosition() {
        GetCameraLocation req = new GetCameraLocation(this) {
            @Override
            public void handleAnswer(Vector3f cameraLocation, Vector3f cameraDirection) {
                Camera camera = getCamera();
                // Rebuilds the rotation from the camera's left, up and direction axes; toAngles
                // writes three angles into r, which go into the bookmark without the RAD_TO_DEG
                // conversion the editors use.
                Quaternion rot = new Quaternion().fromAxes(camera.getLeft(), camera.getUp(), camera.getDirection());
                float[] r = new float[3];
                rot.toAngles(r);
                // New bookmarks always start with the name Unnamed; the user can rename them in
                // the row's text field.
                String data = BookmarkList.encode("Unnamed",
                                                 cameraLocation.x, cameraLocation.y, cameraLocation.z,
                                                 r[0],r[1],r[2]);
                bmPanel.add(new BookmarkComponent(data));
                bmPanel.revalidate();
                bmPanel.repaint();
                // Fired after the row is added, so the emitted BookmarkList includes it.
                fireBookmarkChange();
            }
        };
        sgModule.getCameraLocation(req);
    }

    /**
     * Loads both editors from the camera, then replaces every bookmark row with the list stored as
     * user data under the key bookmarks on the root node; a null entry leaves the list empty.
     */
    private void setup(Camera camera, Node rootNode) {
        Quaternion rot = new Quaternion().fromAxes(camera.getLeft(), camera.getUp(), camera.getDirection());
        float[] euler = new float[3];
        rot.toAngles(euler);
        // Example: a yaw of about 1.5708 radians becomes 90 degrees in the editor.
        Vector3f degrees = new Vector3f(euler[0],euler[1],euler[2]).multLocal(FastMath.RAD_TO_DEG);
        Vector3f trans = new Vector3f(camera.getLocation());
        degEulersEditor.set(degrees);
        translationEditor.set(trans);
        BookmarkList bookmarks = (BookmarkList) rootNode.getUserData("bookmarks");
        readBookmarks(bookmarks);
    }

    /**
     * Rebuilds the list in panel order from each row's current name and six stored values; the
     * cast throws if anything other than a BookmarkComponent is ever added to bmPanel.
     */
    private BookmarkList componentsToBookmarks() {
        BookmarkList list = new BookmarkList();
        for (Component c : bmPanel.getComponents()) {
            BookmarkComponent b = (BookmarkComponent) c;
            list.add(b.getBookmarkData());
        }
        return list;
    }
    
    /**
     * Clears the panel first, so rows are never duplicated when set is called more than once.
     */
    private void readBookmarks(BookmarkList bookmarks) {
        bmPanel.removeAll();
        bmPanel.revalidate();
        bmPanel.repaint();
        if (bookmarks != null) {
            for (String data : bookmarks) {
                bmPanel.add(new BookmarkComponent(data));
            }
            bmPanel.revalidate();
            bmPanel.repaint();
        }
    }

    private void fireBookmarkChange() {
        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.BOOKMARK_CHANGE);
        event.set(BookmarkList.class, componentsToBookmarks());
        fireEvent(event);
    }

    /**
     * Payload order is translation x, y, z, then rotation x, y, z in radians; for example, editors
     * showing (0, 10, 0) and (0, 90, 0) give {0, 10, 0, 0, about 1.5708, 0}.
     */
    private void fireTransformChange() {
        DataEvent event = DataEvent.newInstance();
        Vector3f trans = translationEditor.get();
        Vector3f rot = degEulersEditor.get().multLocal(FastMath.DEG_TO_RAD);
        float val[] = {trans.x,trans.y,trans.z,rot.x,rot.y,rot.z};
        System.out.println("ROT SET: " + rot.y);
        event.set(float[].class, val);
        event.set(Event.class, Event.TRANSFORM_CHANGE);
        fireEvent(event);
    }

    /**
     * Refreshes only the two vector editors and leaves the bookmarks untouched; the writes are
     * bracketed by disableEvents and enableEvents, as in set.
     */
    public void updateCamera(Camera camera) {
        this.disableEvents();
        Quaternion rot = new Quaternion().fromAxes(camera.getLeft(), camera.getUp(), camera.getDirection());
        float[] euler = new float[3];
        rot.toAngles(euler);
        Vector3f degrees = new Vector3f(euler[0],euler[1],euler[2]).multLocal(FastMath.RAD_TO_DEG);
        Vector3f trans = new Vector3f(camera.getLocation());
        degEulersEditor.set(degrees);
        translationEditor.set(trans);
        this.enableEvents();
    }

    
    
    /**
     * Expects an Object[] with the Camera at index 0 and the root Node at index 1; any other shape
     * fails with a ClassCastException or an ArrayIndexOutOfBoundsException.
     */
    public void set(Object cameraNodeArray) {
        this.disableEvents();
        System.out.println("SETTING");
        Object val[] = (Object[]) (Object[]) cameraNodeArray;
        Camera camera = (Camera) val[0];
        Node root = (Node) val[1];
        setup(camera, root);
        this.enableEvents();
    }

    public Object[] get() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * One editable bookmark row with a name field, location and rotation labels, and remove and
     * update buttons. It is an inner class because it changes bmPanel and fires the outer panel's
     * events.
     */
    private class BookmarkComponent extends JPanel {
        private JTextField label = new JTextField(10);
        private JLabel location = new JLabel();
        private JLabel orientation = new JLabel();
        private JButton remove = new JButton("remove");
        private JButton capture = new JButton("update");
        /**
         * Decoded values: indexes 0 to 2 hold the location and 3 to 5 the rotation; setData fills
         * them and getBookmarkData re-encodes them.
         */
        private float[] v = new float[6];
        
        /**
         * BookmarkList.decode fills v in place and returns the name, which goes into the text
         * field.
         */
        private void setData(String data) {
            label.setText(BookmarkList.decode(data, v));
            location.setText("Loc ("+v[0]+","+v[1]+","+v[2]+")");
            orientation.setText( "Rot ("+v[3]+","+v[4]+","+v[5]+")");
        }
        
        public BookmarkComponent(String data) {
            super(new BorderLayout(4,4));
            // Pressing Enter in the name field fires a bookmark change; getBookmarkData reads the
            // field text, so the new name is what gets sent.
            label.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    fireBookmarkChange();
                }
            });
            this.setBorder(new EmptyBorder(4,4,4,4));
            setData(data);
            
            Utils.reduceFont(label, 80);
            Utils.reduceFont(location, 80);
            Utils.reduceFont(orientation, 80);
            Utils.reduceFont(remove, 80);
            Utils.reduceFont(capture, 80);
            
            JPanel tp = new JPanel(new GridLayout(2,1,4,4));
            tp.add(location);
            tp.add(orientation);
            JPanel bp = new JPanel(new GridLayout(2,1,4,4));
            bp.add(remove);
            bp.add(capture);
            
            this.add(label,BorderLayout.NORTH);
            this.add(tp, BorderLayout.CENTER);
            this.add(bp, BorderLayout.EAST);
            remove.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    removeSelf();
                }                
            });
            capture.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    recapture();
                }
            });
        }


        public String getBookmarkData() {
            return BookmarkList.encode(label.getText(), v[0],v[1],v[2],v[3],v[4],v[5]);
        }
        
        /**
         * Removes the row before firing, so the emitted list no longer contains it.
         */
        private void removeSelf() {
            bmPanel.remove(this);
            bmPanel.revalidate();
            bmPanel.repaint();
            fireBookmarkChange();
        }

        /**
         * Overwrites this row's location and rotation with the camera's current state once the
         * request is answered. The name is reset to Unnamed too, because setData takes it from the
         * encoded string.
         */
        private void recapture() {
           GetCameraLocation req = new GetCameraLocation(this) {
            @Override
            public void handleAnswer(Vector3f cameraLocation, Vector3f cameraDirection) {
                Camera camera = getCamera();
                Quaternion rot = new Quaternion().fromAxes(camera.getLeft(), camera.getUp(), camera.getDirection());
                float[] r = new float[3];
                rot.toAngles(r);
                String data = BookmarkList.encode("Unnamed",
                                                 cameraLocation.x, cameraLocation.y, cameraLocation.z,
                                                 r[0],r[1],r[2]);
                setData(data);
                fireBookmarkChange();
            }
        };
        CameraPanel.this.sgModule.getCameraLocation(req);
        }
    }
}
