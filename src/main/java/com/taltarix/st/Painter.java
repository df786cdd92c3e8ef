/*
 * A paint runs as one startPaint followed by doLine, doArc and paintNode calls; getLinkAt,
 * isVisible and getNodeTextArea answer from what the last such round drew.
 */
package com.taltarix.st;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws the links and nodes of a layout and tells what it drew.
 */
public interface Painter
{
	void startPaint(Graphics g, boolean antialias, boolean isForExport);

	void doLine(int x1, int y1, int x2, int y2, Link link, int transition);

	void doArc(int x, int y, int width, int height, int startAngle, int arcAngle, Link link,
		int transition);

	void paintNode(PainterData node, int x, int y, double scale);

	/** Returns the link of the node painted at x, y, or null. */
	Link getLinkAt(int x, int y);

	/** Tells whether the link's node was painted in the last paint. */
	boolean isVisible(Link link);

	/**
	 * Returns the box the link's node was drawn in at the last paint, or null.
	 */
	Rectangle getNodeTextArea(Link link);
}
