/*
 * Draws tree links and node highlights with Java2D strokes on top of StdPainter. startPaint must
 * run before any drawing, because it sets graphics2D; when the graphics is not a Graphics2D, doArc
 * and doLine fall back to the base painter. The stroke for each link comes from its LinkData when
 * set, or else from the painter's linkStyle, linkThickness and linkStroke, which the setters keep
 * in step. strokeApplied records whether an apply method changed the stroke, so that restoreStroke
 * knows to reset it.
 */
package com.taltarix.st;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * Provides interface for controlling how links and nodes information are displayed.
 */
public class StdPainter2 extends StdPainter
{
	/**
	 * Style codes; a LinkData style of 0 means the painter's own style, and CUSTOM marks a stroke
	 * given through setLinkStroke.
	 */
	public static final int CUSTOM = 3;
	public static final int DOTTED = 2;
	public static final int SOLID = 1;

	/** Default solid stroke. */
	private final static BasicStroke SOLID_STROKE = new BasicStroke();
	
    /** Bounds for the link thickness. */
	private static int MIN_LINK_THICKNESS;
    /**
     * setLinkThickness throws outside this range, while applyLinkStyle quietly falls back to the
     * painter's thickness.
     */
    private static int MAX_LINK_THICKNESS;

    /** For dotted lines only*/
    private final static float DASH_PATTERN[];
    
	private Stroke waferOutlineStroke;
    // link data
	private int linkThickness = 1;
	private int linkStyle;
	private Stroke linkStroke;
    private Stroke highlightStroke;
    private Stroke cloneHighlightStroke;

	/**
	 * Null when the graphics set up by startPaint is not a Graphics2D.
	 */
	transient Graphics2D graphics2D;
	/**
	 * Set by applyWaferOutlineStroke and applyHighlightStroke only when their stroke is non-null,
	 * and cleared by restoreStroke.
	 */
	private transient boolean strokeApplied;

	static
	{
		MIN_LINK_THICKNESS = 1;
		MAX_LINK_THICKNESS = 20;
		DASH_PATTERN = new float[] { 5f };
	}

	//============================== Private Methods ===========================================

	/* Called prior to a call to restore stroke. Does not need to be called if
	 * no other stroke has been set.
	 */
	void applyWaferOutlineStroke() {
		if (waferOutlineStroke != null) {
			graphics2D.setStroke(waferOutlineStroke);
			strokeApplied = true;
		}
	}
	
	void applyHighlightStroke(boolean drawingCloneOutline) {
        Stroke stroke = drawingCloneOutline ? cloneHighlightStroke : highlightStroke;
		if (stroke != null) {
			graphics2D.setStroke(stroke);
			strokeApplied = true;
		}
	}

	/**
	 * Resets to the default solid stroke, not to whatever stroke was in use before the apply call.
	 */
	void restoreStroke () {
		if (strokeApplied) {
			graphics2D.setStroke(SOLID_STROKE);
		}
		strokeApplied = false;	
	}
	private void applyLinkStyle(LinkData linkData)
	{
		Stroke stroke = linkStroke;
		// With no LinkData, style 0 and thickness -1 both mean "use the painter's value".
		int newLinkStyle = linkData == null ? 0 : linkData.getLinkStyle();
		int newLinkThickness = linkData == null ? -1 : linkData.getLinkThickness();

		if (newLinkStyle == 0) {
			newLinkStyle = linkStyle;
		}
		
		// For example, a link thickness of 25 exceeds 20, so the painter's linkThickness is used
		// instead and nothing is thrown.
		if (newLinkThickness == -1
				|| newLinkThickness < MIN_LINK_THICKNESS
				|| newLinkThickness > MAX_LINK_THICKNESS)
		{
			newLinkThickness = linkThickness;
		}
		
		// A new stroke is built only when the link differs from the painter. For example, painter
		// SOLID width 1 with link DOTTED width 3 gives a dashed BasicStroke of width 3; otherwise
		// linkStroke is reused.
		if (newLinkStyle != linkStyle || newLinkThickness != linkThickness) {
			stroke = createLinkStroke(newLinkStyle, newLinkThickness);
		}
		graphics2D.setStroke(stroke);
	}
	
