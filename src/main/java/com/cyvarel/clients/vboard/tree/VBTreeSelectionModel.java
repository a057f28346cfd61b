package com.cyvarel.clients.vboard.tree;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class VBTreeSelectionModel extends DefaultTreeSelectionModel {
	/**
	 * Returns message ids of selected messages , null if none 
	 * @return array of message ids
	 */
	public String[] getSelectedMessageIds() {
		String s[] = null;

		// A null argument only reads the current selection, so both calls leave the selection
		// unchanged.
		if (getSelectedTreeItems(null) != null) {
			VBTreeNode item[] = getSelectedTreeItems(null);
			s = new String[item.length];

			for (int i = 0; i < item.length; i++) {
				// Ids come out in selection-path order, one per selected node.
				s[i] = ((VBTreeNode) item[i]).getMessageHeaders().getMessageId();
			}
		}
		return s;
	}

	/*
	 * Returns a single selected item message id
	 * @return id of selected item , null if none
	 */
	public String getSelectedMessageId() {
		String s = null;

		if (getSelectedTreeItem() != null) {
			s = getSelectedTreeItem().getMessageHeaders().getMessageId();
		}
		return s;
	}

	/*
	 * Returns selected item as a VBTreeNode ( if multiple selections, the item
	 * of the first selected path)
	 */
	public VBTreeNode getSelectedTreeItem() {
		TreePath p;

		if ((p = getSelectionPath()) != null) {
			// With several paths selected, only the first path's last component is returned.
			return (VBTreeNode) p.getLastPathComponent();
		} else
			return null;
	}

	/*
	 * Returns an array of selected items and optionally sets the selection to the given paths
	 */
	public VBTreeNode[] getSelectedTreeItems(TreePath paths[]) {
		// Null reads the selection; a non-null array first replaces the selection, so the result
		// mirrors those paths.
		if (paths == null)
			paths = getSelectionPaths();
		else
			setSelectionPaths(paths);
		// An empty selection gives null, not an empty array.
		if (paths == null)
			return null;
		VBTreeNode array[] = new VBTreeNode[paths.length];

		for (int i = 0; i < paths.length; i++) {
			array[i] = (VBTreeNode) paths[i].getLastPathComponent();
		}
		return (VBTreeNode[]) array;
	}
}
