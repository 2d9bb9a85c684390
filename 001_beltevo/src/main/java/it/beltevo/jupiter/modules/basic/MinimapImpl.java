/*
 * Shows a top-down minimap of the 3D scene in a Swing panel. Each tracked spatial is drawn as a
 * translucent outline in the x/z plane, and the camera as a white dot with a short heading line.
 * Scene-graph events add, remove or rebuild tokens, a one-second timer polls the camera position,
 * a left click asks the scene graph to move the camera, and resting the mouse shows a popup
 * listing the tokens under it. World x maps to screen x and world z to screen y, one unit per
 * pixel, with the world origin at the panel center. Token-list and camera-field updates are posted
 * to the AWT event thread, which also paints and handles mouse input.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.bounding.BoundingBox;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jmex.terrain.TerrainPage;

import it.beltevo.jupiter.comm.GetCameraLocation;
import it.beltevo.jupiter.comm.SetCameraLocation;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.Minimap;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.spatials.SpatialInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Module state is created in installUI rather than at construction, so the fields stay null until
 * the task queued by startModule has run.
 */
public class MinimapImpl extends DefaultModule implements Minimap {

    private JDisplay minimapDisplay;
    /**
     * Tokens are kept in insertion order, which is also the paint order; lookups by id return the
     * first match, so only the first token for a given spatial name can be found or removed.
     */
    private List<MinimapToken> minimapData;
    private Timer cameraPoller;
    private Timer popupTimer;
    /**
     * Last known camera position and heading; painting uses only the x and z components.
     */
    private Vector3f cameraLocation;
    private Vector3f cameraDirection;
    /**
     * Panel coordinates of the latest mouse move, read later by popupInfo and displayInfo.
     */
    private Point popupLocation;
    private JPopupMenu infoPopup;
    /**
     * Maps a type string to a base color; getPaintForSpatial falls back to gray for types missing
     * here.
     */
    private Map<String, Color> typeColorMap;

    private void setTypeColorMap(Map<String, Color> map) {
        this.typeColorMap = map;
    }

    private Map<String, Color> getTypeColorMap() {
        return this.typeColorMap;
    }

    private void setInfoPopup(JPopupMenu popup) {
        this.infoPopup = popup;
    }

    private JPopupMenu getInfoPopup() {
        return this.infoPopup;
    }

    private void setPopupLocation(Point location) {
        this.popupLocation = location;
    }

    private Point getPopupLocation() {
        return this.popupLocation;
    }

    private void setPopupTimer(Timer timer) {
        this.popupTimer = timer;
    }

    private Timer getPopupTimer() {
        return this.popupTimer;
    }

    private void setCameraDirection(Vector3f direction) {
        this.cameraDirection = direction;
    }

    private Vector3f getCameraDirection() {
        return this.cameraDirection;
    }

    private void setCameraLocation(Vector3f location) {
        this.cameraLocation = location;
    }

    private Vector3f getCameraLocation() {
        return this.cameraLocation;
    }

    private void setCameraPoller(Timer timer) {
        this.cameraPoller = timer;
    }

    private Timer getCameraPoller() {
        return this.cameraPoller;
    }

    private void setMinimapData(List<MinimapToken> data) {
        this.minimapData = data;
    }

    private List<MinimapToken> getMinimapData() {
        return this.minimapData;
    }

    private void setMinimapDisplay(JDisplay display) {
        this.minimapDisplay = display;
    }

    private JDisplay getMinimapDisplay() {
        return this.minimapDisplay;
    }

