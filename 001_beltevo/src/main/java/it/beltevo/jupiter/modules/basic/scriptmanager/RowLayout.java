package it.beltevo.jupiter.modules.basic.scriptmanager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the children one per row, each at the container's full width and its own preferred
 * height; the preferred height is the sum of the rows, so the container scrolls in a JScrollPane.
 */
public class RowLayout implements LayoutManager{

    public static RowLayout newInstance(){
	return new RowLayout();
    }

    public void addLayoutComponent(String name, Component comp){
    }

    public void removeLayoutComponent(Component comp){
    }

    public Dimension preferredLayoutSize(Container parent){
	Insets insets = parent.getInsets();
	Dimension size = new Dimension(0, insets.top + insets.bottom);
	for (Component c : parent.getComponents()){
	    Dimension d = c.getPreferredSize();
	    size.width = Math.max(size.width, d.width);
	    size.height += d.height;
	}
	size.width += insets.left + insets.right;
	return size;
    }

    public Dimension minimumLayoutSize(Container parent){
	return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent){
	Insets insets = parent.getInsets();
	int y = insets.top;
	for (Component c : parent.getComponents()){
	    int height = c.getPreferredSize().height;
	    c.setBounds(insets.left, y, parent.getWidth() - insets.left - insets.right, height);
	    y += height;
	}
    }
}
