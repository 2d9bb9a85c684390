/*
 * Provides a Swing panel for editing the render states of a jME Spatial, one state type at a time.
 * set() wraps each render state present on the spatial into the renderStates map and pushes it
 * into the matching per-type editor. A combo box picks the type to show, and the create and delete
 * buttons add a default wrapper or drop the existing one. Edits made in a sub-editor return
 * through stateEditorChange and go out as RENDER_STATE_CHANGE DataEvents. Drag and drop exchange
 * the whole wrapper set, and a drop fires RENDER_STATE_REBUILD. The renderStates map and the
 * chooser selection are the shared state, and updateEditorDisplay must run after either one
 * changes so the buttons and the shown editor match them.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.scene.Spatial;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.RenderState.StateType;

import it.beltevo.jupiter.datawrappers.renderstates.BlendStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.ClipStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.ColorMaskStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.CullStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.FogStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.GLSLShaderObjectsStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.MaterialStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.NullStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.ShadeStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.StencilStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.StippleStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.TextureStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.WireframeStateDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.ZBufferStateDataWrapper;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.RenderStateFactory;
import it.beltevo.jupiter.modules.basic.common.Utils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * Holds one RenderStateDataWrapper per state type and routes each type to its own sub-editor, and
 * the GUI exposes only one sub-editor at a time.
 */
public class RenderStateEditor extends BasicEditor
{

    /**
     * Event kinds put under the Event.class key of a DataEvent: RENDER_STATE_CHANGE carries a
     * single wrapper under RenderStateDataWrapper.class, and RENDER_STATE_REBUILD carries the
     * dropped collection under Collection.class.
     */
    public static enum Event {
        RENDER_STATE_CHANGE,
        RENDER_STATE_REBUILD;
    }
    /************************************** INITIALIZATION ***************************************/
    //------------------------------------- static init()-------------------------------------//
    public static RenderStateEditor newInstance(ImageArchiveModule imageArchiveModule, RenderStateFactory renderStateFactory)
    {

        // The titled borders are built here so the protected constructor can take other borders
        // from callers; editorBorder is passed in but the constructor only applies choiceBorder.
        Border choiceBorder = BorderFactory.createTitledBorder("Render States");
        Border editorBorder = BorderFactory.createTitledBorder("Edited Render State");
        RenderStateEditor instance =
                new RenderStateEditor(choiceBorder, editorBorder, imageArchiveModule, renderStateFactory);
        return instance;
    }
    /**
     * Handed to the texture sub-editor at construction.
     */
    private ImageArchiveModule imageArchive;
    /**
     * Turns jME RenderState objects into wrappers in set().
     */
    private RenderStateFactory wrapperFactory;

    /**
     * Named HashMap subtype for the per-type wrappers; a type absent from the map means the
     * spatial has no state of that type.
     */
    private static class RenderStates extends HashMap<RenderState.StateType, RenderStateDataWrapper>
    {
    };

