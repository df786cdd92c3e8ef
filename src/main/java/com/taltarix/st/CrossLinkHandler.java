/*
 * Keeps two parallel lists, walked by index in STControl.paint to draw one arc per cross link.
 */
package com.taltarix.st;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the cross links of a layout, each once, with the nodes they join.
 */
class CrossLinkHandler
{
	final List<Link> links = new ArrayList<Link>();
	/* ends.get(i): the nodes from and to of links.get(i) */
	final List<TreeNode[]> ends = new ArrayList<TreeNode[]>();

	void addCrossLink(TreeNode from, TreeNode to, Link link)
	{
		// Link keeps Object's equals, so only the very same Link object counts as held, and both
		// lists always grow together.
		if (!links.contains(link)) {
			links.add(link);
			ends.add(new TreeNode[] { from, to });
		}
	}

	/** Returns the node's distance from the disk's centre. */
	double getDistance(TreeNode node)
	{
		return Math.hypot(node.x, node.y);
	}
}
