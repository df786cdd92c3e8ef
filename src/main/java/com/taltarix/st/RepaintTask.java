/*
 * Holds one panel and calls its repaint each time it is run.
 */
package com.taltarix.st;

/**
 * Repaints the panel; queued from threads other than the event thread.
 */
class RepaintTask implements Runnable
{
	private final STPanel2 panel;

	RepaintTask(STPanel2 panel)
	{
		this.panel = panel;
	}

	public void run()
	{
		panel.repaint();
	}
}
