/*
 * For each layout builds a new tree of TreeNodes with the focus as root: build walks down from the
 * focus and up through its parents, place gives each node x, y in the unit disk by splitting
 * angles by subtree size and setting radii by depth, and updateNodeState sets flags from the
 * STTree's primary links. configure must run first.
 */
package com.taltarix.st;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out the tree around the focus link: a node is shown under each of its parents.
 */
class LinkView
{
	STTree tree;
	ViewContext linkAccess;
	CrossLinkHandler crossLinkHandler;
	/* The laid out nodes, the focus first, each before its children. */
	final List<TreeNode> nodes = new ArrayList<TreeNode>();
	/* Each link's first node in nodes, for getNode. */
	private final Map<Link, TreeNode> firstNodes = new IdentityHashMap<Link, TreeNode>();

	void configure(StarTree t, ViewContext vc)
	{
		tree = t.getTree();
		linkAccess = vc;
		crossLinkHandler = new CrossLinkHandler();
	}

	/**
	 * Lays out the focus link at the centre; its neighbours (children and parent) share the circle,
	 * each a wedge in proportion to the size of the subtree behind it; a node d steps away lies
	 * at radius tanh(stretch * d / 2).
	 */
	List<TreeNode> layout()
	{
		nodes.clear();
		firstNodes.clear();
		// The focus gets no position from place; only its descendants are placed, on rings from
		// depth 1.
		place(build(null, linkAccess.focus, true, null), 0, 2 * Math.PI, 1, linkAccess.stretch);
		for (TreeNode n : nodes) {
			updateNodeState(n);
		}
		for (TreeNode n : nodes) {
			addCrossLinks(n);
		}
		return nodes;
	}

	/* Up: the node was reached from a child (or is the focus), so its parent is a neighbour too. */
	private TreeNode build(TreeNode parent, Link link, boolean up, Link skip)
	{
		TreeNode n = new TreeNode();
		n.parent = parent;
		n.link = link;
		nodes.add(n);
		// A node with several parents reached along two paths has its child links laid out under
		// each copy, so a link can be built twice; getNode keeps the first in build order.
		firstNodes.putIfAbsent(link, n);
		Object o = link.getLinkChild();
		int c = countVisibleChildren(link);
		for (int i = 0; i < c; i++) {
			Link l = getVisibleChildLink(o, i);
			// skip is the link the climb came from: its child is already this node's parent in the
			// turned tree, so it is not laid out again.
			if (l != skip) n.children.add(build(n, l, false, null));
		}
		if (up && link.getLinkParent() != null) {
			// Climbing goes on through parent links until the root's link, whose parent is null.
			n.children.add(build(n, linkAccess.getLink(link.getLinkParent()), true, link));
		}
		return n;
	}

	private static int size(TreeNode n)
	{
		int s = 1;
		for (TreeNode c : n.children) s += size(c);
		return s;
	}

	private static void place(TreeNode n, double a0, double a1, int depth, double stretch)
	{
		// w is the number of nodes below n, the sum of its children's sizes; with no children the
		// loop never runs, so w = 0 is never divided by.
		double a = a0, r = Math.tanh(stretch * depth / 2), w = size(n) - 1;
		for (TreeNode c : n.children) {
			// Example: children of sizes 3 and 1 at the focus give w = 4; the first gets 3π/2 and
			// sits at 3π/4, the second gets π/2 centred at 7π/4, both at radius tanh(0.5) ≈ 0.46
			// for stretch 1.
			double da = (a1 - a0) * size(c) / w;
			c.x = r * Math.cos(a + da / 2);
			c.y = r * Math.sin(a + da / 2);
			place(c, a, a + da, depth + 1, stretch);
			a += da;
		}
	}

	/** Returns the laid out node of the link, or null. */
	TreeNode getNode(Link link)
	{
		return firstNodes.get(link);
	}

	/** A cross link is not its child's primary link. */
	boolean isCrossLink(Link l)
	{
		// Compares by identity with the link STTree keeps first for the child object; the root's
		// own link counts as primary.
		return l != tree.getLink(l.getLinkChild());
	}

	int countVisibleChildren(Link link)
	{
		return linkAccess.getChildCount(link.getLinkChild());
	}

	Link getVisibleChildLink(Object o, int vi)
	{
		return linkAccess.getChildLink(o, vi);
	}

	void addCrossLinks(TreeNode node)
	{
	}

	boolean isEnabled()
	{
		return false;
	}

	/** Sets the flags: 8 the focus node, 4 a clone of it, 2 shown through a cross link. */
	void updateNodeState(TreeNode n)
	{
		// A node other than the focus node that shows the focus object gets 4; the 2 bit is added
		// on top, so such a copy reached through a secondary link has 6.
		n.flags = n.parent == null ? 8
			: n.link.getLinkChild().equals(linkAccess.focus.getLinkChild()) ? 4 : 0;
		if (isCrossLink(n.link)) n.flags |= 2;
	}
}
