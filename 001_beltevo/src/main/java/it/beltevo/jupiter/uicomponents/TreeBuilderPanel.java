/*
 * Builds a Swing editor for procedural tree settings and turns each user action into a DataEvent
 * handed to fireEvent, tagged with a value of the nested Event enum under the Event.class key.
 * Three spinners send global numbers, two image labels accept drag-and-drop of archive images, and
 * six buttons add or remove branch levels or request tree and forest generation. Each level is an
 * inner LevelControls editor, kept both in the levels list and as a child of levelsContainer in
 * the same order. Generation requests snapshot every level into a TreeLevelData.List. The panel's
 * own set and get are not supported.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveDataFlavor;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;
import it.beltevo.jupiter.modules.basic.scriptmanager.RowLayout;
import it.beltevo.jupiter.treegen.TreeLevelData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TreeBuilderPanel extends BasicEditor {

    /**
     * Last image dropped on the leaves label; null until the first drop there.
     */
    private ImageArchiveImage leafImage;
    /**
     * Last image dropped on the bark label; null until the first drop there.
     */
    private ImageArchiveImage barkImage;
    private JLabel leafImageContainer;
    private JLabel branchImageContainer;
    private JComponent levelsContainer;
    /**
     * Level editors in top-to-bottom order, matching the children of levelsContainer; addNewLevel
     * and removeLastLevel update both together so the two stay in step.
     */
    private List<LevelControls> levels;
    /**
     * One shared listener, registered on every LevelControls when it is added and detached when it
     * is removed.
     */
    private DataEventListener levelListener;

    /**
     * Kind of request carried by each fired DataEvent under the Event.class key; any payload sits
     * under its own type key: Number for SET_LEAVES_HEIGHT, SET_BASE_RADIUS and SET_LEAVES_SIZE,
     * ImageArchiveImage for the two image events, TreeLevelData.List for the two generate events,
     * and nothing for ADD_TREE and ADD_FOREST.
     */
    public enum Event {

        GENERATE_TREE,
        ADD_TREE,
        SET_LEAVES_IMAGE,
        SET_BARK_IMAGE,
        SET_LEAVES_HEIGHT,
        SET_BASE_RADIUS,
        SET_LEAVES_SIZE,
        GENERATE_FOREST,
        ADD_FOREST,
    }

    private List<LevelControls> getLevels() {
        return levels;
    }

    private void setLevels(List<LevelControls> levels) {
        this.levels = levels;
    }

    public static TreeBuilderPanel newInstance() {
        return new TreeBuilderPanel();
    }

    /**
     * Creates the containers first, because the drop targets and layout below read them through
     * the getters. Levels start empty, so a generation request made before New Level is pressed
     * carries an empty level list.
     */
    protected TreeBuilderPanel() {
        setLevelListener(new DataEventListener() {

            public void dataEventPerformed(DataEvent e) {
                levelControlDataEventPerformed(e);
            }
        });
        setLevels(new LinkedList<LevelControls>());
        setLevelsContainer(new JPanel(RowLayout.newInstance()));
        setLeafImageContainer(new JLabel());
        setBranchImageContainer(new JLabel());
        // Both image labels are fixed at 64 by 64 with a black line border, so the drop areas are
        // visible before any image is set.
        getLeafImageContainer().setPreferredSize(new Dimension(64, 64));
        getBranchImageContainer().setPreferredSize(new Dimension(64, 64));
        getLeafImageContainer().setBorder(BorderFactory.createLineBorder(Color.BLACK));
        getBranchImageContainer().setBorder(BorderFactory.createLineBorder(Color.BLACK));

        // Leaves base height starts at 1.5, cannot go below 0 and moves in steps of 0.5. The null
        // maximum leaves it unbounded above.
        final SpinnerNumberModel leavesHeightModel = new SpinnerNumberModel(1.5, 0.D, null, 0.5);
        final JSpinner lhmSpinner = new JSpinner(leavesHeightModel);
        // Fires SET_LEAVES_HEIGHT with the current number on every value change, so each arrow
        // click sends one event.
        lhmSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                Number value = leavesHeightModel.getNumber();
                DataEvent event = DataEvent.newInstance();
                event.set(Event.class, Event.SET_LEAVES_HEIGHT);
                event.set(Number.class, value);
                fireEvent(event);
            }
        });

        // Base radius starts at 0.1 with a floor of 0.001, so it never reaches zero. It steps by
        // 0.1 and has no upper bound.
        final SpinnerNumberModel baseModel = new SpinnerNumberModel(0.1, 0.001D, null, 0.1D);
        final JSpinner baseSpinner = new JSpinner(baseModel);

        baseSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                Number value = baseModel.getNumber();
                DataEvent event = DataEvent.newInstance();
                event.set(Event.class, Event.SET_BASE_RADIUS);
                event.set(Number.class, value);
                fireEvent(event);
            }
        });

        // Leaf size starts at 0.5 with a floor of 0.1 and a step of 0.5, so one click up from the
        // start gives 1.0. It has no upper bound.
        final SpinnerNumberModel leafSize = new SpinnerNumberModel(0.5, 0.1D, null, 0.5D);
        final JSpinner leafSizeSpinner = new JSpinner(leafSize);
        // Sends SET_LEAVES_SIZE in the same shape as the other two spinner events: the kind plus
        // the value under Number.class.
        leafSizeSpinner.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                Number value = leafSize.getNumber();
                DataEvent event = DataEvent.newInstance();
                event.set(Event.class, Event.SET_LEAVES_SIZE);
                event.set(Number.class, value);
                fireEvent(event);
            }
        });

        //Image controls

        JComponent leafImageWrapper = Utils.wrap(getLeafImageContainer(), "Leaves");
        JComponent branchImageWrapper = Utils.wrap(getBranchImageContainer(), "Bark");
        // A centered flow layout keeps each 64-pixel label at its preferred size instead of
        // stretching it across the wrapper.
        leafImageWrapper.setLayout(new FlowLayout(FlowLayout.CENTER));
        branchImageWrapper.setLayout(new FlowLayout(FlowLayout.CENTER));
        
        JPanel topPanel = new JPanel(new BorderLayout());

        //Images

        JPanel imageContainer = new JPanel(new GridLayout(1, 2));
        imageContainer.add(leafImageWrapper);
        imageContainer.add(branchImageWrapper);

        topPanel.add(imageContainer, BorderLayout.NORTH);

        //Global controls

        JPanel globalControls = new JPanel(new GridLayout(2, 2));
        // The grid is two by two but holds only three spinners, so the fourth cell stays empty.
        globalControls.add(Utils.wrap(lhmSpinner, "Leaves Base Height"));
        globalControls.add(Utils.wrap(baseSpinner, "Tree Base Radius"));
        globalControls.add(Utils.wrap(leafSizeSpinner, "Leaf Size"));

        topPanel.add(globalControls, BorderLayout.CENTER);

        final JButton newLevel = new JButton("New Level");
        final JButton remLevel = new JButton("Remove Level");
        final JButton genTree = new JButton("Generate Tree");
        final JButton addTree = new JButton("Add Tree");
        final JButton genForest = new JButton("Generate Forest");
        final JButton addForest = new JButton("Add Forest");

        // All six buttons get the same font reduction so they look uniform in the two-by-three
        // grid below.
        Utils.reduceFont(remLevel, 80);
        Utils.reduceFont(newLevel, 80);
        Utils.reduceFont(genTree, 80);
        Utils.reduceFont(addTree, 80);
        Utils.reduceFont(genForest, 80);
        Utils.reduceFont(addForest, 80);

        // Each button only forwards to a private method, which builds and fires the matching
        // event.
        addForest.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                addForest();
            }
        });

        newLevel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                addNewLevel();
            }
        });

        remLevel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                removeLastLevel();
            }
        });

        genTree.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                generateTree();
            }
        });

        addTree.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                addTree();
            }
        });

        genForest.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                generateForest();
            }
        });

        // Must run after both image labels exist, since the drop targets attach to them.
        installDropTargets();

        //Levels and controls

        JPanel levelControls = new JPanel(new GridLayout(2, 3, 8, 8));

        // The grid fills in row order: New Level, Remove Level and Generate Tree on top; Add Tree,
        // Generate Forest and Add Forest below.
        levelControls.add(newLevel);
        levelControls.add(remLevel);
        levelControls.add(genTree);
        levelControls.add(addTree);
        levelControls.add(genForest);
        levelControls.add(addForest);

        JPanel midPanel = new JPanel(new BorderLayout(8, 8));

        midPanel.add(levelControls, BorderLayout.NORTH);

        // The levels container is scrolled, so any number of levels fits in the center area.
        midPanel.add(new JScrollPane(getLevelsContainer()), BorderLayout.CENTER);

        midPanel.setBorder(new TitledBorder("Tree Generation"));

        JPanel container = new JPanel(new BorderLayout());

        container.add(topPanel, BorderLayout.NORTH);
        container.add(midPanel, BorderLayout.CENTER);

        // The assembled container becomes the editor's component, and the name set next labels it.
        editorComponent = container;

        editorComponent.setName("Tree Generator");
    }

    //Installs Drop targets on leaf and bark image containers

    private void installDropTargets() {
        // Each handler reacts only to ImageArchiveDataFlavor. Drops of any other flavor are
        // neither accepted nor completed and leave the panel unchanged.
        new DropTarget(getLeafImageContainer(), new DropTargetAdapter() {

            @Override
            public void drop(DropTargetDropEvent e) {
                if (e.isDataFlavorSupported(ImageArchiveDataFlavor.INSTANCE)) {
                    // Accepts the drop before reading the transfer data. The label is updated
                    // through setLeafImage before the event fires, so listeners find the panel
                    // already showing the new image.
                    e.acceptDrop(DnDConstants.ACTION_LINK);
                    ImageArchiveImage data = Utils.getTransferData(ImageArchiveImage.class, e.getTransferable(), ImageArchiveDataFlavor.INSTANCE);
                    setLeafImage(data);
                    DataEvent event = DataEvent.newInstance();
                    event.set(Event.class, Event.SET_LEAVES_IMAGE);
                    event.set(ImageArchiveImage.class, data);
                    fireEvent(event);
                    e.dropComplete(true);
                }
            }
        });
        // Same sequence as the leaf target, but stores the bark image and fires SET_BARK_IMAGE.
        new DropTarget(getBranchImageContainer(), new DropTargetAdapter() {

            @Override
            public void drop(DropTargetDropEvent e) {
                if (e.isDataFlavorSupported(ImageArchiveDataFlavor.INSTANCE)) {
                    e.acceptDrop(DnDConstants.ACTION_LINK);
                    ImageArchiveImage data = Utils.getTransferData(ImageArchiveImage.class, e.getTransferable(), ImageArchiveDataFlavor.INSTANCE);
                    setBarkImage(data);
                    DataEvent event = DataEvent.newInstance();
                    event.set(Event.class, Event.SET_BARK_IMAGE);
                    event.set(ImageArchiveImage.class, data);
                    fireEvent(event);
                    e.dropComplete(true);
                }
            }
        });
    }

    /**
     * Receives events from every level's controls through levelListener. The body is empty, so
     * level edits reach nobody until a generate button reads the levels.
     */
    private void levelControlDataEventPerformed(DataEvent e) {
        //Level events are currently ignored.
    }

    /**
     * Appends a level with the LevelControls defaults: 1 branch, angle 0, length 1.0, not
     * randomized. It registers the shared listener and puts the component last in the container.
     * Calling revalidate and repaint is needed so Swing lays out and draws a child added after the
     * panel is shown.
     */
    private void addNewLevel() {

        LevelControls c = new LevelControls();
        c.addDataEventListener(getLevelListener());
        getLevels().add(c);
        getLevelsContainer().add(c.getComponent());
        getLevelsContainer().revalidate();
        getLevelsContainer().repaint();

    }

    /**
     * Removes the last level from both the list and the container, and does nothing when there are
     * no levels. Detaching the listener stops the removed editor from calling back into the panel.
     */
    private void removeLastLevel() {
        if (getLevels().size() > 0) {
            LevelControls c = getLevels().remove(getLevels().size() - 1);
            c.removeDataEventListener(getLevelListener());
            getLevelsContainer().remove(c.getComponent());
            getLevelsContainer().revalidate();
            getLevelsContainer().repaint();
        }
    }

    /**
     * Reads each level's current values in list order, so entry 0 is the first level added; with
     * three levels the list holds three TreeLevelData. With no levels the list is empty but the
     * event still fires.
     */
    private void generateTree() {
        DataEvent event = DataEvent.newInstance();
        TreeLevelData.List list = new TreeLevelData.List();
        for (LevelControls c : getLevels()) {
            list.add(c.get());
        }
        event.set(Event.class, Event.GENERATE_TREE);
        event.set(TreeLevelData.List.class, list);
        fireEvent(event);
    }

    /**
     * Builds the same level list as generateTree and differs only in sending GENERATE_FOREST.
     */
    private void generateForest() {
        DataEvent event = DataEvent.newInstance();
        TreeLevelData.List list = new TreeLevelData.List();
        for (LevelControls c : getLevels()) {
            list.add(c.get());
        }
        event.set(Event.class, Event.GENERATE_FOREST);
        event.set(TreeLevelData.List.class, list);
        fireEvent(event);
    }

    /**
     * Carries only the ADD_FOREST kind, with no level data or global settings.
     */
    private void addForest() {
        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.ADD_FOREST);
        fireEvent(event);
    }

    /**
     * Carries only the ADD_TREE kind, with no level data or global settings.
     */
    private void addTree() {
        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.ADD_TREE);
        fireEvent(event);
    }

    /**
     * The panel cannot be loaded from a value, so this always throws.
     */
    public void set(Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * There is no combined value to read, so this always throws; state reaches others only through
     * fired events.
     */
    public Object get() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private ImageArchiveImage getLeafImage() {
        return leafImage;
    }

    /**
     * Stores the image and shows it as a 63 by 63 icon decoded from its bytes. The image must be
     * non-null, since its data is read at once.
     */
    private void setLeafImage(ImageArchiveImage leafImage) {
        this.leafImage = leafImage;
        ImageIcon icon = new ImageIcon(Utils.imageFromBytes(leafImage.getData(), 63, 63));
        getLeafImageContainer().setIcon(icon);
        getLeafImageContainer().repaint();
    }

    private ImageArchiveImage getBarkImage() {
        return barkImage;
    }

    /**
     * Same steps as setLeafImage, for the bark label.
     */
    private void setBarkImage(ImageArchiveImage barkImage) {
        this.barkImage = barkImage;
        ImageIcon icon = new ImageIcon(Utils.imageFromBytes(barkImage.getData(), 63, 63));
        getBranchImageContainer().setIcon(icon);
        getBranchImageContainer().repaint();
    }

    private JLabel getLeafImageContainer() {
        return leafImageContainer;
    }

    private void setLeafImageContainer(JLabel leafImageContainer) {
        this.leafImageContainer = leafImageContainer;
    }

    private JLabel getBranchImageContainer() {
        return branchImageContainer;
    }

    private void setBranchImageContainer(JLabel branchImageContainer) {
        this.branchImageContainer = branchImageContainer;
    }

    private JComponent getLevelsContainer() {
        return levelsContainer;
    }

    private void setLevelsContainer(JComponent levelsContainer) {
        this.levelsContainer = levelsContainer;
    }

    private DataEventListener getLevelListener() {
        return levelListener;
    }

    private void setLevelListener(DataEventListener levelListener) {
        this.levelListener = levelListener;
    }

    /**
     * Editor for one branch level, showing branch count, spread angle and length in a single row.
     * It is an inner class of the panel and lives in the panel's levels list.
     */
    class LevelControls extends BasicEditor {

        /**
         * Branch count starts at 1, allows 0 and has no maximum; the tooltip tells users that zero
         * means random.
         */
        private final SpinnerNumberModel branchCount = new SpinnerNumberModel(new Integer(1), new Integer(0), null, new Integer(1));
        /**
         * Angle in whole degrees from 0 to 180, in steps of 5.
         */
        private final SpinnerNumberModel angle = new SpinnerNumberModel(0, 0, 180, 5);
        /**
         * Length scale starts at 1.0 with a floor of 0.001 and a step of 0.1.
         */
        private final SpinnerNumberModel lenScale = new SpinnerNumberModel(1.D, 0.001D, null, 0.1D);
        private final JCheckBox rLen = new JCheckBox("Randomize");

        public LevelControls() {
            JSpinner branchSpinner = new JSpinner(branchCount);
            JSpinner angleSpinner = new JSpinner(angle);
            JSpinner lenScaleSpinner = new JSpinner(lenScale);
            branchSpinner.setToolTipText("How many branches for this level. Zero means random.");
            angleSpinner.setToolTipText("Minimum spread angle for the branches");
            lenScaleSpinner.setToolTipText("Length of the branches");

            // The length spinner takes the center and the Randomize box sits to its east.
            JPanel len = new JPanel(new BorderLayout());
            len.add(lenScaleSpinner);
            len.add(rLen, BorderLayout.EAST);

            GridBagPanel grid = GridBagPanel.newInstance();
            grid.weight(1.D, 0.D);
            grid.fillHorizontal();
            grid.cell(0, 0).add(Utils.wrap(branchSpinner, "Branches"));
            grid.cell(1, 0).add(Utils.wrap(angleSpinner, "Angle"));
            grid.cell(2, 0).add(Utils.wrap(len, "Length"));

            editorComponent = grid.getComponent();
            editorComponent.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), BorderFactory.createEtchedBorder()));
        }

        public void set(Object levelDataInstance) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Builds a new TreeLevelData on each call from the current control values. The angle is
         * mirrored into a range: 30 gives minAngle -30 and maxAngle 30, and 0 gives both 0.
         */
        public TreeLevelData get() {
            TreeLevelData data = new TreeLevelData();
            data.branchCount = branchCount.getNumber().intValue();
            data.minAngle = -angle.getNumber().intValue();
            data.maxAngle = angle.getNumber().intValue();
            data.len = lenScale.getNumber().floatValue();
            data.randomizeLen = rLen.isSelected();
            return data;
        }
    }
}