	/** This method returns the preset strokes if the link style and thickness is 
	 * standard otherwise it creates a new one based on old or a custom one based
	 * on old custom stroke, if that exists.
	 */
	private Stroke createLinkStroke(int linkStyle, int linkThickness) 
	{
		Stroke stroke = null;
		if (linkStyle == SOLID) {
			stroke = linkThickness == 1 ? SOLID_STROKE 
										: new BasicStroke(linkThickness);
		}
		else if (linkStyle == DOTTED) {
			// A one-element dash array repeats, so dashes and gaps are each 5 units long.
			stroke = new BasicStroke(linkThickness, 
									BasicStroke.CAP_BUTT, 
									BasicStroke.JOIN_MITER, 10f, DASH_PATTERN, 0f);
		}
		else if (linkStroke instanceof BasicStroke) {
			BasicStroke oldStroke = (BasicStroke)linkStroke;
			if ((int)oldStroke.getLineWidth() != linkThickness) {
				stroke = new BasicStroke(linkThickness, 
										 oldStroke.getEndCap(), 
										 oldStroke.getLineJoin(), 
										 oldStroke.getMiterLimit(),
										 oldStroke.getDashArray(), 
										 oldStroke.getDashPhase());
			}
			else {
				stroke = oldStroke;
			}
		} 
		else {
			stroke = linkStroke;
		}
		return stroke;
	}
	
	private Color resolveLinkColor(LinkData linkData)
	{
		Color linkColor = linkData == null ? null : linkData.getLinkColor();
		if (linkColor == null) {
			linkColor = getLinkColor();
		}
		return linkColor;
	}
	
	//==============================The clients of these stroke properties should not invoke these methods
	
	public void doArc(
		int x, int y, 
		int width, int height, 
		int startAngle, int arcAngle,
		Link link,
		int transition)
	{
		if (graphics2D == null) {
			super.doArc(x,y,width, height,startAngle, arcAngle, link, transition);
			return;
		}
		
		// 16: links are shown
		if (getStyle(16) == true) {
			// LinkData is fetched from the client for each link drawn, so per-link style,
			// thickness and colour can change on every call.
			LinkData linkData = client.getLinkData(link, graphics);
			applyLinkStyle(linkData);
			
			graphics.setColor(resolveLinkColor(linkData));
			graphics.drawArc(x, y, width, height, startAngle, arcAngle);
			// restore solid stroke
			graphics2D.setStroke(SOLID_STROKE);
		}
	}

	public void doLine(
		int x1, int y1, 
		int x2, int y2,
		Link link,
		int transition)
	{
		if (graphics2D == null) {
			super.doLine(x1, y1, x2, y2, link, transition);
			return;
		}
		// 16: links are shown
		if (getStyle(16) == true) {
			LinkData linkData = client.getLinkData(link, graphics);
			applyLinkStyle(linkData);
			
			graphics.setColor(resolveLinkColor(linkData));
			graphics.drawLine(x1, y1, x2, y2);
			// restore solid stroke
			graphics2D.setStroke(SOLID_STROKE);
		}
	}
	
	protected boolean contains(Shape shape, int x2, int y2) {
		return shape.contains(x2, y2);
	}

	void drawShape(Shape shape) {
		graphics2D.draw(shape);
	}
	
	protected void paintHighlight(PainterData nodeData)
	{
        int flags = nodeData.flags;
		// flag 8: the node has focus
		boolean hasFocus = ((flags & 8) != 0);
		// Focused nodes use highlightStroke, others cloneHighlightStroke; a null or
		// non-BasicStroke value leaves the work to the base painter.
		Stroke stroke = hasFocus
								? highlightStroke
								: cloneHighlightStroke;
		
		if (stroke instanceof BasicStroke) {
			int w = (int) ((BasicStroke)stroke).getLineWidth();
			/* Paint the primary hilighter. Offset it so that it
			 * lies outside of the wafer boundaries.
			 */
			int wh = w/2;
			// The stroke width is split so the outline lies outside the node. For example, with
			// w=5: wh=2 and wd=3, and the rectangle starts 4 left of r.x and ends 3 right of its
			// right edge.
			int wd = w - wh;

			applyHighlightStroke(!hasFocus);
            graphics.setColor(hasFocus 
            					? highlightColor 
            					: getCloneHighlightColor());

            if (nodeData.shape == null) {
                Rectangle r = nodeData.rect;
                graphics.drawRect(r.x - 1 - wd, 
                				  r.y - 1 - wd, 
                				  r.width + 2 + w, 
                				  r.height + 2 + w);
            }
            else if (nodeData.shape instanceof Polygon) {
				/* A polygon is used for primary renderings. Modify the polygon
				 * for highlighting purposes.  
				 */
				Polygon polygon = (Polygon)nodeData.shape;
            	// Nodes no wider than their minimum width are flagged so drawPolygonOutline can
            	// treat them differently.
            	boolean smallNode = (nodeData.rect.width <= nodeData.minWidth); 
            	drawPolygonOutline(polygon, 1 + wd, 2 + wh, smallNode);
            }
            else {
				// Any other shape: draw its outline with the current stroke.
				drawShape(nodeData.shape);  
            }
            // Needed because applyHighlightStroke set strokeApplied; without it later drawing
            // would keep the highlight stroke.
            restoreStroke();
		}
		else {
			super.paintHighlight(nodeData);
		}
	}
    
