/*
 * Holds the panel it was built for and forwards every action event to that panel's
 * commitLabelEdit.
 */
package com.taltarix.st;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Commits the panel's label edit when Enter is pressed in the editor.
 */
class LabelEditCommitListener implements ActionListener
{
	private final STPanel2 panel;

	LabelEditCommitListener(STPanel2 panel)
	{
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e)
	{
		panel.commitLabelEdit();
	}
}
