/*
 * Drives STPanel2 end to end without a screen. Panel paints into an offscreen image to locate
 * nodes, sends synthetic mouse events, and records the client callbacks as strings. Each test
 * builds the same five-node tree with one shared child, then checks painting, hover feedback,
 * clicks, collapse, quick-click execution, stretching by drag, popups, label editing,
 * serialization and dataset loading. Positions always come from a fresh paint, because at() reads
 * the painter's text areas from the latest paint.
 */
package com.taltarix.st;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PanelTest
{
	/** r with children a and b; a with c and d; c has a second parent, b. */
	static STTree tree()
	{
		STTree t = new STTree("r");
		t.addLink("r", "a");
		t.addLink("r", "b");
		t.addLink("a", "c");
		t.addLink("a", "d");
		t.addLink("b", "c");
		// Only a has a tooltip and a text2, so hover tests can tell a apart from nodes that have
		// neither.
		t.getNodeData("a").setTooltipText("tip a");
		t.getNodeData("a").setText2("two a");
		return t;
	}

	/** A panel that records the client callbacks. */
	static class Panel extends STPanel2
	{
		final List<String> calls = new ArrayList<String>();
		/**
		 * BufferedImage is not Serializable, so without transient, writing the panel in the
		 * serialization test would fail.
		 */
		transient BufferedImage image;

		Panel(STTree t)
		{
			// The fixed 400 by 400 bounds give the centre (200, 200) that the tests expect for the
			// focused node.
			super(new StarTree(t));
			setBounds(0, 0, 400, 400);
		}

		public void executeNode(Link l) { calls.add("execute " + l.getLinkChild()); }
		/**
		 * Records only the first added and the first removed entry, which is all the tests
		 * compare.
		 */
		public void selectionChanged(Object[] added, Object[] removed) { calls.add("select " + added[0] + " " + removed[0]); }
		public void loadingNode(Link l) { calls.add("load " + l.getLinkChild()); }
		public void unloadingNode(Link l) { calls.add("unload " + l.getLinkChild()); }

		Painter paintImage()
		{
			image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
			// Calling paintComponent directly updates the painter's geometry, which
			// getNodeTextArea and isVisible then report.
			paintComponent(image.createGraphics());
			return getControl().getPainter();
		}

		Link link(Object o)
		{
			return getStarTree().getTree().getLink(o);
		}

		Point at(Link l)
		{
			Rectangle r = paintImage().getNodeTextArea(l);
			// The centre of the node's text area serves as a point that hits the node.
			return new Point((int)r.getCenterX(), (int)r.getCenterY());
		}

		void mouse(int id, Point p, long when, boolean popup)
		{
			// Every event uses button 1 and a click count of 1. Only the when time varies, and
			// tests use it to separate quick second clicks from slow ones.
			dispatchEvent(new MouseEvent(this, id, when, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, popup,
				MouseEvent.BUTTON1));
		}
	}

	static final Point CENTRE = new Point(200, 200);

	@Test
	public void paintsEveryNodeWithTheRootAtTheCentre()
	{
		Panel p = new Panel(tree());
		STTree t = p.getStarTree().getTree();
		Painter painter = p.paintImage();
		for (Object o : new Object[] { "r", "a", "b", "c", "d" }) {
			assertTrue(o.toString(), painter.isVisible(t.getLink(o)));
		}
		assertTrue(painter.isVisible(t.getParentLinkAt("c", 1)));
		assertEquals(CENTRE, p.at(p.link("r")));
		// A right margin of 100 narrows the drawing width from 400 to 300, so the root's x moves
		// from 200 to 150.
		p.setMargins(0, 0, 100, 0);
		p.setBounds(0, 0, 400, 400);
		assertEquals(new Point(150, 200), p.at(p.link("r")));
	}

	@Test
	public void hoverGivesTooltipAndMessage()
	{
		Panel p = new Panel(tree());
		List<Object> messages = new ArrayList<Object>();
		p.addPropertyChangeListener(e -> messages.add(e.getNewValue()));
		Point a = p.at(p.link("a"));
		p.mouse(MouseEvent.MOUSE_MOVED, a, 0, false);
		assertEquals("tip a", p.getToolTipText());
		p.mouse(MouseEvent.MOUSE_MOVED, p.at(p.link("b")), 0, false);
		assertNull(p.getToolTipText());
		p.mouse(MouseEvent.MOUSE_MOVED, new Point(1, 1), 0, false);
		assertNull(p.getToolTipText());
		p.setFeedbackText2(true);
		p.mouse(MouseEvent.MOUSE_MOVED, a, 0, false);
		p.mouse(MouseEvent.MOUSE_EXITED, a, 0, false);
		// Expected messages: a and b on entering each node, an empty string on moving to empty
		// space, a's text2 once setFeedbackText2 is on, and an empty string on exit.
		assertEquals(java.util.Arrays.asList("a", "b", "", "two a", ""), messages);
	}

	@Test
	public void listenersGetBuiltInAndOwnPropertiesUnderAnyLookAndFeel() throws Exception
	{
		javax.swing.LookAndFeel laf = javax.swing.UIManager.getLookAndFeel();
		// Nimbus is swapped in and restored in finally, so the other tests keep the previous look
		// and feel.
		javax.swing.UIManager.setLookAndFeel(new javax.swing.plaf.nimbus.NimbusLookAndFeel());
		try {
			Panel p = new Panel(tree());
			List<String> names = new ArrayList<String>();
			p.addPropertyChangeListener(e -> names.add(e.getPropertyName()));
			p.setBackground(java.awt.Color.red);
			p.setMessage("m");
			assertEquals(java.util.Arrays.asList("background", "message"), names);
		} finally {
			javax.swing.UIManager.setLookAndFeel(laf);
		}
	}

	@Test
	public void clickMovesTheNodeToTheCentre() throws Exception
	{
		Panel p = new Panel(tree());
		p.mouse(MouseEvent.MOUSE_CLICKED, p.at(p.link("a")), 0, false);
		assertNotEquals(CENTRE, p.at(p.link("a")));
		// The click starts an animated transition, so the test polls up to 50 times at 100 ms
		// until a reaches the centre.
		for (int i = 0; i < 50 && !CENTRE.equals(p.at(p.link("a"))); i++) {
			Thread.sleep(100);
		}
		assertEquals(CENTRE, p.at(p.link("a")));
		// Selecting a replaces r, which was the selection before the click.
		assertTrue(p.calls.contains("select a r"));
		p.setDisableTransitions(true);
		p.mouse(MouseEvent.MOUSE_CLICKED, p.at(p.link("d")), 1000, false);
		assertEquals(CENTRE, p.at(p.link("d")));
	}

	@Test
	public void collapseHidesAndShowsChildren()
	{
		Panel p = new Panel(tree());
		// Collapse mode with animation off makes a click on a hide its children at once and report
		// the unloading of d.
		p.setUIMode(STControl.COLLAPSE);
		p.setAnimateCollapse(false);
		p.calls.clear();
		p.mouse(MouseEvent.MOUSE_CLICKED, p.at(p.link("a")), 0, false);
		assertFalse(p.paintImage().isVisible(p.link("d")));
		assertTrue(p.calls.contains("unload d"));
		// At time 1000, this click is far enough after the one at 0 to toggle a again instead of
		// executing it.
		p.mouse(MouseEvent.MOUSE_CLICKED, p.at(p.link("a")), 1000, false);
		assertTrue(p.paintImage().isVisible(p.link("d")));
		assertTrue(p.calls.contains("load d"));
	}

	@Test
	public void quickSecondClickExecutes()
	{
		Panel p = new Panel(tree());
		p.setDisableTransitions(true);
		Point b = p.at(p.link("b"));
		p.mouse(MouseEvent.MOUSE_CLICKED, b, 1000, false);
		// A click 400 ms after the first click on b counts as a quick second click and executes b.
		p.mouse(MouseEvent.MOUSE_CLICKED, b, 1400, false);
		assertEquals("execute b", p.calls.get(p.calls.size() - 1));
		p.calls.clear();
		p.setUIMode(STControl.COLLAPSE);
		p.setAnimateCollapse(false);
		p.mouse(MouseEvent.MOUSE_CLICKED, b, 3000, false);
		// In collapse mode, a gap of 401 ms counts as two separate clicks. b's child c is unloaded
		// and then loaded again, and nothing is executed.
		p.mouse(MouseEvent.MOUSE_CLICKED, b, 3401, false);
		assertEquals(java.util.Arrays.asList("unload c", "load c"), p.calls);
	}

	@Test
	public void dragStretchesWithinBounds()
	{
		Panel p = new Panel(tree());
		// A drag of -10000 pixels pins the stretch at its minimum and +10000 pins it at its
		// maximum. The expected distances of b from the centre are 190·tanh(0.25) and 190·tanh(2),
		// within 1.5 pixels.
		drag(p, -10000);
		assertEquals(190 * Math.tanh(0.25), CENTRE.distance(p.at(p.link("b"))), 1.5);
		drag(p, 10000);
		assertEquals(190 * Math.tanh(2), CENTRE.distance(p.at(p.link("b"))), 1.5);
		// With stretching disallowed, the drag leaves b at the distance set by the earlier maximum
		// stretch.
		p.setStretchAllowed(false);
		drag(p, -10000);
		assertEquals(190 * Math.tanh(2), CENTRE.distance(p.at(p.link("b"))), 1.5);
	}

	static void drag(Panel p, int dy)
	{
		// Press, drag and release all use time 0 and start from the centre, so only the vertical
		// distance dy varies.
		p.mouse(MouseEvent.MOUSE_PRESSED, CENTRE, 0, false);
		p.mouse(MouseEvent.MOUSE_DRAGGED, new Point(200, 200 + dy), 0, false);
		p.mouse(MouseEvent.MOUSE_RELEASED, new Point(200, 200 + dy), 0, false);
	}

	@Test
	public void popupTriggerTellsTheNode()
	{
		Panel p = new Panel(tree());
		// A popup-flagged press on d reports d as the popup node, and a popup release on empty
		// space clears it.
		p.mouse(MouseEvent.MOUSE_PRESSED, p.at(p.link("d")), 0, true);
		assertSame(p.link("d"), p.getPopupNode());
		p.mouse(MouseEvent.MOUSE_RELEASED, new Point(1, 1), 0, true);
		assertNull(p.getPopupNode());
	}

	@Test
	public void labelEditCommitsOnEnter()
	{
		Panel p = new Panel(tree());
		p.paintImage();
		javax.swing.JTextField field = p.startLabelEdit(p.link("a"));
		// Editing starts with the whole label selected and the field placed over the node's text
		// area, and the field keeps that place after doLayout.
		assertEquals("a", field.getSelectedText());
		assertEquals(p.getControl().getPainter().getNodeTextArea(p.link("a")), field.getBounds());
		p.doLayout();
		assertEquals(p.getControl().getPainter().getNodeTextArea(p.link("a")), field.getBounds());
		field.setText("ant");
		// Enter commits the text to the node data and removes the field from the panel.
		field.postActionEvent();
		assertEquals("ant", p.getStarTree().getTree().getNodeData("a").getText());
		assertEquals(0, p.getComponentCount());
		p.setUIMode(STControl.COLLAPSE);
		// Collapsing a hides d, so starting an edit on d returns null.
		p.mouse(MouseEvent.MOUSE_CLICKED, p.at(p.link("a")), 0, false);
		p.paintImage();
		assertNull(p.startLabelEdit(p.link("d")));
	}

	@Test
	public void serializedPanelKeepsTreeAndSettings() throws Exception
	{
		Panel p = new Panel(tree());
		p.setDisableTransitions(true);
		// The state set before writing is: focus on a, b collapsed, the margins and the max
		// stretch. The copy must keep all of it, which is why c's link under b stays hidden and
		// the margins put a at (199, 199).
		p.mouse(MouseEvent.MOUSE_CLICKED, p.at(p.link("a")), 0, false);
		p.setUIMode(STControl.COLLAPSE);
		p.mouse(MouseEvent.MOUSE_CLICKED, p.at(p.link("b")), 1000, false);
		p.setMargins(1, 2, 3, 4);
		p.setMaxStretch(3);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		new java.io.ObjectOutputStream(bytes).writeObject(p);
		Panel q = (Panel)new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(3, q.getRightMargin());
		assertEquals(STControl.COLLAPSE, q.getUIMode());
		assertEquals(3, q.getMaxStretch(), 0);
		// The copy must still be registered with the shared ToolTipManager.
		assertTrue(java.util.Arrays.asList(q.getMouseListeners()).contains(javax.swing.ToolTipManager.sharedInstance()));
		Painter painter = q.paintImage();
		assertTrue(painter instanceof StdPainter2);
		assertEquals(new Point(199, 199), q.at(q.link("a")));
		assertFalse(painter.isVisible(q.getStarTree().getTree().getParentLinkAt("c", 1)));
		List<Object> messages = new ArrayList<Object>();
		q.addPropertyChangeListener(e -> messages.add(e.getNewValue()));
		q.mouse(MouseEvent.MOUSE_MOVED, q.at(q.link("a")), 0, false);
		// Hover messages still fire on the deserialized copy.
		assertEquals(java.util.Arrays.asList("a"), messages);
	}

	@Test
	public void unreadableDatasetKeepsTheTree() throws Exception
	{
		Panel p = new Panel(tree());
		p.setSTReader(new com.taltarix.st.io.STReader());
		p.setDataset(com.taltarix.st.io.STReaderTest.file("A\n\t\tB\n"));
		assertTrue(p.getMessage(), p.getMessage().startsWith("line 2"));
		p.setDataset("/no/such/file");
		assertTrue(p.getMessage().contains("/no/such/file"));
		assertTrue(p.paintImage().isVisible(p.link("d")));
		p.setDataset(com.taltarix.st.io.STReaderTest.file("A\n\tB\n"));
		assertTrue(p.paintImage().isVisible(p.link("B")));
	}
}
