/*
 * An immutable pair of parent and child objects with a replaceable style. Link keeps Object's
 * equals and hashCode, so two links between the same objects stay distinct, and lists and maps
 * match them by identity.
 */
package com.taltarix.st;

import java.io.Serializable;

/**
 * A link from a parent node to a child node; the root's link has a null parent.
 */
public class Link implements Serializable
{
	private final Object parent;
	private final Object child;
	private LinkData linkData;

	Link(Object parent, Object child)
	{
		this.parent = parent;
		this.child = child;
	}

	public Object getLinkParent()
	{
		return parent;
	}

	public Object getLinkChild()
	{
		return child;
	}

	/** Null means the painter's own style. */
	public LinkData getLinkData()
	{
		return linkData;
	}

	public void setLinkData(LinkData linkData)
	{
		this.linkData = linkData;
	}
}