    /**
     * Named HashMap subtype from state type to sub-editor; get returns null for types that have no
     * editor, such as Light.
     */
    private static class RenderStateEditors extends HashMap<RenderState.StateType, Editor>
    {
    };
    /************************************** INSTANCE VARIABLES ***************************************/
    private RenderStates renderStates = new RenderStates();
    /**
     * Filled once in the constructor and never changed afterwards.
     */
    private RenderStateEditors renderStateEditors = new RenderStateEditors();
    private BlendStateDataWrapperEditor blendStateEditor = new BlendStateDataWrapperEditor();
    private MaterialStateDataWrapperEditor materialStateEditor = MaterialStateDataWrapperEditor.newInstance();
    private ColorMaskStateDataWrapperEditor colorMaskStateEditor = ColorMaskStateDataWrapperEditor.newInstance();
    private ClipStateDataWrapperEditor clipStateEditor = ClipStateDataWrapperEditor.newInstance();
    private CullStateDataWrapperEditor cullStateEditor = CullStateDataWrapperEditor.newInstance();
    private ShadeStateDataWrapperEditor shadeStateEditor = ShadeStateDataWrapperEditor.newInstance();
    private StencilStateDataWrapperEditor stencilStateEditor = StencilStateDataWrapperEditor.newInstance();
    private FogStateDataWrapperEditor fogStateEditor = FogStateDataWrapperEditor.newInstance();
    private ZBufferStateDataWrapperEditor zBufferStateEditor = ZBufferStateDataWrapperEditor.newInstance();
    private StippleStateDataWrapperEditor stippleStateEditor = StippleStateDataWrapperEditor.newInstance();
    private WireframeStateDataWrapperEditor wireframeStateEditor = WireframeStateDataWrapperEditor.newInstance();
    private VertexProgramStateDataWrapperEditor vertexProgramStateEditor = VertexProgramStateDataWrapperEditor.newInstance();
    /**
     * Assigned in the constructor rather than here because it needs the ImageArchiveModule
     * argument.
     */
    private TextureStateDataWrapperEditor textureStateEditor;
    private GLSLShaderObjectsStateEditor glslShaderObjectsEditor = GLSLShaderObjectsStateEditor.newInstance();
    /**
     * Lists the editable state types in name order, and its selection decides which wrapper and
     * which editor every other method works on.
     */
    private GenericBoxModel<RenderState.StateType> stateTypeChooserModel;
    private JButton create = new JButton("create");
    private JButton remove = new JButton("delete");
    private JComboBox stateTypeChooser;
    /**
     * A 1x1 grid, so whichever single sub-editor component is installed fills the whole display
     * area.
     */
    private JPanel renderStateEditorDisplay = new JPanel(new GridLayout(1, 1));
    /**
     * Read by get(); no code in this class assigns it, so get() does not reflect the current
     * selection or map.
     */
    private RenderStateDataWrapper currentStateData;
    /**
     * Wraps the display panel so tall sub-editors can scroll.
     */
    private JScrollPane displayScroller = new JScrollPane(renderStateEditorDisplay);

