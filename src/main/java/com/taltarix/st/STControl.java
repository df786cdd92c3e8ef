/*
 * Lays out afresh on every change: a new LinkView places nodes in the unit disk around
 * context.focus, old positions are kept per link, and step moves each node from old to new, over
 * ten timer frames or at once. paint maps the unit disk onto the largest circle inside the margins
 * and hands lines, arcs and nodes to the StarTree's painter, which records what it drew for later
 * hit tests. Mouse handlers ask the painter for the link under a point, change the focus,
 * collapsed set or stretch in context, and lay out again. A client and a component must be set
 * before painting.
 */
package com.taltarix.st;

import com.taltarix.st.io.STReader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Lays out a StarTree around its focus, paints it through the tree's painter and turns the
 * mouse events of its component into browsing.
 */
public class STControl implements Serializable
{
	/** UI modes: a click focuses the node, or hides and shows its children. */
	public static final int BROWSE = 0;
	public static final int COLLAPSE = 1;

	/* Frames of a transition. */
	private static final int FRAMES = 10;

	private final StarTree starTree;
	/**
	 * Holds what the view reads at each layout: the focus link, the stretch and the collapsed
	 * objects that clicks and drags change.
	 */
	private final ViewContext context;
	private SPClient client;
	private Component component;
	private STReader reader;
	private String dataset;
	private int leftMargin = 10;
	private int topMargin = 10;
	private int rightMargin = 10;
	private int bottomMargin = 10;
	/**
	 * Size of the whole component in pixels; both stay 0 until setSize or notifyAdded, which makes
	 * radius() 0 and draws every node at one point.
	 */
	private int width;
	private int height;
	private boolean disableTransitions;
	private boolean animateCollapse = true;
	/**
	 * Bounds that mouseDragged clamps context.stretch to.
	 */
	private double minStretch = 0.5;
	private double maxStretch = 4.0;
	private boolean stretchAllowed = true;
	private Color stretchColor = Color.lightGray;
	private int uiMode = BROWSE;
	private int doubleClickMillis = 400;
	private boolean feedbackText2;

	/**
	 * Transient, so after deserialization view is null and the next paint lays out again.
	 */
	private transient LinkView view;
	/* path[i]: start and end x, y of view node i during a transition */
	private transient double[][] path;
	/**
	 * Steps done in the current transition; the transition ends when it reaches FRAMES.
	 */
	private transient int frame;
	/**
	 * Drives an animated transition; while it runs, paints are marked as transitions.
	 */
	private transient Timer timer;
	/**
	 * Set by a left drag and cleared on release; while set the disk's outline is painted.
	 */
	private transient boolean dragging;
	private transient int dragY;
	/**
	 * The link, point and time of the last single click, used to spot a second click; lastClick is
	 * null after a double click.
	 */
	private transient Link lastClick;
	private transient Point lastClickPoint;
	private transient long lastClickTime;

	public STControl()
	{
		this(new StarTree());
	}

	public STControl(StarTree starTree)
	{
		this.starTree = starTree;
		context = new ViewContext(starTree);
	}

	private void readObject(ObjectInputStream in)
		throws ClassNotFoundException, IOException
	{
		in.defaultReadObject();
		// The StarTree made a default painter again.
		setClient(client);
	}

	public StarTree getStarTree()
	{
		return starTree;
	}

	public Painter getPainter()
	{
		return starTree.getPainter();
	}

	public void setClient(SPClient client)
	{
		this.client = client;
		// Only a MinPainter or subclass is handed the client; any other painter is left as it is.
		if (getPainter() instanceof MinPainter) {
			((MinPainter)getPainter()).setClient(client);
		}
	}

	/** The component's background fills the panel. */
	public void setComponent(Component component)
	{
		this.component = component;
	}

