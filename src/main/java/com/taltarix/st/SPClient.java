/*
 * Callbacks from STControl and MinPainter to the embedding component: messages, hover feedback,
 * execution, popups, links loaded and unloaded, selection, background and repaint requests.
 */
package com.taltarix.st;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * What the control and the painter call back.
 */
public interface SPClient extends STControlClient
{
	void messageCallBack(String msg);

	/** Returns true when the client gave the feedback itself. */
	boolean feedbackNode(Link link);

	void executeNode(Link link);

	void displayPopup(Link link, MouseEvent e);

	void loadingNode(Link link);

	void unloadingNode(Link link);

	void selectionChanged(Object[] addedNodes, Object[] removedNodes);

	void addBackground(Graphics g);

	/**
	 * Called after each layout step, at the end of a drag and as image frames arrive.
	 */
	void drawMe();
}
