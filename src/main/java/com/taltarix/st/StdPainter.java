/*
 * Adds to MinPainter a style bit set, a link colour and a clone highlight colour, all set by
 * resetProperties. doLine and doArc draw only while bit 16 is on. drawBox draws nodes without flag
 * 2 as octagons and stores the polygon in node.shape, so hit tests and paintHighlight use it;
 * nodes with flag 2 keep MinPainter's rectangle.
 */
package com.taltarix.st;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Draws primary nodes as polygons, links in the link colour, and clones of the focus node with
 * their own highlight colour.
 */
public class StdPainter extends MinPainter
{
	private int style;
	private Color linkColor;
	private Color cloneHighlightColor;

	public StdPainter(SPClient client)
	{
		super(client);
	}

	/**
	 * Runs from MinPainter's constructor; these fields have no initialisers, so the values set
	 * here are not overwritten afterwards.
	 */
	public void resetProperties()
	{
		super.resetProperties();
		// 16: links are shown
		style = 16;
		linkColor = Color.gray;
		cloneHighlightColor = Color.orange;
	}

	public boolean getStyle(int bit)
	{
		return (style & bit) != 0;
	}

	public void setStyle(int bit, boolean on)
	{
		// Sets or clears the given bits: setStyle(16, false) on style 16 gives 0 and hides links.
		style = on ? style | bit : style & ~bit;
	}

	public Color getLinkColor()
	{
		return linkColor;
	}

	public void setLinkColor(Color linkColor)
	{
		this.linkColor = linkColor;
	}

	public Color getCloneHighlightColor()
	{
		return cloneHighlightColor;
	}

	public void setCloneHighlightColor(Color cloneHighlightColor)
	{
		this.cloneHighlightColor = cloneHighlightColor;
	}

	public void doLine(int x1, int y1, int x2, int y2, Link link, int transition)
	{
		if (getStyle(16)) {
			graphics.setColor(linkColor);
			graphics.drawLine(x1, y1, x2, y2);
		}
	}

	public void doArc(int x, int y, int width, int height, int startAngle, int arcAngle, Link link,
		int transition)
	{
		if (getStyle(16)) {
			graphics.setColor(linkColor);
			graphics.drawArc(x, y, width, height, startAngle, arcAngle);
		}
	}

	void applyWaferOutlineStroke()
	{
	}

	void restoreStroke()
	{
	}

	void drawShape(Shape shape)
	{
		// shape must be a Polygon, as drawBox makes it.
		graphics.drawPolygon((Polygon)shape);
	}

	/* A node that is not shown through a non-primary link (flag 2) is a polygon with cut corners. */
	void drawBox(PainterData node)
	{
		if ((node.flags & 2) != 0) {
			super.drawBox(node);
			return;
		}
		Rectangle r = node.rect;
		// The corner cut is a third of the height, at most 4: height 17 gives 4, height 6 gives 2.
		int c = Math.min(4, r.height / 3);
		node.shape = new Polygon(
			new int[] { r.x + c, r.x + r.width - c, r.x + r.width, r.x + r.width, r.x + r.width - c, r.x + c, r.x, r.x },
			new int[] { r.y, r.y, r.y + c, r.y + r.height - c, r.y + r.height, r.y + r.height, r.y + r.height - c, r.y + c },
			8);
		graphics.setColor(Color.white);
		graphics.fillPolygon((Polygon)node.shape);
		graphics.setColor(Color.darkGray);
		applyWaferOutlineStroke();
		drawShape(node.shape);
		restoreStroke();
	}

	/** Outlines the polygon grown outwards by h and v, doubled when small. */
	void drawPolygonOutline(Polygon polygon, int h, int v, boolean small)
	{
		int k = small ? 2 : 1;
		Rectangle b = polygon.getBounds();
		Polygon p = new Polygon();
		for (int i = 0; i < polygon.npoints; i++) {
			int x = polygon.xpoints[i], y = polygon.ypoints[i];
			// The sign compares 2x with twice the box centre, avoiding halving: in a box at x 10
			// of width 20, a vertex at 10 moves left, one at 30 moves right, one at 20 stays.
			p.addPoint(x + k * h * Integer.signum(2 * x - 2 * b.x - b.width),
				y + k * v * Integer.signum(2 * y - 2 * b.y - b.height));
		}
		graphics.drawPolygon(p);
	}

	/** Outlines the node in the highlight colour (focus) or the clone highlight colour. */
	protected void paintHighlight(PainterData node)
	{
		// Only called for flags 8 or 4, so a node without 8 is a copy of the focus object.
		graphics.setColor((node.flags & 8) != 0 ? highlightColor : cloneHighlightColor);
		if (node.shape instanceof Polygon) {
			// Boxes no wider than minWidth, the tiny squares, get the outline pushed twice as far.
			drawPolygonOutline((Polygon)node.shape, 2, 2, node.rect.width <= node.minWidth);
		}
		else {
			Rectangle r = node.rect;
			graphics.drawRect(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
		}
	}
}
