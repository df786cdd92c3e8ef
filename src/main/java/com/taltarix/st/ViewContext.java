/*
 * Wraps a StarTree so that views see its tree as it is being browsed. Child counts drop to zero
 * for collapsed nodes, and link lookups pass straight through to the tree.
 */
package com.taltarix.st;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The browsing state the views lay out from: the focus link, the collapsed nodes and the
 * stretch; and the links of the StarTree's tree, with collapsed nodes shown childless.
 */
class ViewContext implements Serializable
{
	Link focus;
	final Set<Object> collapsed = new HashSet<Object>();
	double stretch = 1.0;
	private final StarTree starTree;

	ViewContext(StarTree starTree)
	{
		this.starTree = starTree;
	}

	int getChildCount(Object o)
	{
		// Only the count hides children, and getChildLink still answers for a collapsed node, so
		// callers must bound their loops by getChildCount.
		return collapsed.contains(o) ? 0 : starTree.getTree().getChildCount(o);
	}

	Link getChildLink(Object o, int i)
	{
		return starTree.getTree().getChildLink(o, i);
	}

	Link getLink(Object o)
	{
		return starTree.getTree().getLink(o);
	}
}
