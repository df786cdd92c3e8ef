/*
 * A JToolTip whose component is set to the panel it is built for.
 */
package com.taltarix.st;

import javax.swing.JToolTip;

/**
 * The tooltip of a panel.
 */
class PanelToolTip extends JToolTip
{
	PanelToolTip(STPanel2 panel)
	{
		setComponent(panel);
	}
}
