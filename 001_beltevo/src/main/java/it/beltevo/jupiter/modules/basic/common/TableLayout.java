/*
 * Lays out a container's children left to right at their preferred sizes and stacks the rows top
 * to bottom. A new row starts when the next child would reach the usable width. Sizing and
 * placement both rebuild the rows from scratch through RowBuilder, which groups children into
 * Rows. preferredLayoutSize sums the row heights and takes the widest row, while layoutContainer
 * gives each Row its y offset.
 */
package it.beltevo.jupiter.modules.basic.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.LinkedList;

public class TableLayout implements LayoutManager {

    public static TableLayout newInstance() {
        return new TableLayout();
    }

    protected TableLayout() {
    }

    /**
     * Nothing is recorded here because the children are read from the container each time sizes or
     * bounds are computed.
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public java.awt.Dimension preferredLayoutSize(Container parent) {
        Dimension dim;
        // Lock on the tree
        synchronized (parent.getTreeLock()) {
            // Get pertinent component information
            int width = parent.getWidth();
            int height = parent.getHeight();
            Insets margins = parent.getInsets();
            // Compute 'clean' width by accounting for margins
            int availableWidth = width - margins.left - margins.right;

            Component[] children = parent.getComponents();


            // Wrapping uses the container's current width, so the preferred height depends on that
            // width. While the container is still 0 wide, every child starts its own row, and the
            // preferred height is the sum of all the children's heights.
            RowBuilder rowBuilder = new RowBuilder(availableWidth);
            for (Component c : children) {
                rowBuilder.push(c);
            }
            dim = rowBuilder.computeSize();
            // Row sizes exclude the insets, so the margins are added back on both axes.
            dim.width += (margins.left + margins.right);
            dim.height += (margins.top + margins.bottom);
        }


        return dim;
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        // Lock on the tree
        synchronized (parent.getTreeLock()) {
            // Get pertinent component information
            int width = parent.getWidth();
            int height = parent.getHeight();
            Insets margins = parent.getInsets();
            // Compute 'clean' width/height by accounting for margins
            int availableWidth = width - margins.left - margins.right;
            int availableHeight = height - margins.top - margins.bottom;

            RowBuilder rowBuilder = new RowBuilder(availableWidth);
            for (Component c : parent.getComponents()) {
                rowBuilder.push(c);
            }

            rowBuilder.assignBounds(margins.left, margins.top);
        }
    }

    private static class RowBuilder {

        private LinkedList<Row> rows = new LinkedList<Row>();
        private int currentX;
        private final int width;
        private Row currentRow;

        private RowBuilder(int width) {
            currentRow = new Row();
            this.width = width;
            rows.add(currentRow);
        }

        void push(Component c) {
            Dimension dim = c.getPreferredSize();
            // A child wraps when its right edge would reach the width, not only when it would pass
            // it. With width 100, children 60 and 40 wide end at exactly 100, so the second one
            // starts a new row.
            if (currentX + dim.width >= width) {
                currentRow = new Row();
                rows.add(currentRow);
                currentX = 0;
            }
            currentX += dim.width;
            currentRow.add(c);
        }

        /**
         * Rows are stacked with no gap, each starting where the previous row's tallest child
         * ended.
         */
        void assignBounds(int originX, int originY) {
            int y = originY;
            for (Row r : rows) {
                r.assignBounds(originX, y);
                y += r.getHeight();
            }
        }

        Dimension computeSize() {
            Dimension dim = new Dimension();
            for (Row r : rows) {
                dim.width = Math.max(dim.width, r.getWidth());
                dim.height += r.getHeight();
            }
            return dim;
        }
    }

    private static class Row {

        private LinkedList<Component> components = new LinkedList<Component>();
        private int height = 0;
        private int width = 0;

        void assignBounds(int originX, int originY) {
            int x = originX;

            // Children keep their preferred sizes and are top-aligned in the row, so a shorter
            // child leaves empty space below it.
            for (Component c : components) {
                Dimension dim = c.getPreferredSize();
                c.setBounds(x, originY, dim.width, dim.height);
                x += dim.width;
            }
        }

        void add(Component c) {
            Dimension dim = c.getPreferredSize();
            components.add(c);
            height = Math.max(height, dim.height);
            width += dim.width;
        }

        int getWidth() {
            return width;
        }

        int getHeight() {
            return height;
        }
    }
}
