/*
 * Extended by SPClient; MinPainter reads each node's label through getNodeData.
 */
package com.taltarix.st;

import java.awt.Graphics;

/**
 * Gives the painter the data of a link and of its child node.
 */
public interface STControlClient
{
	LinkData getLinkData(Link link, Graphics g);

	NodeData getNodeData(Link link, Graphics g);
}
