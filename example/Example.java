/*
 * Builds a window on the event thread: an STPanel2 reading the dataset named on the command line,
 * a status line fed by the panel's "message" property, and a node popup menu with a Rename item.
 */
import com.taltarix.st.STPanel2;
import com.taltarix.st.io.STReader;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/** Shows the dataset named by the first argument in a window. */
public class Example
{
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> {
			STPanel2 panel = new STPanel2();
			JLabel status = new JLabel(" ");
			panel.addPropertyChangeListener("message", e -> status.setText(" " + e.getNewValue()));
			JPopupMenu menu = new JPopupMenu();
			JMenuItem rename = new JMenuItem("Rename");
			rename.addActionListener(e -> panel.startLabelEdit(panel.getPopupNode()));
			menu.add(rename);
			panel.setNodePopup(menu);
			panel.setSTReader(new STReader());
			// Needs one argument; without it args[0] throws inside the event-thread task.
			panel.setDataset(args[0]);
			JFrame frame = new JFrame("Star tree: " + args[0]);
			frame.add(panel);
			frame.add(status, BorderLayout.SOUTH);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.pack();
			frame.setVisible(true);
		});
	}
}
