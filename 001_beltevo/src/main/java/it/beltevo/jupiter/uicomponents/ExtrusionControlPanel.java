/*
 * Builds the extrusion tool's Swing control panel and turns each widget action into a call on the
 * ExtrusionTool. Buttons and check boxes share one ActionListener per group, which picks the tool
 * call by comparing the event source; spinners call the tool on every change. Render-state events
 * from the RenderStateEditor are passed to the same tool, and that editor's component fills the
 * panel below the controls. The panel holds no value of its own, so set and get throw and it is
 * useful only as the component assembled in the constructor.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.math.Vector2f;

import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.icons.Icons;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.tools.ExtrusionTool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExtrusionControlPanel extends BasicEditor
{
    private final RenderStateEditor RSEDITOR;
    private final ExtrusionTool EXTRUSION_TOOL;    
    private final JButton lastMeshRemove = new JButton("Delete");
    private final JButton lastMeshFlipNormals = new JButton("Flip Normals");
    private final JButton lastMeshRotateUV = new JButton("Rotate UV");
    private final JButton lastMeshUpdateRenderState = new JButton("Update RenderState");
    private final JButton camUp = new JButton(Icons.UP);
    private final JButton camDown = new JButton(Icons.DOWN);
    private final JButton camLeft = new JButton(Icons.LEFT);
    private final JButton camRight = new JButton(Icons.RIGHT);
    private final JButton camForth = new JButton(Icons.FORTH);
    private final JButton camBack = new JButton(Icons.BACK);
    private final JButton camRx = new JButton("RX");
    private final JButton camRy = new JButton("RY");
    private final JButton camRz = new JButton("RZ");
    /**
     * Texture scale spinners start at 1.0, never go below 0.1, have no upper bound and step by
     * 0.5; stepping down from 0.5 would give 0.0, which is below the minimum, so the model refuses
     * and the value stays at 0.5.
     */
    private final JSpinner uscale = new JSpinner(new SpinnerNumberModel(1.0d, 0.1d, null, 0.5d));
    private final JSpinner vscale = new JSpinner(new SpinnerNumberModel(1.0d, 0.1d, null, 0.5d));
    private final JButton detachRenderState = new JButton("Clone RenderState");
    /**
     * Only one of these two boxes can be selected at a time, through the ButtonGroup set up in the
     * constructor.
     */
    private final JCheckBox modeSkeleton = new JCheckBox("Skeleton");
    private final JCheckBox modeJoinLine = new JCheckBox("Join Opposite Lines");
    private final JButton clearSkeleton = new JButton("Clear Skeleton");
    private final JButton removeLastSkeletonSegment = new JButton("Remove Last Segment");

    public ExtrusionControlPanel(RenderStateEditor ed, ExtrusionTool tool)
    {
        this.EXTRUSION_TOOL = tool;
        this.RSEDITOR = ed;
        // Passes render-state edits on to the tool; the payload type depends on the event kind, a
        // single RenderStateDataWrapper for a change and a Collection for a rebuild.
        this.RSEDITOR.addDataEventListener(new DataEventListener()
        {
            @Override
            public void dataEventPerformed(DataEvent e)
            {
                // A switch on a null enum throws NullPointerException, so every event this editor
                // fires must carry a RenderStateEditor.Event entry; kinds not listed below are
                // ignored.
                switch (e.get(RenderStateEditor.Event.class))
                {
                    case RENDER_STATE_CHANGE:
                        EXTRUSION_TOOL.updateRenderState(e.get(RenderStateDataWrapper.class));
                        break;
                    case RENDER_STATE_REBUILD:
                        // Collection.class is a raw key, so the element type of what reaches the
                        // tool is not checked here.
                        EXTRUSION_TOOL.updateRenderState(e.get(Collection.class));
                        break;
                }
            }
        });
        JPanel skeletonPanel = new JPanel(new GridLayout(2,1));
        skeletonPanel.setBorder(new TitledBorder("Skeleton Controls"));
        skeletonPanel.add(this.clearSkeleton);
        skeletonPanel.add(this.removeLastSkeletonSegment);
        this.installSkeletonButtonListener();
        
        // setSelected fires no ActionEvent, and the mode listener is only added further down
        // anyway, so the tool is not told about this default and keeps its own starting mode until
        // the user clicks a box.
        this.modeJoinLine.setSelected(true);
        // The ButtonGroup makes the two boxes act as radio buttons; clicking the box that is
        // already selected still fires an action and repeats the same mode call.
        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(this.modeJoinLine);
        modeGroup.add(this.modeSkeleton);
        this.installModeButtonListener();
        JPanel modePanel = new JPanel(new GridLayout(1,2));
        modePanel.add(this.modeJoinLine);
        modePanel.add(this.modeSkeleton);
        modePanel.setBorder(new TitledBorder("Tool Mode"));
        
        // Twelve cells are filled row by row: glue, Forth, glue, Up; then Left, glue, Right, glue;
        // then glue, Back, glue, Down. The first three columns form a direction cross and the
        // fourth column holds Up above Down.
        JPanel camPanel = new JPanel(new GridLayout(3, 4, 4, 4));
        camPanel.add(Box.createHorizontalGlue());
        camPanel.add(this.camForth);
        camPanel.add(Box.createHorizontalGlue());
        camPanel.add(this.camUp);
        camPanel.add(this.camLeft);
        camPanel.add(Box.createHorizontalGlue());
        camPanel.add(this.camRight);
        camPanel.add(Box.createHorizontalGlue());
        camPanel.add(Box.createHorizontalGlue());
        camPanel.add(this.camBack);
        camPanel.add(Box.createHorizontalGlue());
        camPanel.add(this.camDown);
        this.installCamPanelListener();
        // The rotation buttons sit beside the grid in the flow container, not inside it.
        JPanel camPanelContainer = new JPanel(new FlowLayout(FlowLayout.CENTER));
        camPanelContainer.add(camPanel);
        camPanelContainer.add(this.camRx);
        camPanelContainer.add(this.camRy);
        camPanelContainer.add(this.camRz);
        camPanelContainer.setBorder(new TitledBorder("Camera Location"));
        Utils.reduceFont(this.lastMeshRemove, 80);
        Utils.reduceFont(this.lastMeshFlipNormals, 80);
        Utils.reduceFont(this.lastMeshRotateUV, 80);
        Utils.reduceFont(this.lastMeshUpdateRenderState, 80);
        Utils.reduceFont(this.detachRenderState, 80);
        // Seven components in a four-by-two grid: Delete and Flip Normals, Rotate UV and Update
        // RenderState, Clone RenderState and the U spinner, then the V spinner with the last cell
        // left empty.
        JPanel buttonPanel = new JPanel(new GridLayout(4, 2, 2, 2));
        buttonPanel.add(this.lastMeshRemove);
        buttonPanel.add(this.lastMeshFlipNormals);
        buttonPanel.add(this.lastMeshRotateUV);
        buttonPanel.add(this.lastMeshUpdateRenderState);
        buttonPanel.add(this.detachRenderState);
        buttonPanel.add(this.uscale);
        buttonPanel.add(this.vscale);
        buttonPanel.setBorder(new TitledBorder("Last Quad"));
        this.uscale.setToolTipText("U Scale");
        this.vscale.setToolTipText("V Scale");
        // Each change sends the new scale straight to the tool as a float; this model holds Double
        // values, so the cast to Number always succeeds.
        this.uscale.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                EXTRUSION_TOOL.setLastMeshUScale(((Number)uscale.getValue()).floatValue());
            }
        });
        this.vscale.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                EXTRUSION_TOOL.setLastMeshVScale(((Number)vscale.getValue()).floatValue());
            }
        });        
        this.installLastMeshListener();
        
        // Integer spinner from 1 upward with step 1; it is a local captured by the listener below,
        // so it must stay effectively final.
        JSpinner gridSize = new JSpinner(new SpinnerNumberModel(1, 1, null, 1));
        gridSize.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                EXTRUSION_TOOL.setGridSize(((Number)gridSize.getValue()).intValue());
            }
        });
        JPanel gridSizePanel = new JPanel(new GridLayout(1,1));
        gridSizePanel.add(gridSize);
        gridSizePanel.setBorder(new TitledBorder("Grid Size"));
        
        // BorderLayouts are nested: last-quad buttons on top, then mode, skeleton and grid size
        // stacked in the middle, camera controls at the bottom. The whole block goes NORTH so it
        // keeps its preferred height and the render-state editor in CENTER takes the remaining
        // space.
        JPanel upper = new JPanel(new BorderLayout());
        upper.add(buttonPanel, BorderLayout.NORTH);
        JPanel upper2 = new JPanel(new BorderLayout());
        upper2.add(modePanel, BorderLayout.NORTH);
        upper2.add(skeletonPanel, BorderLayout.CENTER);
        upper2.add(gridSizePanel, BorderLayout.SOUTH);
        upper.add(upper2, BorderLayout.CENTER);
        upper.add(camPanelContainer, BorderLayout.SOUTH);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(upper, BorderLayout.NORTH);
        panel.add(this.RSEDITOR.getComponent(), BorderLayout.CENTER);
        // Assigning the inherited editorComponent is what exposes the layout built above.
        this.editorComponent = panel;
        this.editorComponent.setName("Extrusion Tool");
    }

    /**
     * One listener serves both skeleton buttons and chooses the tool call by comparing the event
     * source by reference.
     */
    private void installSkeletonButtonListener()
    {
        ActionListener listener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (e.getSource() == removeLastSkeletonSegment)
                    EXTRUSION_TOOL.removeLastSkeletonSegment();
                 else if (e.getSource() == clearSkeleton)
                     EXTRUSION_TOOL.clearSkeleton();
            }
        };
        this.removeLastSkeletonSegment.addActionListener(listener);
        this.clearSkeleton.addActionListener(listener);
    }
    
    /**
     * Each box maps to one mode setter on the tool; the ButtonGroup ensures the box just clicked
     * is the one now selected.
     */
    private void installModeButtonListener()
    {
        ActionListener listener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (e.getSource() == modeJoinLine)
                    EXTRUSION_TOOL.setJoinMode();
                else if (e.getSource() == modeSkeleton)
                    EXTRUSION_TOOL.setSkeletonMode();
            }
        };
        this.modeJoinLine.addActionListener(listener);
        this.modeSkeleton.addActionListener(listener);
    }

    /**
     * The five last-mesh buttons share one listener; the two scale spinners are handled separately
     * by change listeners in the constructor.
     */
    private void installLastMeshListener()
    {
        ActionListener listener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (e.getSource() == lastMeshFlipNormals)
                    EXTRUSION_TOOL.flipLastMeshNormals();
                else if (e.getSource() == lastMeshRemove)
                    EXTRUSION_TOOL.removeLastMesh();
                else if (e.getSource() == lastMeshRotateUV)
                    EXTRUSION_TOOL.rotateUV();
                else if (e.getSource() == lastMeshUpdateRenderState)
                    EXTRUSION_TOOL.updateLastMeshRenderState();
                else if (e.getSource() == detachRenderState)
                    EXTRUSION_TOOL.detachLastMeshRenderState();
            }
        };
        this.lastMeshFlipNormals.addActionListener(listener);
        this.lastMeshRemove.addActionListener(listener);
        this.lastMeshRotateUV.addActionListener(listener);
        this.lastMeshUpdateRenderState.addActionListener(listener);
        this.detachRenderState.addActionListener(listener);
    }
    
    /**
     * Move buttons pass a unit step along one axis: Up and Down on y, Left and Right on x, Forth
     * at z = -1 and Back at z = +1. Rotate buttons pass the unit axis, for example RX gives (1, 0,
     * 0); the tool decides how far each step goes.
     */
    private void installCamPanelListener()
    {
        ActionListener listener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (e.getSource() == camUp)
                {
                    EXTRUSION_TOOL.moveCamera(0, 1, 0);
                }
                else if (e.getSource() == camDown)
                {
                    EXTRUSION_TOOL.moveCamera(0, -1, 0);
                }
                else if (e.getSource() == camLeft)
                {
                    EXTRUSION_TOOL.moveCamera(-1, 0, 0);
                }
                else if (e.getSource() == camRight)
                {
                    EXTRUSION_TOOL.moveCamera(1, 0, 0);
                }
                else if (e.getSource() == camForth)
                {
                    EXTRUSION_TOOL.moveCamera(0, 0, -1);
                }
                else if (e.getSource() == camBack)
                {
                    EXTRUSION_TOOL.moveCamera(0, 0, 1);
                }
                else if (e.getSource() == camRx)
                {
                    EXTRUSION_TOOL.rotateCamera(1, 0, 0);
                }
                else if (e.getSource() == camRy)
                {
                    EXTRUSION_TOOL.rotateCamera(0, 1, 0);
                }
                else if (e.getSource() == camRz)
                {
                    EXTRUSION_TOOL.rotateCamera(0, 0, 1);
                }
            }
        };
        this.camUp.addActionListener(listener);
        this.camDown.addActionListener(listener);
        this.camLeft.addActionListener(listener);
        this.camRight.addActionListener(listener);
        this.camForth.addActionListener(listener);
        this.camBack.addActionListener(listener);
        this.camRx.addActionListener(listener);
        this.camRy.addActionListener(listener);
        this.camRz.addActionListener(listener);
    }    

    /**
     * The panel has no single value to load, so set throws; it cannot be driven like the value
     * editors.
     */
    @Override
    public void set(Object value)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reading a value is likewise unsupported.
     */
    @Override
    public Object get()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Four corner UV editors whose default coordinates (1,1), (0,1), (0,0), (1,0) appear in that
     * order in the 2 by 2 grid, read row by row.
     */
    class QuadUVPanel extends JPanel
    {
        private UVPanel v0,  v1,  v2,  v3;
        
        QuadUVPanel(ChangeListener cl)
        {
            super(new GridLayout(2,2,4,4));
            this.add(v0 = new UVPanel(cl, 1, 1));
            this.add(v1 = new UVPanel(cl, 0, 1));
            this.add(v2 = new UVPanel(cl, 0, 0));
            this.add(v3 = new UVPanel(cl, 1, 0));
        }
        
        /**
         * Builds a new array in v0 to v3 order on every call from the spinners' current values.
         */
        public Vector2f[] getUV()
        {
            return new Vector2f[]{v0.getUV(),v1.getUV(), v2.getUV(), v3.getUV()};
        }
    }
    
    /**
     * Spinner pair for one UV coordinate; with range -1 to 1 and step 1, each component can only
     * be -1, 0 or 1.
     */
    class UVPanel extends JPanel
    {
        private SpinnerNumberModel us;
        private SpinnerNumberModel vs;
        
        UVPanel(ChangeListener cl, int u, int v)
        {
            super (new FlowLayout());
            us = new SpinnerNumberModel(u, -1, 1, 1);
            vs = new SpinnerNumberModel(v, -1, 1, 1);
            add(new JLabel("U"));
            add(new JSpinner(us));
            add(new JLabel("V"));
            add(new JSpinner(vs));
            // The same listener goes on both models, and QuadUVPanel hands one listener to all
            // four panels, so a change to any of the eight spinners reaches it; it must then call
            // getUV to read the values.
            us.addChangeListener(cl);
            vs.addChangeListener(cl);
        }
        
        public Vector2f getUV()
        {
            // Both numbers are read from the models at call time, so the vector matches the
            // spinners as they are now.
            return new Vector2f(us.getNumber().floatValue(), vs.getNumber().floatValue());
        }
    }
}
