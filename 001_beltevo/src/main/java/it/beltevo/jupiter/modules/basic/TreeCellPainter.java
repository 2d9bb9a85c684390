/*
 * Picks the icon of each script-tree row by the kind of user object its node holds.
 */
package it.beltevo.jupiter.modules.basic;

import it.beltevo.jupiter.icons.Icons;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Script tree renderer: a script shows whether it is running, any other node is a group.
 */
class TreeCellPainter extends DefaultTreeCellRenderer
{
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// The superclass sets the text, the colours and the selection look; only the icon is
		// replaced afterwards.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// Every row value must be a DefaultMutableTreeNode, or this cast throws
		// ClassCastException.
		Object data = ((DefaultMutableTreeNode) value).getUserObject();
		// A null user object fails instanceof and gets the group icon.
		if (data instanceof ScriptInfo)
			setIcon(((ScriptInfo) data).getRunning() ? Icons.SCRIPT_RUNNING : Icons.SCRIPT_STOPPED);
		else
			setIcon(Icons.SCRIPT_GROUP);
		return this;
	}
}
