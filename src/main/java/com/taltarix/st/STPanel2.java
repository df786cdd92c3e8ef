package com.taltarix.st;

import com.taltarix.st.io.STReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Swing panel that wraps an STControl and forwards its properties
 * and mouse events to it.
 */
public class STPanel2 extends JPanel
	implements MouseMotionListener, MouseListener, Serializable, SPClient, STControlClient
{
	/**
	 * The only persistent link to the tree; starTree is transient and is read back from this
	 * control after deserialization.
	 */
	private STControl control;
	private transient StarTree starTree;
	/* Show tooltips when hovering over node. */
	private boolean showTooltip;
	private transient JTextField labelEditor;
	private transient Link labelEditLink;
	private String message;

	private transient RepaintTask repaintTask;

	private JPopupMenu nodePopup;
	private JPopupMenu panePopup;
	private transient Link popupNode = null;

	static final long serialVersionUID = 721583757289701106L;

	//======================== Private Methods ===========================

	/**
	 * Makes sure that all the transients that are dependent on fields 
	 * that are persistent are recreated. It must be called explicitly
	 * from readObject.
	 */
	private void initialize()
	{
		// Rebuilds every transient helper. The control must already be set, because starTree is
		// taken from it.
		repaintTask = new RepaintTask(this);
		starTree = control.getStarTree();
	}

	/**
	 * This is the readObject method. We need to override it
	 * because at least one of the members is transient.
	 */
	private void readObject(ObjectInputStream in)
		throws ClassNotFoundException, IOException
	{
		// Must run before initialize(), which reads the control restored here.
		in.defaultReadObject();
		initialize();
		// The tooltip manager's registration is not serialized.
		setShowTooltip(showTooltip);
	}

	//======================= Public Methods ================================

	public STPanel2(StarTree sTree) {
		this(new STControl(sTree));
	}

	public STPanel2(STControl control) {
		// true requests double buffering.
		super(true);

		nodePopup = null;
		panePopup = null;
		labelEditLink = null;
		labelEditor = null;
		message = "";
		showTooltip = true;

		setBackground(Color.white);
		// No layout manager: the label editor keeps the bounds startLabelEdit gives it.
		setLayout(null);
		this.control = control;

		addMouseListener(this);
		addMouseMotionListener(this);

		// The control is wired to this panel before initialize() reads its tree, so the panel
		// serves as both client and component.
		control.setClient(this);
		control.setComponent(this);
		initialize();

		// Registers or unregisters the panel with the tooltip manager to match the starting flag.
		setShowTooltip(showTooltip);
	}

	public STPanel2()
	{
		this(new STControl());
	}

	/**
	 * Enables or disables node tooltips.
	 * @param enabled when true show the tooltip, false otherwise.
	 */
	public void setShowTooltip(boolean enabled) 
	{
		this.showTooltip = enabled;
		// Any non-null text registers the panel with the tooltip manager and null unregisters it.
		// The text itself is never shown, because getToolTipText() is overridden.
		setToolTipText(enabled?"":null);
	}
	
	public boolean isShowTooltip() 
	{
		return showTooltip;
	}

	/**
	 * Creates a tooltip using the painter's font family when available.
	 */
	public JToolTip createToolTip()
	{
		PanelToolTip toolTip = new PanelToolTip(this);
		Font tipFont = toolTip.getFont();
		Painter painter = getStarTree().getPainter();
		Font f;
		if(painter != null && painter instanceof MinPainter) {
			f = ((MinPainter)painter).getFont();
		}
		else {
			f = getFont();
		}
		// Only the font family is taken from the painter or panel; style and size stay those of
		// the default tooltip font.
		tipFont = new Font(f.getFamily(),tipFont.getStyle(),tipFont.getSize());
		toolTip.setFont(tipFont);
		return toolTip;
	}


	public void addNotify()
	{
		super.addNotify();
		// Runs after super.addNotify(), so the panel is displayable when the control is told it
		// was added.
		control.notifyAdded(this);
	}

	public STControl getControl()
	{
		return control;
	}

	public StarTree getStarTree()
	{
		return control.getStarTree();
	}

	public Dimension getPreferredSize()
	{
		return control.getPreferredSize();
	}

	public Dimension getMinimumSize()
	{
		return control.getMinimumSize();
	}

	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x,y,width,height);
		// Keeps the control's size equal to the panel's bounds so layout and painting use the same
		// area.
		control.setSize(width, height);
		repaintAll();
	}

	public String getToolTipText()
	{
		// The tooltip follows the drop-highlighted link, not the mouse position, so no highlighted
		// link means no tooltip. JComponent.readObject asks before initialize() sets starTree.
		Link l = starTree == null ? null : starTree.getDropHighlight();
		String s;
		if(l == null) {
			return null;
		}
		else {
			NodeData n = starTree.getTree().getNodeData(l.getLinkChild());
			s = n.getTooltipText();
			// Empty text is mapped to null so Swing shows no empty tooltip box.
			if (s != null && s.length() == 0) {
				s = null;
			}
		}
		return s;
	}

	
	public String getToolTipText(MouseEvent event)
	{
		// The event position is ignored; see getToolTipText().
		return getToolTipText();
	}

	public void commitLabelEdit()
	{
		// Does nothing when no edit is in progress.
		if (labelEditor == null) return;
		String text = labelEditor.getText();
		commitLabelEdit(text);
	}

	/**
	 * Updates the text label of the edited link, removes the
	 * editor and repaints.
	 * @param text The new value of the label
	 */
	public void commitLabelEdit(String text)
	{
		if (labelEditor == null) return;
		// labelEditLink is set together with labelEditor in startLabelEdit, so it is non-null
		// here.
		NodeData n = starTree.getTree().getNodeData(labelEditLink.getLinkChild());
		n.setText(text);
		// The editor is removed and both fields are cleared before repainting, so later calls see
		// no active edit.
		remove(labelEditor);
		labelEditLink = null;
		labelEditor = null;
		repaintAll();
	}

	/**
	 * Creates and presents a text field over the specified link for
	 * editing purposes.  Returns the JTextField editor used or null if
	 * the link is not visible.
	 * @param link Editing will commence on child field of this link
	 */
	public JTextField startLabelEdit(Link link)
	{
		Painter painter = control.getPainter();
		// No editor is created for a link the painter is not showing.
		if (painter.isVisible(link) == false) return null;
		// An edit still in progress is committed first, so its field does not stay behind.
		commitLabelEdit();

		Rectangle r = painter.getNodeTextArea(link);

		NodeData n = starTree.getTree().getNodeData(link.getLinkChild());

		String text = n.getText();
		int len = text.length();

		labelEditor = new JTextField(text);
		labelEditor.setHorizontalAlignment(SwingConstants.CENTER);
		labelEditor.setFont(getFont());
		labelEditor.setEditable(true);
		add(labelEditor);
		// Caret at the end and the whole text selected, so typing replaces the label. For "abc",
		// len is 3 and the selection is 0..3.
		labelEditor.setCaretPosition(len);
		labelEditor.setSelectionStart(0);
		labelEditor.setSelectionEnd(len);
		labelEditor.requestFocus();

		// The editor covers the painter's text area for the node.
		labelEditor.setBounds(r.x, r.y, r.width, r.height);
		labelEditLink = link;

		// Pressing Enter in the field commits the edit through this listener.
		labelEditor.addActionListener(new LabelEditCommitListener(this));

		return labelEditor;
	}
	
	public void setMessage(String newMessage)
	{
		// Fired before the field changes so listeners get the old value. Nothing is sent when old
		// and new are equal and non-null.
		firePropertyChange ("message", message, newMessage);
		message = newMessage;
	}
	
	public String getMessage()
	{
		return message;
	}

	/**
	 * Schedules a repaint.  It is safe to call this method
	 * from non-GUI threads.
	 */
	public void drawMe()
	{
		// Off the event thread the repaint is queued with invokeLater; on it, repaint() is called
		// directly.
		if(!SwingUtilities.isEventDispatchThread() ) {
			SwingUtilities.invokeLater(repaintTask);
		}
		else {
			repaint();
		}
	}

	//................................. Implement SPClient ......

	public void messageCallBack(String msg)
	{
		setMessage(msg);
	}

	public boolean feedbackNode(Link link)
	{
		// Always returns false.
		return false;
	}

	public void executeNode(Link link)
	{
	}

	/**
	 * Requests repaint of component.
	 */
	public void repaintAll()
	{
		control.repaintAll();
	}

	public void setPanePopup(JPopupMenu panePopup) {
		this.panePopup = panePopup;
	}

	public JPopupMenu getPanePopup() {
		return panePopup;
	}

	public void setNodePopup(JPopupMenu nodePopup) {
		this.nodePopup = nodePopup;
	}

	public JPopupMenu getNodePopup() {
		return nodePopup;
	}

	public Link getPopupNode()
	{
		return popupNode;
	}

	/**
	 * Handles popup menu display.  This method can be overridden
	 * if a subclass requires it.
	 */
	public void displayPopup(Link link, MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		// A non-null link selects the node menu; null selects the pane menu.
		JPopupMenu p = link != null ? nodePopup : panePopup;
		// Recorded even when no menu is set, so getPopupNode() reports the last request.
		popupNode = link;

		if (p != null) {
			displayPopup(p, x, y);
		}
	}

	protected void displayPopup(JPopupMenu p, int x, int y)
	{
		p.show(this, x, y);
	}

	public void loadSurrogateNode(Link link)
	{
	}

    public void loadingNode(Link necessaryLink) {}

    public void unloadingNode(Link nowUnnecessaryLink) {}

	public void paintComponent(Graphics g)
	{
		// super.paintComponent is not called, so Swing does not fill the background; the control
		// does all the painting.
		control.paint(g);
	}

	public void setSTReader(STReader reader)
	{
		control.setSTReader(reader);
	}

	public STReader getSTReader()
	{
		return control.getSTReader();
	}

	public void setDataset(String dataset)
	{
		control.setDataset(dataset);
	}

	/** Returns the currently selected dataset. */
	public String getDataset()
	{
		return control.getDataset();
	}

	public void setMargins(int left, int top, int right, int bottom)
	{
		control.setMargins(left,top,right,bottom);
	}

	public void setLeftMargin(int n)
	{
		control.setLeftMargin(n);
	}

	public void setTopMargin(int n)
	{
		control.setTopMargin(n);
	}

	public void setRightMargin(int n)
	{
		control.setRightMargin(n);
	}

	public void setBottomMargin(int n)
	{
		control.setBottomMargin(n);
	}

	public int getLeftMargin()
	{
		return control.getLeftMargin();
	}

	public int getTopMargin()
	{
		return control.getTopMargin();
	}

	public int getRightMargin()
	{
		return control.getRightMargin();
	}

	public int getBottomMargin()
	{
		return control.getBottomMargin();
	}

	public void setDisableTransitions(boolean disable)
	{
		control.setDisableTransitions(disable);
	}

	public boolean isDisableTransitions()
	{
		return control.isDisableTransitions();
	}

	public double getMinStretch() {
		return control.getMinStretch();
	}


	public void setMinStretch(double minStretch)
	{
		control.setMinStretch(minStretch);
	}

	public double getMaxStretch() {
		return control.getMaxStretch();
	}

	public void setMaxStretch(double maxStretch)
	{
		control.setMaxStretch(maxStretch);
	}

	public int getUIMode()
	{
		return control.getUIMode();
	}

	public void setUIMode(int uiMode)
	{
		control.setUIMode(uiMode);
	}

	public boolean isStretchAllowed() {
		return control.isStretchAllowed();
	}

	public void setStretchAllowed(boolean stretchAllowed)
	{
		control.setStretchAllowed(stretchAllowed);
	}

	public int getDoubleClickMillis() {
		return control.getDoubleClickMillis();
	}

	public void setDoubleClickMillis(int doubleClickMillis)
	{
		control.setDoubleClickMillis(doubleClickMillis);
	}

	public boolean isAnimateCollapse()
	{
		return control.isAnimateCollapse();
	}

	public void setAnimateCollapse(boolean animateCollapse)
	{
		control.setAnimateCollapse(animateCollapse);
	}

	//===========  Property Change Support ================================

    /**
     * Add a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     *
     * @param listener  The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // The component's own support exists while the super constructor installs the UI, and
        // carries both the built-in bound properties and this panel's own "message".
        super.addPropertyChangeListener(listener);
    }

    /**
     * Remove a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered
     * for all properties.
     *
     * @param listener  The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener (PropertyChangeListener listener)
    {
        super.removePropertyChangeListener(listener);
    }

	public void selectionChanged(Object[] addedNodes, Object[] removedNodes) {}

	// Mouse events are forwarded to the control.
	public void mousePressed(MouseEvent e) {
		control.mousePressed(e);
	}
	public void mouseClicked(MouseEvent e) {
		control.mouseClicked(e);
	}
	public void mouseReleased(MouseEvent e) {
		control.mouseReleased(e);
	}
	public void mouseEntered(MouseEvent e) {
		control.mouseEntered(e);
	}
	public void mouseExited(MouseEvent e) {
		control.mouseExited(e);
	}
	public void mouseMoved(MouseEvent e) {
		control.mouseMoved(e);
	}
	public void mouseDragged(MouseEvent e) {
		control.mouseDragged(e);
	}

	public void setFeedbackText2(boolean text2)
	{
		control.setFeedbackText2(text2);
	}

	public boolean isFeedbackText2()
	{
		return control.isFeedbackText2();
	}

	public Color getStretchColor()
	{
		return control.getStretchColor();
	}

	public void setStretchColor(Color stretchColor)
	{
		control.setStretchColor(stretchColor);
	}

    // Images Section

	public void addBackground(Graphics g)
	{}

    /** Delegates image updates to the control. */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
    {
    	// The control's return value decides whether further image updates are wanted.
    	return control.imageUpdate(img, infoflags, x, y, width, height);
    }

	//=================== STControlClient Support =====================

	public LinkData getLinkData(Link link, Graphics g)
	{
		return control.getLinkData(link, g);
	}

	public NodeData getNodeData(Link link, Graphics g)
	{
		return control.getNodeData(link, g);
	}
	
	
}
