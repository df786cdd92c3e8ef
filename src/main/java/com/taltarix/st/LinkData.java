/*
 * An immutable style: the three values are fixed at construction and only read afterwards, so
 * changing a link's look means giving the Link a new LinkData.
 */
package com.taltarix.st;

import java.awt.Color;
import java.io.Serializable;

/**
 * Style of one link. Style 0, thickness -1 and a null colour mean the painter's own.
 */
public class LinkData implements Serializable
{
	private final int linkStyle;
	private final int linkThickness;
	private final Color linkColor;

	public LinkData(int linkStyle, int linkThickness, Color linkColor)
	{
		this.linkStyle = linkStyle;
		this.linkThickness = linkThickness;
		this.linkColor = linkColor;
	}

	public int getLinkStyle()
	{
		return linkStyle;
	}

	public int getLinkThickness()
	{
		return linkThickness;
	}

	public Color getLinkColor()
	{
		return linkColor;
	}
}
