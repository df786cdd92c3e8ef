/*
 * Paints small trees through PanelTest.Panel into a 400 by 400 image and checks both pixels and
 * painter queries. The tests cover link strokes and the limits on thickness, the outlines of the
 * focus and of clones, and how the cross-link visibility radius decides whether a node's second
 * parent link is drawn. The cross-link test also drives CrossLinkView directly with its own
 * ViewContext, which is configured again after each change of radius or focus.
 */
package com.taltarix.st;

import static org.junit.Assert.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.Test;

public class PainterTest
{
	/** Paints r with its one child x, left of it, and counts the link's pixels of the colour. */
	static int[] linkPixels(PanelTest.Panel p, Color c)
	{
		p.paintImage();
		int[] n = new int[2];
		// The column at x 150 crosses the horizontal link, so its count equals the stroke
		// thickness. The row at y 200 spans 40 pixels, so a solid link fills all 40 of them.
		for (int y = 190; y < 210; y++) {
			if (p.image.getRGB(150, y) == c.getRGB()) n[0]++;
		}
		for (int x = 130; x < 170; x++) {
			if (p.image.getRGB(x, 200) == c.getRGB()) n[1]++;
		}
		return n;
	}

	@Test
	public void linksAreDrawnWithTheirStrokes()
	{
		STTree t = new STTree("r");
		Link l = t.addLink("r", "x");
		PanelTest.Panel p = new PanelTest.Panel(t);
		StdPainter2 sp = (StdPainter2)p.getControl().getPainter();
		assertArrayEquals(new int[] { 1, 40 }, linkPixels(p, Color.gray));
		sp.setLinkThickness(5);
		assertArrayEquals(new int[] { 5, 40 }, linkPixels(p, Color.gray));
		sp.setLinkStyle(StdPainter2.DOTTED);
		assertEquals(16, linkPixels(p, Color.white)[1]);
		// Per-link LinkData takes precedence over the painter's settings, so the link turns red at
		// thickness 3.
		l.setLinkData(new LinkData(StdPainter2.SOLID, 3, Color.red));
		assertArrayEquals(new int[] { 3, 40 }, linkPixels(p, Color.red));
		sp.setStyle(16, false);
		assertArrayEquals(new int[] { 0, 0 }, linkPixels(p, Color.red));
		// Both 0 and 21 are expected to throw IllegalArgumentException, which probes each end of
		// the accepted thickness range.
		for (int bad : new int[] { 0, 21 }) {
			try {
				sp.setLinkThickness(bad);
				fail();
			}
			catch (IllegalArgumentException e) {
			}
		}
	}

	@Test
	public void focusAndClonesAreOutlined()
	{
		PanelTest.Panel p = new PanelTest.Panel(PanelTest.tree());
		StdPainter2 sp = (StdPainter2)p.getControl().getPainter();
		Rectangle r = p.paintImage().getNodeTextArea(p.link("r"));
		// The focus outline is expected in red 2 pixels above the root's text area, and a 3-pixel
		// stroke pushes it to 4 pixels above.
		assertEquals(Color.red.getRGB(), p.image.getRGB(200, r.y - 2));
		sp.setHighlightStroke(new BasicStroke(3));
		p.paintImage();
		assertEquals(Color.red.getRGB(), p.image.getRGB(200, r.y - 4));
		// The area's corner itself hits no link, while a point 3 pixels inside the area returns
		// the root's link.
		assertNull(sp.getLinkAt(r.x, r.y));
		assertSame(p.link("r"), sp.getLinkAt(r.x + 3, r.y + 3));
		p.setDisableTransitions(true);
		p.mouse(MouseEvent.MOUSE_CLICKED, p.at(p.link("c")), 0, false);
		// Parent index 1 of c is its link under b, the clone, which is expected to be outlined in
		// orange after c is clicked.
		Link clone = p.getStarTree().getTree().getParentLinkAt("c", 1);
		r = p.paintImage().getNodeTextArea(clone);
		assertEquals(Color.orange.getRGB(), p.image.getRGB((int)r.getCenterX(), r.y - 2));
	}

	@Test
	public void crossLinksShowANodeOnce()
	{
		PanelTest.Panel p = new PanelTest.Panel(PanelTest.tree());
		StarTree st = p.getStarTree();
		Link second = st.getTree().getParentLinkAt("c", 1);
		// At radius 0.1 the second link to c is hidden. The pixels are saved so the test can prove
		// that radius 1 changes the drawing.
		st.setCrossLinkVisibilityRadius(0.1);
		p.repaintAll();
		assertFalse(p.paintImage().isVisible(second));
		int[] without = p.image.getRGB(0, 0, 400, 400, null, 0, 400);
		st.setCrossLinkVisibilityRadius(1);
		p.repaintAll();
		assertTrue(p.paintImage().isVisible(p.link("c")));
		assertFalse(Arrays.equals(without, p.image.getRGB(0, 0, 400, 400, null, 0, 400)));

		CrossLinkView v = new CrossLinkView();
		ViewContext context = new ViewContext(st);
		context.focus = p.link("r");
		v.configure(st, context);
		// With focus on r, c appears once in the layout, and the handler lists its second link
		// only while the radius allows it.
		assertEquals(1, count(v, "c"));
		assertEquals(Arrays.asList(second), v.crossLinkHandler.links);
		st.setCrossLinkVisibilityRadius(0.1);
		v.configure(st, context);
		assertEquals(1, count(v, "c"));
		assertTrue(v.crossLinkHandler.links.isEmpty());
		// With focus on b, the second link is listed again at radius 0.1 once layout has run.
		context.focus = p.link("b");
		v.configure(st, context);
		v.layout();
		assertEquals(Arrays.asList(second), v.crossLinkHandler.links);
	}

	/**
	 * Counts the layout entries whose link ends at o, which is how many times o is drawn.
	 */
	static int count(LinkView v, Object o)
	{
		int n = 0;
		for (TreeNode t : v.layout()) {
			if (t.link.getLinkChild().equals(o)) n++;
		}
		return n;
	}
}
