/*
 * Plain record of one node's layout result, with no behaviour of its own; whoever builds the
 * layout fills in the parent, children and coordinates.
 */
package com.taltarix.st;

import java.util.ArrayList;
import java.util.List;

/**
 * A laid out node: its parent and children in the layout, and its place in the unit disk.
 */
class TreeNode extends PainterData
{
	TreeNode parent;
	final List<TreeNode> children = new ArrayList<TreeNode>();
	double x;
	double y;
}