	public void notifyAdded(Component c)
	{
		// Takes the component's current size so that painting after this layout maps nodes onto
		// the real disk.
		setSize(c.getWidth(), c.getHeight());
		repaintAll();
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public Dimension getPreferredSize()
	{
		// 400 by 400 for the disk plus the margins: 420 by 420 with the default margins of 10.
		return new Dimension(400 + leftMargin + rightMargin, 400 + topMargin + bottomMargin);
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(100 + leftMargin + rightMargin, 100 + topMargin + bottomMargin);
	}

	/** Lays out again from the model; the layout asks the client to repaint. */
	public void repaintAll()
	{
		layout(false);
	}

	//======================== Layout ===========================

	/*
	 * Lays out around the focus, falling back to the root's link. With animate each node slides
	 * from its old place (a new node from its parent's) in FRAMES frames. Links that came and went
	 * are told to the client.
	 */
	private void layout(boolean animate)
	{
		// Old positions by link; a link shown twice keeps the position of its first node, the same
		// node getNode returns.
		Map<Link, double[]> old = new IdentityHashMap<Link, double[]>();
		if (view != null) {
			for (TreeNode n : view.nodes) {
				if (!old.containsKey(n.link)) old.put(n.link, new double[] { n.x, n.y });
			}
		}
		STTree tree = starTree.getTree();
		// Falls back to the root's primary link when there is no focus yet or its object has no
		// data in the current tree, as after load replaces the tree.
		if (context.focus == null || tree.getNodeData(context.focus.getLinkChild()) == null) {
			context.focus = tree.getLink(tree.getRoot());
		}
		double radius = starTree.getCrossLinkVisibilityRadius();
		// A new view is made for each layout, so TreeNodes are new objects and only positions
		// carry over, through old.
		view = radius > 0 ? new CrossLinkView() : new LinkView();
		view.configure(starTree, context);
		List<TreeNode> nodes = view.layout();
		path = new double[nodes.size()][];
		for (int i = 0; i < path.length; i++) {
			TreeNode n = nodes.get(i);
			double[] o = old.get(n.link);
			if (o == null) {
				// Nodes come parent first and the parent's x, y were already reset to its start
				// below, so a new node starts where its parent starts; a new focus node starts at
				// the centre.
				o = n.parent == null ? new double[2] : new double[] { n.parent.x, n.parent.y };
				// Only a link's first node is reported, so a link drawn several times is loaded
				// once.
				if (view.getNode(n.link) == n) client.loadingNode(n.link);
			}
			// path[i] belongs to nodes.get(i), which step reads as view.nodes.get(i); both are the
			// same list.
			path[i] = new double[] { o[0], o[1], n.x, n.y };
			// Nodes are put back at their start so the first step moves them from there.
			n.x = o[0];
			n.y = o[1];
		}
		for (Link l : old.keySet()) {
			// old holds each link once, so a link that vanished is reported unloaded once.
			if (view.getNode(l) == null) client.unloadingNode(l);
		}
		// Stopping the old timer keeps it from stepping the new path as well, which would run the
		// transition at double speed.
		if (timer != null) timer.stop();
		// Without animation frame starts at FRAMES - 1, so the single step below gives f = 1 and
		// puts every node at its end; with animation ten steps give f = 0.1, 0.2, up to 1.
		frame = animate ? 0 : FRAMES - 1;
		if (animate) {
			// A Swing Timer fires on the event thread every 30 ms, so a ten frame transition takes
			// about 300 ms.
			timer = new Timer(30, e -> step());
			timer.start();
		}
		else {
			step();
		}
	}

	/* Moves the nodes one frame on their paths. */
	private void step()
	{
		// Linear steps: at frame 3, f is 0.3 and a node moving from x 0 to 0.5 sits at 0.15.
		double f = ++frame / (double)FRAMES;
		for (int i = 0; i < path.length; i++) {
			TreeNode n = view.nodes.get(i);
			n.x = path[i][0] + (path[i][2] - path[i][0]) * f;
			n.y = path[i][1] + (path[i][3] - path[i][1]) * f;
		}
		// The timer stops after the last frame, and drawMe still asks for that frame to be shown.
		if (frame >= FRAMES && timer != null) timer.stop();
		client.drawMe();
	}

	//======================== Painting ===========================

	/* The disk: centred in the area inside the margins, radius half its smaller side. */
	private int centreX()
	{
		// Example: width 420 with margins of 10 gives centre x 10 + 400 / 2 = 210 and, with the
		// same height, radius 200.
		return leftMargin + (width - leftMargin - rightMargin) / 2;
	}

	private int centreY()
	{
		return topMargin + (height - topMargin - bottomMargin) / 2;
	}

	private int radius()
	{
		// Clamped at 0 when the margins exceed the component, as before any size is set.
		return Math.max(0, Math.min(width - leftMargin - rightMargin,
			height - topMargin - bottomMargin) / 2);
	}

	private int x(TreeNode n)
	{
		// Layout coordinates lie in the unit disk, so in the example above a node at x 0.5 maps to
		// 210 + 100 = 310.
		return centreX() + (int)Math.round(n.x * radius());
	}

	private int y(TreeNode n)
	{
		return centreY() + (int)Math.round(n.y * radius());
	}

	public void paint(Graphics g)
	{
		// A first paint before any layout, or after deserialization, lays out without animation.
		if (view == null) layout(false);
		// Clears the whole component to its background before the client's background and the tree
		// are drawn.
		g.setColor(component.getBackground());
		g.fillRect(0, 0, width, height);
		client.addBackground(g);
		Painter painter = getPainter();
		// startPaint resets the painter's record of painted nodes, so hit tests after this paint
		// use the new positions.
		painter.startPaint(g, true, false);
		int r = radius();
		if (dragging) {
			g.setColor(stretchColor);
			g.drawOval(centreX() - r, centreY() - r, 2 * r, 2 * r);
		}
		// 1 while an animated transition runs, 0 otherwise; the painter gets it with each link.
		int transition = timer != null && timer.isRunning() ? 1 : 0;
		for (TreeNode n : view.nodes) {
			if (n.parent != null) {
				// A node laid out towards the root hangs on the link of the node it was reached from.
				Link l = n.link.getLinkChild().equals(n.parent.link.getLinkParent()) ? n.parent.link : n.link;
				// For a focus link P to F, the node reached upwards carries the link G to P; its
				// child P is the focus link's parent, so the line is drawn with P to F, the link
				// that joins them.
				painter.doLine(x(n.parent), y(n.parent), x(n), y(n), l, transition);
			}
		}
		// Arcs are drawn after the lines and before the nodes, so nodes cover the arcs' ends.
		if (view.isEnabled()) {
			CrossLinkHandler h = view.crossLinkHandler;
			for (int i = 0; i < h.links.size(); i++) {
				paintArc(painter, h.ends.get(i)[0], h.ends.get(i)[1], h.links.get(i), transition);
			}
		}
		// Nodes are painted after all links and in view order, so later nodes cover earlier ones
		// and win hit tests.
		for (TreeNode n : view.nodes) {
			// Nodes shrink towards the rim: scale is 1 at the centre, 0.4 on the edge and about
			// 0.65 at tanh(1), the second ring at stretch 1.
			painter.paintNode(n, x(n), y(n), 1 - 0.6 * (n.x * n.x + n.y * n.y));
		}
	}

	/* A 60 degree arc from a to b on the circle whose radius is their distance. */
	private void paintArc(Painter painter, TreeNode a, TreeNode b, Link link, int transition)
	{
		int ax = x(a), ay = y(a), bx = x(b), by = y(b);
		double k = Math.sqrt(3) / 2;
		// The centre is the chord's midpoint moved along its perpendicular by sqrt(3)/2 of the
		// chord, so centre, a and b form an equilateral triangle: the radius equals the chord and
		// the arc spans 60 degrees.
		double cx = (ax + bx) / 2.0 - (by - ay) * k, cy = (ay + by) / 2.0 + (bx - ax) * k;
		int r = (int)Math.round(Math.hypot(bx - ax, by - ay));
		// Screen y grows downwards while arc angles count counter-clockwise with y up, hence cy -
		// ay rather than ay - cy.
		double start = Math.toDegrees(Math.atan2(cy - ay, ax - cx));
		double end = Math.toDegrees(Math.atan2(cy - by, bx - cx));
		// Brings the sweep into -180 to 180 so the short way is drawn: start 10 and end 310 give
		// (300 + 540) % 360 - 180 = -60; the added 540 keeps the remainder positive for negative
		// differences.
		double extent = ((end - start) % 360 + 540) % 360 - 180;
		painter.doArc((int)Math.round(cx) - r, (int)Math.round(cy) - r, 2 * r, 2 * r,
			(int)Math.round(start), (int)Math.round(extent), link, transition);
	}

	/** Asks for a repaint while frames arrive; wants no more once the image is complete. */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
			client.drawMe();
		}
		// Returning false tells the image producer to stop sending updates once all bits have
		// arrived or loading aborted.
		return (infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0;
	}

