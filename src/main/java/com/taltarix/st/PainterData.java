/*
 * Written by the painter in paintNode and drawBox, and read back for hit tests and highlights.
 */
package com.taltarix.st;

import java.awt.Rectangle;
import java.awt.Shape;

/**
 * What the painter knows of a node: its link, its flags (8 focus, 4 clone of the focus node,
 * 2 shown through a link that is not its child's primary link) and where it was drawn.
 */
public class PainterData
{
	Link link;
	int flags;
	Rectangle rect;
	/* null: the rect */
	Shape shape;
	/**
	 * Side of the square drawn when the text is too small.
	 */
	int minWidth = 6;
}
