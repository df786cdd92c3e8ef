/*
 * A plain holder that STControl reads at each layout and paint, and where mouseMoved stores the
 * hovered link as dropHighlight. A new tree or painter takes effect at the next layout or paint.
 */
package com.taltarix.st;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * The model a panel shows: the tree, the painter, the link under the mouse and the cross link
 * visibility radius.
 */
public class StarTree implements Serializable
{
	private STTree tree;
	/* Strokes are not serializable: a default painter is made again after reading. */
	private transient Painter painter = new StdPainter2();
	private Link dropHighlight;
	/* 0: cross links off, a node with several parents is shown under each parent. */
	private double crossLinkVisibilityRadius;

	public StarTree()
	{
		this(new STTree("Root"));
	}

	public StarTree(STTree tree)
	{
		this.tree = tree;
	}

	private void readObject(ObjectInputStream in)
		throws ClassNotFoundException, IOException
	{
		in.defaultReadObject();
		// A painter set with setPainter is lost on deserialization; the default takes its place
		// and STControl's readObject hands it the client again.
		painter = new StdPainter2();
	}

	public STTree getTree()
	{
		return tree;
	}

	public void setTree(STTree tree)
	{
		this.tree = tree;
	}

	public Painter getPainter()
	{
		return painter;
	}

	public void setPainter(Painter painter)
	{
		this.painter = painter;
	}

	public Link getDropHighlight()
	{
		return dropHighlight;
	}

	public void setDropHighlight(Link dropHighlight)
	{
		this.dropHighlight = dropHighlight;
	}

	public double getCrossLinkVisibilityRadius()
	{
		return crossLinkVisibilityRadius;
	}

	public void setCrossLinkVisibilityRadius(double radius)
	{
		crossLinkVisibilityRadius = radius;
	}
}