	public LinkData getLinkData(Link link, Graphics g)
	{
		return link.getLinkData();
	}

	public NodeData getNodeData(Link link, Graphics g)
	{
		return starTree.getTree().getNodeData(link.getLinkChild());
	}

	//======================== Mouse ===========================

	private Link linkAt(MouseEvent e)
	{
		return getPainter().getLinkAt(e.getX(), e.getY());
	}

	/** The node under the mouse becomes the drop highlight; a new one gives feedback. */
	public void mouseMoved(MouseEvent e)
	{
		Link link = linkAt(e);
		// Only a change of node under the mouse updates the highlight and the message, so moving
		// within one node sends nothing.
		if (link == starTree.getDropHighlight()) return;
		starTree.setDropHighlight(link);
		if (link == null) {
			client.messageCallBack("");
		}
		else if (!client.feedbackNode(link)) {
			NodeData d = getNodeData(link, null);
			client.messageCallBack(feedbackText2 ? d.getText2() : d.getText());
		}
	}

	public void mouseExited(MouseEvent e)
	{
		starTree.setDropHighlight(null);
		client.messageCallBack("");
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		// Each press resets the drag origin, so the stretch change counts from where the drag
		// began.
		dragY = e.getY();
		// Popup triggers are checked on both press and release because platforms differ in which
		// event carries the trigger.
		popup(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		popup(e);
		// The repaint after a drag removes the stretch circle.
		if (dragging) {
			dragging = false;
			client.drawMe();
		}
	}

	private void popup(MouseEvent e)
	{
		if (e.isPopupTrigger()) {
			client.displayPopup(linkAt(e), e);
		}
	}

	/**
	 * A second click on the same node (or place) within doubleClickMillis executes the node;
	 * otherwise a click focuses the node, or in COLLAPSE mode hides or shows its children.
	 */
	public void mouseClicked(MouseEvent e)
	{
		// Only the left button clicks; other buttons reach the client through the popup checks.
		if (!SwingUtilities.isLeftMouseButton(e)) return;
		Link link = linkAt(e);
		// A second click counts on the same node, or at exactly the same point even if another
		// node or none is there now; with doubleClickMillis 400, clicks at 1000 and 1350 execute
		// the first click's node.
		if (lastClick != null && e.getWhen() - lastClickTime <= doubleClickMillis
			&& (link == lastClick || e.getPoint().equals(lastClickPoint)))
		{
			client.executeNode(lastClick);
			// Clearing lastClick makes a third quick click start a new pair instead of executing
			// again.
			lastClick = null;
			return;
		}
		lastClick = link;
		lastClickPoint = e.getPoint();
		lastClickTime = e.getWhen();
		// A click on empty space still becomes the last click, but lastClick is then null, so it
		// cannot start a double click.
		if (link == null) return;
		if (uiMode == COLLAPSE) {
			Object o = link.getLinkChild();
			// Toggles the object's membership: remove tells whether it was there, and only if not
			// is it added.
			if (!context.collapsed.remove(o)) context.collapsed.add(o);
			layout(animateCollapse);
		}
		else if (link != context.focus) {
			Link old = context.focus;
			context.focus = link;
			layout(!disableTransitions);
			// Reports the new focus object as added and the old one as removed.
			client.selectionChanged(new Object[] { link.getLinkChild() },
				new Object[] { old.getLinkChild() });
		}
	}

	/** Dragging down spreads the layout, up shrinks it, within the stretch bounds. */
	public void mouseDragged(MouseEvent e)
	{
		if (!stretchAllowed || !SwingUtilities.isLeftMouseButton(e)) return;
		dragging = true;
		// Each pixel of drag moves stretch by 0.01: from 1.0 a 50 pixel drag down gives 1.5, and
		// 400 pixels would give 5, clamped to maxStretch 4.
		context.stretch = Math.max(minStretch,
			Math.min(maxStretch, context.stretch + (e.getY() - dragY) * 0.01));
		dragY = e.getY();
		// Laid out without animation on every drag event so the tree follows the mouse.
		layout(false);
	}

	//======================== Data ===========================

	/* Reads the dataset into the StarTree once both the reader and the dataset are set. */
	private void load()
	{
		// Either setter may come first; loading happens on the call that completes the pair and
		// again on every later change of either.
		if (reader == null || dataset == null) return;
		try {
			starTree.setTree(reader.read(dataset));
		}
		catch (IOException e) {
			// On a read failure the old tree, focus and collapsed set stay as they were and only
			// the message is shown.
			client.messageCallBack(e.getMessage());
			return;
		}
		// A null focus makes layout fall back to the new root; collapsed objects of the old tree
		// are dropped.
		context.focus = null;
		context.collapsed.clear();
		repaintAll();
	}

	public void setSTReader(STReader reader)
	{
		this.reader = reader;
		load();
	}

	public STReader getSTReader()
	{
		return reader;
	}

	public void setDataset(String dataset)
	{
		this.dataset = dataset;
		load();
	}

	public String getDataset()
	{
		return dataset;
	}

	//======================== Properties ===========================

	public void setMargins(int left, int top, int right, int bottom)
	{
		// Margins are only read when mapping, so they take effect at the next paint.
		leftMargin = left;
		topMargin = top;
		rightMargin = right;
		bottomMargin = bottom;
	}

	public void setLeftMargin(int n)
	{
		leftMargin = n;
	}

	public void setTopMargin(int n)
	{
		topMargin = n;
	}

	public void setRightMargin(int n)
	{
		rightMargin = n;
	}

	public void setBottomMargin(int n)
	{
		bottomMargin = n;
	}

	public int getLeftMargin()
	{
		return leftMargin;
	}

	public int getTopMargin()
	{
		return topMargin;
	}

	public int getRightMargin()
	{
		return rightMargin;
	}

	public int getBottomMargin()
	{
		return bottomMargin;
	}

	public void setDisableTransitions(boolean disable)
	{
		// Applies to focus changes; collapse animation follows animateCollapse instead.
		disableTransitions = disable;
	}

	public boolean isDisableTransitions()
	{
		return disableTransitions;
	}

	public double getMinStretch()
	{
		return minStretch;
	}

	public void setMinStretch(double minStretch)
	{
		this.minStretch = minStretch;
	}

	public double getMaxStretch()
	{
		return maxStretch;
	}

	public void setMaxStretch(double maxStretch)
	{
		this.maxStretch = maxStretch;
	}

	public int getUIMode()
	{
		return uiMode;
	}

	public void setUIMode(int uiMode)
	{
		// Any value other than COLLAPSE makes clicks focus, as BROWSE does.
		this.uiMode = uiMode;
	}

	public boolean isStretchAllowed()
	{
		return stretchAllowed;
	}

	public void setStretchAllowed(boolean stretchAllowed)
	{
		this.stretchAllowed = stretchAllowed;
	}

	public int getDoubleClickMillis()
	{
		return doubleClickMillis;
	}

	public void setDoubleClickMillis(int doubleClickMillis)
	{
		this.doubleClickMillis = doubleClickMillis;
	}

	public boolean isAnimateCollapse()
	{
		return animateCollapse;
	}

	public void setAnimateCollapse(boolean animateCollapse)
	{
		this.animateCollapse = animateCollapse;
	}

	public void setFeedbackText2(boolean text2)
	{
		// When set, hover feedback sends the node's text2 instead of its label.
		feedbackText2 = text2;
	}

	public boolean isFeedbackText2()
	{
		return feedbackText2;
	}

	public Color getStretchColor()
	{
		return stretchColor;
	}

	public void setStretchColor(Color stretchColor)
	{
		this.stretchColor = stretchColor;
	}
}
