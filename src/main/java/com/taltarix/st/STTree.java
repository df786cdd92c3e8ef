/*
 * Stores the graph as two maps from node object to link lists, children and parents, plus a
 * NodeData per object; the root's parentless link is kept outside the maps. Node objects are map
 * keys, so their equals and hashCode decide which objects are the same node.
 */
package com.taltarix.st;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A graph of node objects whose nodes may have several parents. A node's first link is its
 * primary link.
 */
public class STTree implements Serializable
{
	private final Object root;
	private final Link rootLink;
	private final Map<Object, NodeData> nodeData = new HashMap<Object, NodeData>();
	private final Map<Object, List<Link>> childLinks = new HashMap<Object, List<Link>>();
	private final Map<Object, List<Link>> parentLinks = new HashMap<Object, List<Link>>();

	public STTree(Object root)
	{
		this.root = root;
		rootLink = new Link(null, root);
		nodeData.put(root, new NodeData(String.valueOf(root)));
	}

	public Object getRoot()
	{
		return root;
	}

	public Link addLink(Object parent, Object child)
	{
		Link link = new Link(parent, child);
		links(childLinks, parent).add(link);
		links(parentLinks, child).add(link);
		// A child added again keeps its first NodeData; a new label defaults to String.valueOf of
		// the object.
		if (!nodeData.containsKey(child)) {
			nodeData.put(child, new NodeData(String.valueOf(child)));
		}
		return link;
	}

	private static List<Link> links(Map<Object, List<Link>> map, Object o)
	{
		List<Link> l = map.get(o);
		if (l == null) {
			l = new ArrayList<Link>();
			map.put(o, l);
		}
		return l;
	}

	public NodeData getNodeData(Object o)
	{
		return nodeData.get(o);
	}

	public int getChildCount(Object o)
	{
		return links(childLinks, o).size();
	}

	public Link getChildLink(Object o, int i)
	{
		return childLinks.get(o).get(i);
	}

	/** The root's own link is not counted. */
	public int getParentCount(Object o)
	{
		return links(parentLinks, o).size();
	}

	public Link getParentLinkAt(Object o, int i)
	{
		return parentLinks.get(o).get(i);
	}

	/** Returns the primary link of the node. */
	public Link getLink(Object o)
	{
		// A non-root object must have been added as a child; otherwise its empty list makes get(0)
		// throw IndexOutOfBoundsException.
		return o.equals(root) ? rootLink : links(parentLinks, o).get(0);
	}
}
