/*
 * Builds the assets builder's tool panel and turns every button press into a DataEvent for its
 * listeners. Each button is made by button, which stores its Event as a client property and
 * attaches one shared listener; that listener reads the properties back from the pressed button
 * and fires them. Block type toggles sit in a ButtonGroup, sector arrows in a cross, level buttons
 * side by side, and the mesh button last.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.BasicDataEventSource;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.icons.Icons;
import it.beltevo.jupiter.tools.BuilderTool;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

/**
 * Panel of the assets builder. Every button fires a DataEvent holding its Event under Event.class;
 * the block type buttons also hold their BuilderTool.BlockType under BuilderTool.BlockType.class.
 */
public class BuilderToolPanel extends BasicDataEventSource {

    /**
     * The action a button requests; CHANGE_BLOCK_TYPE is the only one paired with a block type.
     */
    public static enum Event {
        LEVEL_UP, LEVEL_DOWN, MAKE_MESH, SECTOR_FOR, SECTOR_BACK, SECTOR_EAST, SECTOR_WEST, CHANGE_BLOCK_TYPE
    }

    public static BuilderToolPanel newInstance() {
        return new BuilderToolPanel();
    }

    private JComponent component;

    /**
     * Shared by all the buttons; each button carries its event and block type as client properties.
     */
    private final ActionListener listener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            JComponent source = (JComponent) e.getSource();
            DataEvent event = DataEvent.newInstance();
            event.set(Event.class, source.getClientProperty(Event.class));
            // Buttons other than the block toggles have no BlockType property, so their events
            // carry null under that key.
            event.set(BuilderTool.BlockType.class, source.getClientProperty(BuilderTool.BlockType.class));
            fireEvent(event);
        }
    };

    protected BuilderToolPanel() {
        // The icons follow the order of BlockType: box, the three cylinders, the three quads.
        Icon[] icons = {Icons.CUBE_BLOCK, Icons.CYL_001, Icons.CYL_002, Icons.CYL_003,
                Icons.PLANE_001, Icons.PLANE_002, Icons.PLANE_003};
        // The group lets only one block toggle be selected at a time.
        ButtonGroup group = new ButtonGroup();
        // Two rows of four cells hold the block toggles.
        JPanel blocks = new JPanel(new GridLayout(2, 4, 2, 2));
        blocks.setBorder(new TitledBorder("Block Type"));
        for (BuilderTool.BlockType type : BuilderTool.BlockType.values()) {
            // BOX starts selected, as it is the tool's initial block type.
            AbstractButton b = button(new JToggleButton(icons[type.ordinal()], type == BuilderTool.BlockType.BOX),
                    Event.CHANGE_BLOCK_TYPE, type.name());
            // Only block toggles get this property, which the listener forwards as the chosen
            // type.
            b.putClientProperty(BuilderTool.BlockType.class, type);
            group.add(b);
            blocks.add(b);
        }

        // A 3 by 3 grid with an empty middle: forth on top, west on the left, east on the right,
        // back at the bottom.
        GridBagPanel sectors = new GridBagPanel();
        sectors.cell(1, 0).add(button(new JButton(Icons.FORTH), Event.SECTOR_FOR, "Sector Forth"));
        sectors.cell(0, 1).add(button(new JButton(Icons.LEFT), Event.SECTOR_WEST, "Sector West"));
        sectors.cell(2, 1).add(button(new JButton(Icons.RIGHT), Event.SECTOR_EAST, "Sector East"));
        sectors.cell(1, 2).add(button(new JButton(Icons.BACK), Event.SECTOR_BACK, "Sector Back"));
        sectors.getComponent().setBorder(new TitledBorder("Sector"));

        JPanel levels = new JPanel(new GridLayout(1, 2, 2, 2));
        levels.add(button(new JButton(Icons.UP), Event.LEVEL_UP, "Level Up"));
        levels.add(button(new JButton(Icons.DOWN), Event.LEVEL_DOWN, "Level Down"));
        levels.setBorder(new TitledBorder("Level"));

        GridBagPanel grid = new GridBagPanel();
        grid.weight(1.0, 0.0).fillHorizontal();
        grid.add(blocks);
        grid.nextRow().add(sectors.getComponent());
        grid.nextRow().add(levels);
        grid.nextRow().add(button(new JButton(Icons.MAKE_MESH), Event.MAKE_MESH, "Make Mesh"));
        // Adds the glue row that keeps the sections packed at the top.
        grid.closeVertical();
        component = grid.getComponent();
        component.setName("Assets Builder");
    }

    /**
     * Returns the same button so it can be created, set up and added in one expression.
     */
    private AbstractButton button(AbstractButton b, Event event, String tip) {
        b.setToolTipText(tip);
        b.putClientProperty(Event.class, event);
        b.addActionListener(listener);
        return b;
    }

    public JComponent getComponent() {
        return component;
    }
}
