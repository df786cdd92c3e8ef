/*
 * A basic Painter: startPaint stores the Graphics and empties the painted list, doLine and doArc
 * draw in gray, and paintNode sizes each node's box from its label at a scaled font, draws it
 * through drawBox, records the node and adds a highlight ring for flags 8 or 4. Hit tests and text
 * areas are answered from the painted list, so they reflect the last paint only. The client must
 * be set before paintNode, which reads the label through it.
 */
package com.taltarix.st;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws each node as a box with its label and links as plain lines.
 */
public class MinPainter implements Painter
{
	SPClient client;
	Graphics graphics;
	Color highlightColor;
	private Font font;
	/* The nodes painted since startPaint, in painting order. */
	private final List<PainterData> painted = new ArrayList<PainterData>();

	public MinPainter()
	{
		this(null);
	}

	public MinPainter(SPClient client)
	{
		this.client = client;
		resetProperties();
	}

	public void resetProperties()
	{
		font = new Font("SansSerif", Font.PLAIN, 12);
		highlightColor = Color.red;
	}

	public void setClient(SPClient client)
	{
		this.client = client;
	}

	public Font getFont()
	{
		return font;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}

	public Color getHighlightColor()
	{
		return highlightColor;
	}

	public void setHighlightColor(Color highlightColor)
	{
		this.highlightColor = highlightColor;
	}

	public void startPaint(Graphics g, boolean antialias, boolean isForExport)
	{
		graphics = g;
		painted.clear();
		// Antialiasing is set only on a Graphics2D; a plain Graphics draws as it is.
		if (g instanceof Graphics2D) {
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias
				? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		}
	}

	public void doLine(int x1, int y1, int x2, int y2, Link link, int transition)
	{
		graphics.setColor(Color.gray);
		graphics.drawLine(x1, y1, x2, y2);
	}

	public void doArc(int x, int y, int width, int height, int startAngle, int arcAngle, Link link,
		int transition)
	{
		graphics.setColor(Color.gray);
		graphics.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	/**
	 * Draws the node centred at x, y with its font scaled; below 6 points only a minWidth square.
	 */
	public void paintNode(PainterData node, int x, int y, double scale)
	{
		String text = client.getNodeData(node.link, graphics).getText();
		// Example: at the default 12 point font and scale 0.4 the size is 4.8, under 6, so only a
		// 6 pixel square is drawn; at scale 0.65 it is 7.8 and the label shows.
		Font f = font.deriveFont((float)(font.getSize2D() * scale));
		FontMetrics fm = graphics.getFontMetrics(f);
		boolean small = f.getSize2D() < 6;
		// The box is the text width plus 4 pixels each side and the line height plus 2, centred on
		// x, y.
		int w = small ? node.minWidth : fm.stringWidth(text) + 8;
		int h = small ? node.minWidth : fm.getHeight() + 2;
		node.rect = new Rectangle(x - w / 2, y - h / 2, w, h);
		// shape is reset so each drawBox decides anew whether hit tests use a shape or the rect.
		node.shape = null;
		drawBox(node);
		if (!small) {
			graphics.setColor(Color.black);
			graphics.setFont(f);
			graphics.drawString(text, node.rect.x + 4, node.rect.y + 1 + fm.getAscent());
		}
		painted.add(node);
		if ((node.flags & 12) != 0) {
			paintHighlight(node);
		}
	}

	/* Fills and outlines the node's box; StdPainter draws a polygon instead. */
	void drawBox(PainterData node)
	{
		Rectangle r = node.rect;
		graphics.setColor(Color.white);
		graphics.fillRect(r.x, r.y, r.width, r.height);
		graphics.setColor(Color.darkGray);
		graphics.drawRect(r.x, r.y, r.width, r.height);
	}

	protected void paintHighlight(PainterData node)
	{
		Rectangle r = node.rect;
		graphics.setColor(highlightColor);
		graphics.drawRect(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
	}

	/** Tests the shape's bounds. */
	protected boolean contains(Shape shape, int x, int y)
	{
		return shape.getBounds().contains(x, y);
	}

	public Link getLinkAt(int x, int y)
	{
		// Searches from the last painted node back, so where boxes overlap the one drawn on top is
		// found.
		for (int i = painted.size() - 1; i >= 0; i--) {
			PainterData d = painted.get(i);
			if (d.shape != null ? contains(d.shape, x, y) : d.rect.contains(x, y)) {
				return d.link;
			}
		}
		return null;
	}

	public boolean isVisible(Link link)
	{
		return getNodeTextArea(link) != null;
	}

	public Rectangle getNodeTextArea(Link link)
	{
		// A link painted more than once gives the box of its first painting.
		for (PainterData d : painted) {
			if (d.link == link) return d.rect;
		}
		return null;
	}
}