	//==============================Public Methods =========================================
    
    public void resetProperties()
    {
    	// Clearing the highlight strokes makes paintHighlight use the base painter until new
    	// strokes are set.
    	super.resetProperties();
    	linkThickness = 1;
    	linkStyle = SOLID;
    	linkStroke = SOLID_STROKE;
    	highlightStroke = null;
    	cloneHighlightStroke = null;
    	waferOutlineStroke = null;
    }

    /** Should be called before drawing */
    public void startPaint(Graphics g, boolean antialias, boolean isForExport)
    {
        super.startPaint(g,antialias, isForExport);
    	// The graphics field is assigned by super.startPaint, so this must follow that call.
    	graphics2D = this.graphics instanceof Graphics2D
							? (Graphics2D)this.graphics
							: null;
    }
    
	//======================================= Accessors ==============================================

    public void setCloneHighlightStroke(Stroke stroke) {
    	cloneHighlightStroke = stroke;
    }
    
    public Stroke getCloneHighlightStroke() {
    	return cloneHighlightStroke;
    }
    
    public void setHighlightStroke(Stroke stroke) {
    	highlightStroke = stroke;
    }
    
    public Stroke getHighlightStroke() {
    	return highlightStroke;
    }

	public void setWaferOutlineStroke(Stroke stroke) {
    	waferOutlineStroke = stroke;
    }
    
    public Stroke getWaferOutlineStroke() {
    	return waferOutlineStroke;
    }
    
    public void setLinkStroke(Stroke stroke) {
    	// Overrides any previous values
    	if (stroke == null) {
    		// Null returns to the defaults. A non-null stroke becomes CUSTOM; for a BasicStroke
    		// the width is truncated (2.7 becomes 2), and other strokes keep the previous
    		// linkThickness.
    		linkStyle = SOLID;
    		linkThickness = 1;
    		linkStroke = SOLID_STROKE;
    	} else {
    		if (stroke instanceof BasicStroke) {
	    		BasicStroke bs = (BasicStroke)stroke;
	    		int w = (int) bs.getLineWidth();
	    		linkThickness = w;
    		}
    		linkStyle = CUSTOM;
    		linkStroke = stroke;
    	}
    }

    public Stroke getLinkStroke() {
    	return linkStroke;
    }

    public void setLinkThickness(int thickness) {
    	// The stroke is rebuilt only when the thickness actually changes; a custom non-BasicStroke
    	// stays as it is.
    	if (thickness < MIN_LINK_THICKNESS || thickness > MAX_LINK_THICKNESS) {
    		throw new IllegalArgumentException("Illegal link thickness.");
    	}
		if (thickness != linkThickness) {
			linkThickness = thickness;
			linkStroke = createLinkStroke(linkStyle, linkThickness);
		}
    }

    public int getLinkThickness() {
    	return linkThickness;
    }

    public void setLinkStyle(int style) {
    	// The style is not validated; an unknown code goes through the custom branch of
    	// createLinkStroke.
    	if (linkStyle != style) {
    		linkStyle = style;
    		linkStroke = createLinkStroke(linkStyle, linkThickness);
    	}
    }

    public int getLinkStyle() {
    	return linkStyle;
    }
    
    //====================================== Construction ==========================================
    public StdPainter2() {
    	this(null);
    }
    
	public StdPainter2(SPClient client)
	{
		super(client);
		linkStyle = SOLID;
		graphics2D = null;
		strokeApplied = false;
	}

}