    @Override
    public void destroyModule() {
        // The timers fire on the event thread, so they are also stopped from there.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                getCameraPoller().stop();
                getPopupTimer().stop();
            }
        });
    }

    @Override
    public void startModule() {
        // Swing components are built on the event thread rather than on the thread that starts the
        // module.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                installUI();
            }
        });
    }

    private void createTypeColorMap() {
        this.setTypeColorMap(new HashMap<String, Color>());
        this.getTypeColorMap().put("grassnode", Color.GREEN);
        this.getTypeColorMap().put("tree", Color.ORANGE);
        this.getTypeColorMap().put("terrainpage", Color.RED);
    }

    private void installUI() {

        createTypeColorMap();

        // The default heading (0, 0, -1) draws as a line pointing straight up until the first poll
        // answer arrives.
        this.setCameraDirection(new Vector3f(0, 0, -1));
        this.setCameraLocation(new Vector3f(0, 0, 0));
        // The capacity only presizes the list; it grows past 1000 as needed.
        this.setMinimapData(new ArrayList<MinimapToken>(1000));
        this.setMinimapDisplay(new JDisplay());

        JPanel container = new JPanel(new BorderLayout());
        container.add(getMinimapDisplay());
        container.setName("Minimap");
        // The BorderLayout wrapper lets the display fill whatever area the main window gives the
        // popup component.
        getModule(MainWindowModule.class).popupComponent(container, MainWindowModule.PopupComponentLocation.CENTER);
        getModule(SceneGraphModule.class).addDataEventListener(new DataEventListener() {

            public void dataEventPerformed(DataEvent e) {
                sceneGraphModuleEventPerformed(e);
            }
        });

        getMinimapDisplay().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        this.setupInfoPopup();
        this.installPopupTimer();
        this.installCameraPoller();
        this.installMouseController();
    }

    private void setupInfoPopup() {
        this.setInfoPopup(new JPopupMenu());
        getInfoPopup().add(new JLabel());
    }

    private void installPopupTimer() {
        // The listener fires once, 1000 ms after the last restart; repeats are off, so the 10 ms
        // period never applies.
        this.setPopupTimer(new Timer(10, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                popupInfo();
            }
        }));
        getPopupTimer().setInitialDelay(1000);
        getPopupTimer().setRepeats(false);
    }

    private void popupInfo() {
        DebugPrinter.print(this, "Popup Check...");
        // Any earlier popup is hidden first, so resting the pointer over empty space clears it.
        getInfoPopup().setVisible(false);
        // Mouse points are shifted into map coordinates by undoing the center translation used in
        // painting. For example, in a 400x300 panel the point (210, 170) becomes (10, 20), which
        // lies inside the square (9, 19, 3, 3) of a spatial at world (10, y, 20).
        Point centered = new Point(getPopupLocation());
        centered.x -= getMinimapDisplay().getWidth() / 2;
        centered.y -= getMinimapDisplay().getHeight() / 2;

        // Labels of all overlapping tokens are joined in list order, separated by a line break and
        // a rule; null means nothing was hit, and then no popup is shown.
        String info = null;
        for (MinimapToken token : getMinimapData()) {
            if (token.getShape().contains(centered)) {
                DebugPrinter.print(this, "Token " + token.getLabel());
                if (info == null) {
                    info = token.getLabel();
                } else {
                    info = info + "<br><hr>" + token.getLabel();
                }
            }
        }

        if (info != null) {
            displayInfo(info);
        }
    }

    private void displayInfo(String info) {
        // The popup can only be shown against an on-screen component, so the request is dropped
        // otherwise.
        if (getMinimapDisplay().isShowing()) {

            // Horizontal pixel offset that places the popup to the right of the pointer.
            final int CURSOR_WIDTH = 32;
            JLabel label = (JLabel) getInfoPopup().getComponent(0);
            // Swing labels render text wrapped in html tags as HTML, so the br and hr separators
            // take effect.
            String text = "<html>" + info + "</html>";
            label.setText(text);
            getInfoPopup().show(getMinimapDisplay(),
                    getPopupLocation().x + CURSOR_WIDTH, getPopupLocation().y);
        }

    }

    private void installMouseController() {
        getMinimapDisplay().addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Only left presses move the camera; other buttons are ignored here.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    relocateCamera(e.getPoint());
                }
            }
        });
        getMinimapDisplay().addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                // Each move restarts the delay, so the popup appears only after the pointer has
                // rested for one second.
                setPopupLocation(e.getPoint());
                getPopupTimer().restart();
            }
        });
    }

    private void relocateCamera(Point point) {
        // This is the inverse of the paint translation, and width / 2 uses integer division. For
        // example, a click at (250, 100) in a 400x300 panel gives x = 50 and z = -50.
        float x = point.x - getMinimapDisplay().getWidth() / 2;
        float z = point.y - getMinimapDisplay().getHeight() / 2;
        // No y value is sent; only x and z can be taken from the map.
        SetCameraLocation request = new SetCameraLocation(this, x, null, z);
        getModule(SceneGraphModule.class).setCameraLocation(request);
        // The local marker moves at once, with y set to 0, instead of waiting up to a second for
        // the next poll.
        setCameraLocation(new Vector3f(x, 0, z));
        getMinimapDisplay().repaint();
    }

    private void installCameraPoller() {
        // Polls every 1000 ms, starting at once; destroyModule stops it.
        this.setCameraPoller(new Timer(1000, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                acquireCameraPosition();
            }
        }));
        getCameraPoller().start();
    }

    private void acquireCameraPosition() {
        GetCameraLocation request = new GetCameraLocation(this) {

            @Override
            public void handleAnswer(Vector3f cameraLocation, Vector3f cameraDirection) {
                // The components are copied into final locals for the posted task, which sets both
                // camera fields and repaints on the event thread.
                final float x = cameraLocation.x,  dx = cameraDirection.x;
                final float y = cameraLocation.y,  dy = cameraDirection.y;
                final float z = cameraLocation.z,  dz = cameraDirection.z;
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        setCameraLocation(new Vector3f(x, y, z));
                        setCameraDirection(new Vector3f(dx, dy, dz));
                        getMinimapDisplay().repaint();
                    }
                });
            }
        };
        getModule(SceneGraphModule.class).getCameraLocation(request);
    }

    /**
     * The switch itself runs on whichever thread delivers the scene event; every handled case
     * defers its list changes to the event thread.
     */
    private void sceneGraphModuleEventPerformed(DataEvent e) {

        // Additions, removals, scene loads and transform updates change the minimap; all other
        // scene events are ignored.
        switch (e.get(SceneGraphModule.Event.class)) {
            case SPATIAL_ADD:
                grabAndDisplaySpatialData(e);
                break;
            case SPATIAL_REMOVE:
            case SPATIAL_LOAD:
                // Remove and load share one path. Remove only drops the tokens of the branch,
                // while load first clears the whole list and then rebuilds tokens for the loaded
                // branch.
                final boolean load = e.get(SceneGraphModule.Event.class) == SceneGraphModule.Event.SPATIAL_LOAD;
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        if (load) {
                            getMinimapData().clear();
                        }
                        updateBranchTokens(e.get(Spatial.class), load);
                        getMinimapDisplay().repaint();
                    }
                });
                break;
            case TRANSFORM_UPDATE:
                updateSpatialLocation(e);
                break;
            default:
                break;
        }

    }

    private void updateSpatialLocation(final DataEvent e) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // The spatial is read by string key here. The whole branch is dropped and rebuilt,
                // so the children also get fresh shapes and labels from their new world
                // translations.
                updateBranchTokens((Spatial) e.get("spatial"), true);
            }
        });
    }

    private void updateMinimapToken(Spatial spatial, SpatialInfo info) {
        MinimapToken token = getToken(spatial);
        if (token != null) {
            token.setLabel(createLabelForSpatial(spatial, info));
            token.setShape(createShapeForSpatial(spatial, info));
            if (getMinimapDisplay().isShowing()) {
                getMinimapDisplay().repaint();
            }
        }
    }

    /**
     * Linear search by spatial name, returning null when nothing matches.
     */
    private MinimapToken getToken(Spatial spatial) {
        for (MinimapToken token : getMinimapData()) {
            if (token.getId().equals(spatial.getName())) {
                return token;
            }
        }
        return null;
    }

    /**
     * Drops the tokens of the spatial and its descendants, and with add makes them anew.
     */
    private void updateBranchTokens(Spatial s, boolean add) {
        // With no matching token, null is passed; ArrayList.remove then finds nothing and leaves
        // the list unchanged.
        getMinimapData().remove(getToken(s));
        // Only spatials carrying SpatialInfo get tokens, but descendants are visited either way.
        if (add && Utils.getSpatialInfo(s) != null) {
            createTokenForSpatial(s, Utils.getSpatialInfo(s));
        }
        // Recursion walks the whole subtree depth first and stops at leaves and empty nodes.
        if (s instanceof Node && ((Node) s).getQuantity() > 0) {
            for (Spatial c : ((Node) s).getChildren()) {
                updateBranchTokens(c, add);
            }
        }
    }

    private void grabAndDisplaySpatialData(final DataEvent e) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // Unlike the branch updates, an added spatial gets a token for itself only, not
                // for its children.
                Spatial spatial = e.get(Spatial.class);
                SpatialInfo info = Utils.getSpatialInfo(spatial);
                if (info != null) {
                    createTokenForSpatial(spatial, info);
                }
            }
        });
    }

    private void createTokenForSpatial(Spatial spatial, SpatialInfo info) {
        String type = info.getString("type");
        // Five types get tokens; any other type is logged and skipped, so it never appears on the
        // map or in popups.
        if ("terrainpage".equals(type) ||
            "model".equals(type) ||
            "box".equals(type) ||
            "tree".equals(type) || 
            "grassnode".equals(type)) {
            Shape area = createShapeForSpatial(spatial, info);
            MinimapToken token = new MinimapToken(spatial.getName());
            token.setPaint(getPaintForSpatial(info));
            token.setLabel(createLabelForSpatial(spatial, info));
            token.setShape(area);
            getMinimapData().add(token);

            // The display repaints after each single addition.
            getMinimapDisplay().repaint();
        } else {
            DebugPrinter.print(this, "To DO: create minimap token for type " + type + " ?");
        }
    }

    private String createLabelForSpatial(Spatial spatial, SpatialInfo info) {
        // The label uses the local translation, while the shape uses the world translation, so for
        // a child spatial the printed location can differ from where it is drawn.
        Vector3f loc = spatial.getLocalTranslation();
        final String text = "Id: " + spatial.getName() + "<br>" +
                            "Type: " + info.getString("type") + "<br>" +
                            "Location: (" + loc.x + "," + loc.y + "," + loc.z + ")";
        return text;
    }

    private Shape createShapeForSpatial(Spatial spatial, SpatialInfo info) {
        String type = info.getString("type");
        if ("terrainpage".equals(type)) {
            // Terrain pages cover their world bounding box projected onto x/z. Other spatials get
            // a fixed 3x3 square at their world translation. Example: (10, y, 20) gives the
            // rectangle (9, 19, 3, 3).
            TerrainPage page = (TerrainPage) spatial;
            // The casts require a terrainpage spatial to be a TerrainPage with a BoundingBox world
            // bound, otherwise a ClassCastException is thrown. For example, center (0, 0, 0) with
            // x and z extents of 64 gives (-64, -64, 128, 128).
            BoundingBox bounds = (BoundingBox) page.getWorldBound();
            Vector3f center = bounds.getCenter();
            Rectangle2D area = new Rectangle2D.Float(center.x - bounds.xExtent,
                    center.z - bounds.zExtent,
                    2 * bounds.xExtent,
                    2 * bounds.zExtent);
            return area;
        } else {
            Vector3f location = spatial.getWorldTranslation();
            Rectangle2D area = new Rectangle2D.Float(location.x - 1,
                    location.z - 1,
                    3,
                    3);
            return area;
        }

    }

    private Paint getPaintForSpatial(SpatialInfo info) {
        String type = info.getString("type");
        Color c = getTypeColorMap().get(type);
        if (c == null) {
            c = Color.GRAY;
        }
        // Alpha 128 of 255 makes the outlines about half transparent; a tree, for example, becomes
        // orange at alpha 128.
        c = new Color(c.getRed(), c.getGreen(), c.getBlue(), 128);
        return c;
    }

    /**
     * Minimap entry for one spatial. The id is the spatial name at creation and is used for every
     * lookup; label and shape can be replaced later, while paint is set only when the token is
     * created.
     */
    class MinimapToken {

        private Paint paint;
        private String label;
        private Shape shape;
        private final String id;

        MinimapToken(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }

        public void setShape(Shape shape) {
            this.shape = shape;
        }

        public Shape getShape() {
            return this.shape;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPaint(Paint paint) {
            this.paint = paint;
        }

        public Paint getPaint() {
            return this.paint;
        }
    }

    /**
     * Painting reads the outer module's token list and camera fields directly, on the event
     * thread.
     */
    class JDisplay extends JPanel {

        /**
         * These shapes are reused on every paint instead of being allocated each frame.
         */
        private Ellipse2D.Float cameraShape = new Ellipse2D.Float();
        private Line2D.Float cameraDir = new Line2D.Float();

        @Override
        protected void paintComponent(Graphics graphics) {
           
            Graphics2D g = (Graphics2D) graphics;
            super.paintComponent(g);
            int w = getWidth();
            int h = getHeight();
            int x0 = w / 2;
            int y0 = h / 2;
            // The black fill covers the whole panel, replacing the background cleared by super.
            g.setPaint(Color.BLACK);
            g.fillRect(0, 0, w, h);
            // Translating by half the panel size puts world (0, 0) at the center, matching the
            // offsets in popupInfo and relocateCamera.
            g.translate(x0, y0);

            for (MinimapToken token : getMinimapData()) {
                g.setPaint(token.getPaint());
                // Shapes are only outlined, never filled, and later tokens draw over earlier ones.
                g.draw(token.getShape());
            }

            Vector3f cameraLocation = getCameraLocation();
            Vector3f direction = getCameraDirection();
            g.setPaint(Color.WHITE);
            // The frame starts 3 units left of and above the camera, so the 7-unit circle is
            // centered half a unit right of and below the camera point.
            cameraShape.setFrame(cameraLocation.x - 3,
                    cameraLocation.z - 3,
                    7, 7);

            g.fill(cameraShape);

            cameraDir.x1 = cameraLocation.x;
            cameraDir.y1 = cameraLocation.z;
            // The heading line is 7 units times the x and z direction components; the default (0,
            // 0, -1) draws a 7-pixel line straight up.
            cameraDir.x2 = cameraDir.x1 + 7 * direction.x;
            cameraDir.y2 = cameraDir.y1 + 7 * direction.z;

            g.draw(cameraDir);
            // The translation is undone so the Graphics is left with its original origin.
            g.translate(-x0, -y0);
        }
    }
}