    protected RenderStateEditor(Border choiceBorder, Border editorBorder,
            ImageArchiveModule imageArchiveModule, RenderStateFactory renderStateFactory)
    {
        this.wrapperFactory = renderStateFactory;
        this.imageArchive = imageArchiveModule;
        // Needs the image archive, so it cannot be created in a field initializer like the other
        // sub-editors.
        this.textureStateEditor = TextureStateDataWrapperEditor.newInstance(imageArchiveModule);

        //Register a DataEvent listener on all data editors
        //--------------------------------------------//
        DataEventListener eventListener = new DataEventListener()
        {

            // Any data change in the blend editor is routed to stateEditorChange, which reads the
            // edited wrapper back from the editor of the currently selected type.
            @Override
            public void dataEventPerformed(DataEvent e)
            {
                stateEditorChange();
            }
        };

        blendStateEditor.addDataEventListener(eventListener);

        DataEventListener EDITORS_LISTENER = new DataEventListener()
        {

            @Override
            public void dataEventPerformed(DataEvent e)
            {
                stateEditorChange();
            }
        };

        // Every other sub-editor shares one listener with the same effect. The change is
        // attributed to the chooser's selected type, not to the editor that fired, which is
        // correct while only the shown editor can be edited.
        vertexProgramStateEditor.addDataEventListener(EDITORS_LISTENER);
        materialStateEditor.addDataEventListener(EDITORS_LISTENER);
        colorMaskStateEditor.addDataEventListener(EDITORS_LISTENER);
        clipStateEditor.addDataEventListener(EDITORS_LISTENER);
        cullStateEditor.addDataEventListener(EDITORS_LISTENER);
        shadeStateEditor.addDataEventListener(EDITORS_LISTENER);
        stencilStateEditor.addDataEventListener(EDITORS_LISTENER);
        textureStateEditor.addDataEventListener(EDITORS_LISTENER);
        fogStateEditor.addDataEventListener(EDITORS_LISTENER);
        zBufferStateEditor.addDataEventListener(EDITORS_LISTENER);
        stippleStateEditor.addDataEventListener(EDITORS_LISTENER);
        wireframeStateEditor.addDataEventListener(EDITORS_LISTENER);
        glslShaderObjectsEditor.addDataEventListener(EDITORS_LISTENER);


        //Create a map that associates the Render state enums to the wrapper editors
        //-----------------------------------------------------------------------//
        renderStateEditors.put(StateType.GLSLShaderObjects, glslShaderObjectsEditor);
        // Each mapped type gets exactly one editor instance, reused across spatials; set() and
        // updateEditorDisplay push new wrappers into these same instances.
        renderStateEditors.put(StateType.Blend, blendStateEditor);
        renderStateEditors.put(StateType.Material, materialStateEditor);
        renderStateEditors.put(StateType.ColorMask, colorMaskStateEditor);
        renderStateEditors.put(StateType.Clip, clipStateEditor);
        renderStateEditors.put(StateType.Cull, cullStateEditor);
        renderStateEditors.put(StateType.Shade, shadeStateEditor);
        renderStateEditors.put(StateType.Stencil, stencilStateEditor);
        renderStateEditors.put(StateType.Texture, textureStateEditor);
        renderStateEditors.put(StateType.Fog, fogStateEditor);
        renderStateEditors.put(StateType.ZBuffer, zBufferStateEditor);
        renderStateEditors.put(StateType.Stipple, stippleStateEditor);
        renderStateEditors.put(StateType.Wireframe, wireframeStateEditor);
        renderStateEditors.put(StateType.VertexProgram, vertexProgramStateEditor);


        //Create a sorted list of editable RenderState.StateTypes
        //------------------------------------------------------//
        StateType[] renderStateTypes = RenderState.StateType.values();

        // Sorts a full copy of the type values by name.
        Arrays.sort(renderStateTypes, new Comparator<StateType>()
        {

            @Override
            public int compare(StateType o1, StateType o2)
            {
                return o1.name().compareTo(o2.name());
            }
        });


        List<RenderState.StateType> editableStates = new LinkedList<RenderState.StateType>();

        // Builds the chooser list from every state type except VertexProgram, FragmentProgram and
        // Light, so none of those three can ever be selected, created or removed through the
        // chooser.
        for (RenderState.StateType t : RenderState.StateType.values())
        {
            if (t == RenderState.StateType.VertexProgram ||
                    t == RenderState.StateType.FragmentProgram ||
                    t == RenderState.StateType.Light)
            {
                continue;
            }
            else
            {
                editableStates.add(t);
            }
        }

        // Orders the chooser alphabetically by enum name, so for example Blend is listed ahead of
        // Clip, ColorMask and Cull.
        Collections.sort(editableStates, new Comparator<StateType>()
        {

            @Override
            public int compare(StateType o1, StateType o2)
            {
                return o1.name().compareTo(o2.name());
            }
        });

        stateTypeChooserModel = new GenericBoxModel<RenderState.StateType>(editableStates);
        // Assumes at least one editable type; an empty list would throw here. This starting
        // selection is the type that updateEditorDisplay first reads.
        stateTypeChooserModel.setSelectedItem(editableStates.get(0));
        stateTypeChooser = new JComboBox(stateTypeChooserModel);
        stateTypeChooser.setEditable(false);



        //Make create and remove children MINI in slightly ameliorate the gui appearence
        //------------------------------------------------------------------------------//
        Font miniFont = create.getFont();
        // The float cast makes the product floating point, so no integer truncation happens: a
        // 12pt font becomes 12 * 80 / 100 = 9.6pt.
        miniFont = miniFont.deriveFont((float) miniFont.getSize() * 80 / 100);
        create.setFont(miniFont);
        remove.setFont(miniFont);
        // Small margins keep the shrunken buttons close to the height of the combo box.
        create.setMargin(new Insets(2, 2, 2, 2));
        remove.setMargin(new Insets(2, 2, 2, 2));


        //Create main component
        //-----------------------//
        JPanel boxContainer = new JPanel(new GridBagLayout());

        // One constraints object is reused for all three cells, so values set for an earlier cell
        // carry over unless they are overwritten.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Only the chooser has a nonzero weightx, so it takes all extra horizontal space and the
        // buttons stay at their preferred width.
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        boxContainer.add(stateTypeChooser, constraints);

        constraints.fill = GridBagConstraints.BOTH;
        // The left inset of 2 also stays in effect for the remove button because the constraints
        // object is shared.
        constraints.insets.left = 2;
        constraints.gridx = 1;
        constraints.weightx = 0;
        boxContainer.add(create, constraints);

        constraints.gridx = 2;
        constraints.weightx = 0;
        boxContainer.add(remove, constraints);

        //Drag and drop
        JPanel dpPanel = new JPanel(new GridLayout(2, 1));
        JLabel dragLabel = new JLabel(Utils.DRAG_ICON);
        JLabel dropLabel = new JLabel(Utils.DROP_ICON);
        dragLabel.setToolTipText("<html>You can drag this render state to the <font color=red>Render State Archive</font></html>");
        dropLabel.setToolTipText("<html>You can drop here an <font color=red>Archived Render State</font></html>");
        dpPanel.add(dragLabel);
        dpPanel.add(dropLabel);

        // The drag and drop icons sit to the left of the chooser row and only explain the gesture;
        // the actual drag source and drop target are the whole panel.
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(dpPanel, BorderLayout.WEST);
        topPanel.add(boxContainer, BorderLayout.CENTER);


        //Editor Component
        //------------------//
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(topPanel, BorderLayout.NORTH);
        // An always-visible vertical scrollbar keeps the viewport width fixed when editors of
        // different heights are swapped in.
        displayScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        panel.add(displayScroller, BorderLayout.CENTER);

        //Borders
        //---------------//
        boxContainer.setBorder(choiceBorder);

        // Picking another type refreshes the display and the button states for the new selection.
        stateTypeChooser.addItemListener(new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // A selection change sends both a DESELECTED event for the old item and a SELECTED
                // event for the new one, and this filter makes the display refresh once.
                if (e.getStateChange() == e.SELECTED)
                {
                    stateTypeChooserItemStateChanged(e);
                }
            }
        });

        // Both buttons share one listener, which tells them apart by event source.
        create.addActionListener(actionListener);
        remove.addActionListener(actionListener);

        //--------------------------------------dnd----------------------------------------------//
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(panel, DnDConstants.ACTION_LINK, new DragGestureListener()
        {

            @Override
            public void dragGestureRecognized(DragGestureEvent dge)
            {
                renderStateEditorDragEventPerformed(dge);
            }
        });


        //----------------------drop target
        new DropTarget(panel, new DropTargetAdapter()
        {

            public void drop(DropTargetDropEvent dtde)
            {
                renderStateEditorDropEventPerformed(dtde);
            }
        });

        // Publishes the assembled panel through the editorComponent field inherited from
        // BasicEditor.
        editorComponent = panel;

    }

    /************************************** IMPLEMENTATION *****************************************/
    //--------------------------------dnd--------------------------------------------//
    private void renderStateEditorDropEventPerformed(DropTargetDropEvent e)
    {
        // Drops in any other flavor are ignored without being accepted or rejected.
        if (e.isDataFlavorSupported(WrapperListDataFlavor.DROP_FLAVOR))
        {
            // The drop is accepted before the data is read, and dropComplete(true) is reported
            // only if reading and installing succeed. Any failure, including an element that is
            // not a RenderStateDataWrapper, is only logged.
            e.acceptDrop(DnDConstants.ACTION_LINK);
            Transferable t = e.getTransferable();
            try
            {
                Collection<?> wrappers = Collection.class.cast(t.getTransferData(WrapperListDataFlavor.DROP_FLAVOR));
                installRenderStateData(wrappers);
                e.dropComplete(true);
            }
            catch (Exception ex)
            {
                DebugPrinter.print(this, "Unexpected exception");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Merges dropped wrappers into the current set rather than replacing it: types not in the drop
     * keep their wrappers, and when the drop holds two wrappers of the same type, the later one
     * wins.
     */
    private void installRenderStateData(Collection<?> data)
    {
        // Events are off while the dropped wrappers are pushed into the sub-editors. Afterwards
        // one RENDER_STATE_REBUILD carrying the whole dropped collection is fired, instead of
        // per-state change events.
        disableEvents();
        for (Object o : data)
        {
            // Each element must be a RenderStateDataWrapper; any other element throws
            // ClassCastException, which the drop handler catches.
            RenderStateDataWrapper wrapper = (RenderStateDataWrapper) o;
            DebugPrinter.print(this, "Acquiring Render State " + wrapper.getTargetStateType());
            renderStates.put(wrapper.getTargetStateType(), wrapper);
            Editor editor = renderStateEditors.get(wrapper.getTargetStateType());
            // some state types (e.g. Light) have no editor
            if (editor != null)
            {
                editor.set(wrapper);
            }
        }

        enableEvents();
        // Refreshes the display because the selected type may have just gained a wrapper, which
        // switches the enabled state of create and delete.
        updateEditorDisplay();

        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.RENDER_STATE_REBUILD);
        // Listeners get the collection exactly as dropped, so they see only the dropped wrappers,
        // not the merged map.
        event.set(Collection.class, data);
        fireEvent(event);
    }


    private void renderStateEditorDragEventPerformed(DragGestureEvent dge)
    {
        // Snapshots the current wrappers into a list; the capacity of 10 is only a starting size.
        ArrayList<RenderStateDataWrapper> data = new ArrayList<RenderStateDataWrapper>(10);
        for (RenderStateDataWrapper s : renderStates.values())
        {
            data.add(s);
        }

        // When the spatial has no states, nothing is dragged and the gesture is ignored.
        if (data.size() != 0)
        {
            dge.startDrag(DragSource.DefaultLinkDrop,
                    WrapperListTransferable.newInstance(data, WrapperListDataFlavor.DRAG_FLAVOR));
        }
    }

    /**************************************************************/
    private void stateEditorChange()
    {
        // Assumes the selected type has an editor, which holds for every chooser type because the
        // chooser excludes Light and the unmapped program types.
        StateType stateType = stateTypeChooserModel.getSelectedItem();
        // The sub-editor's get() gives the edited wrapper, which replaces the stored entry, so the
        // map follows edits before listeners are notified.
        RenderStateDataWrapper data = (RenderStateDataWrapper) renderStateEditors.get(stateType).get();
        renderStates.put(stateType, data);
        DebugPrinter.print(this, "Firing Render State Change...");
        fireChangeEvent(data);
    }

    /**
     * Loads a Spatial (the argument is cast, so any other type throws ClassCastException) and
     * rebuilds the wrapper map from the render states it has.
     */
    @Override
    public void set(Object spatialInstance)
    {
        // Clearing first drops every wrapper left from the previous spatial, so only the states
        // present on this spatial remain.
        renderStates.clear();
        Spatial spatial = (Spatial) spatialInstance;
        for (RenderState.StateType r : RenderState.StateType.values())
        {
            RenderState original = spatial.getRenderState(r);
            if (original != null)
            {
                // Each present state is wrapped together with the spatial's info and handed to its
                // editor when one exists; states without an editor, such as Light, are still kept
                // in the map and so are included in drags.
                RenderStateDataWrapper data = wrapperFactory.wrap(original, Utils.getSpatialInfo(spatial));
                renderStates.put(r, data);
                Editor editor = renderStateEditors.get(r);
                // some state types (e.g. Light) have no editor
                if (editor != null)
                {
                    editor.set(data);
                }
            }
            else
            {
                renderStates.remove(r);
            }
        }
        // Always returns to the alphabetically first editable type. Selecting an index that is
        // already selected fires no item event, so the explicit refresh below is still needed.
        stateTypeChooser.setSelectedIndex(0);
        updateEditorDisplay();
    }

    /**************************************************************/

    private void updateEditorDisplay()
    {
        StateType type = stateTypeChooserModel.getSelectedItem();
        RenderStateDataWrapper state = renderStates.get(type);
        if (state == null)
        {
            create.setEnabled(true);
            remove.setEnabled(false);
            renderStateEditorDisplay.removeAll();
            renderStateEditorDisplay.revalidate();
            renderStateEditorDisplay.repaint();
        }
        else
        {
            create.setEnabled(false);
            remove.setEnabled(true);
            // Throws only if a wrapper exists for the selected type but no editor is mapped for
            // it.
            Editor editor = renderStateEditors.get(type);
            if (editor == null)
            {
                throw new UnsupportedOperationException(state + " not supported.");
            }

            // The wrapper is pushed into the editor again before it is shown, so the editor
            // displays the current map entry even if it was replaced by create or by a drop.
            editor.set(state);
            renderStateEditorDisplay.removeAll();
            renderStateEditorDisplay.add(editor.getComponent());
            renderStateEditorDisplay.revalidate();

        }
        // Repaints the chooser so its rendering picks up the new state.
        stateTypeChooser.repaint();
    }
    /**************************************************************/
    private final ActionListener actionListener = new ActionListener()
    {

        // Create is enabled only when the selected type has no wrapper, and delete only when it
        // has one, so each branch runs against the matching map state.
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == create)//create
            {
                // Each case stores a fresh default wrapper for the selected type, refreshes the
                // display so its editor appears, and then announces the new wrapper. A chooser
                // type with no case here is left unchanged.
                switch ((StateType) stateTypeChooserModel.getSelectedItem())
                {
                    case Blend:
                        BlendStateDataWrapper wrapper = BlendStateDataWrapper.newInstance();
                        renderStates.put(StateType.Blend, wrapper);
                        updateEditorDisplay();
                        fireChangeEvent(wrapper);
                        break;

                    case Material:
                        MaterialStateDataWrapper wrapper1 = MaterialStateDataWrapper.newInstance();
                        renderStates.put(StateType.Material, wrapper1);
                        updateEditorDisplay();
                        fireChangeEvent(wrapper1);
                        break;

                    case ColorMask:
                        ColorMaskStateDataWrapper wrapper2 = ColorMaskStateDataWrapper.newInstance();
                        renderStates.put(StateType.ColorMask, wrapper2);
                        updateEditorDisplay();
                        fireChangeEvent(wrapper2);
                        break;

                    case Clip:
                        ClipStateDataWrapper wrapper3 = ClipStateDataWrapper.newInstance();
                        renderStates.put(StateType.Clip, wrapper3);
                        updateEditorDisplay();
                        fireChangeEvent(wrapper3);
                        break;

                    case Cull:
                        CullStateDataWrapper wrapper4 = CullStateDataWrapper.newInstance();
                        renderStates.put(StateType.Cull, wrapper4);
                        updateEditorDisplay();
                        fireChangeEvent(wrapper4);
                        break;

                    case Shade:
                        ShadeStateDataWrapper wrapper5 = ShadeStateDataWrapper.newInstance();
                        renderStates.put(StateType.Shade, wrapper5);
                        updateEditorDisplay();
                        fireChangeEvent(wrapper5);
                        break;

                    case Stencil:
                        StencilStateDataWrapper wrapper6 = StencilStateDataWrapper.newInstance();
                        renderStates.put(StateType.Stencil, wrapper6);
                        updateEditorDisplay();
                        fireChangeEvent(wrapper6);
                        break;

                    case Texture:
                        TextureStateDataWrapper wrapper7 = TextureStateDataWrapper.newInstance();
                        renderStates.put(StateType.Texture, wrapper7);
                        updateEditorDisplay();
                        fireChangeEvent(wrapper7);
                        break;
                    case Fog:
                        FogStateDataWrapper wrapper8 = FogStateDataWrapper.newInstance();
                        renderStates.put(StateType.Fog, wrapper8);
                        
                        // For Fog the display refresh, which calls editor.set, runs with events
                        // disabled, the same bracket installRenderStateData uses around
                        // editor.set.
                        disableEvents();
                        updateEditorDisplay();
                        enableEvents();
                        
                        fireChangeEvent(wrapper8);
                        break;
                    case ZBuffer:
                        ZBufferStateDataWrapper wrapper9 = ZBufferStateDataWrapper.newInstance();
                        renderStates.put(StateType.ZBuffer, wrapper9);
                        updateEditorDisplay();
                        fireChangeEvent(wrapper9);
                        break;
                    case Stipple:
                        StippleStateDataWrapper wrapper10 = StippleStateDataWrapper.newInstance();
                        renderStates.put(StateType.Stipple, wrapper10);
                        updateEditorDisplay();
                        fireChangeEvent(wrapper10);
                        break;
                    case Wireframe:
                        WireframeStateDataWrapper wrapper11 = WireframeStateDataWrapper.newInstance();
                        renderStates.put(StateType.Wireframe, wrapper11);
                        updateEditorDisplay();
                        fireChangeEvent(wrapper11);
                        break;
                    case GLSLShaderObjects:
                        GLSLShaderObjectsStateDataWrapper wrapper12 = GLSLShaderObjectsStateDataWrapper.newInstance();
                        renderStates.put(StateType.GLSLShaderObjects, wrapper12);
                        updateEditorDisplay();
                        fireChangeEvent(wrapper12);
                        break;
                }
            }
            else if (e.getSource() == remove)
            {
                StateType currentEditedType = (StateType) stateTypeChooserModel.getSelectedItem();
                // After removal the type has no wrapper, so the refresh clears the display and
                // re-enables create.
                renderStates.remove(currentEditedType);
                updateEditorDisplay();
                // A NullStateDataWrapper for the removed type is sent instead of a real wrapper,
                // so listeners learn which state type went away.
                fireChangeEvent(NullStateDataWrapper.newInstance(currentEditedType));
            }
        }
    };


    /**************************************************************/

    private void stateTypeChooserItemStateChanged(ItemEvent e)
    {
        updateEditorDisplay();
    }
    /************************************** NOTIFICATIONS******************************************/

    private void fireChangeEvent(RenderStateDataWrapper data)
    {
        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.RENDER_STATE_CHANGE);
        event.set(RenderStateDataWrapper.class, data);
        fireEvent(event);
    }

    /**
     * Returns currentStateData, not a wrapper from renderStates; callers that need the states
     * should use the fired events.
     */
    @Override
    public RenderStateDataWrapper get()
    {
        return currentStateData;
    }
}
