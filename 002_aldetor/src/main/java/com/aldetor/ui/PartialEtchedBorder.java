/*
 * Draws an etched border on only the chosen sides, using the etch type of the plain EtchedBorder.
 * The insets zero out each side that is off, so layout leaves no room for it. The paint method
 * draws only the lines of the sides that are on.
 */
package com.aldetor.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

public class PartialEtchedBorder extends EtchedBorder
{
	/**
	 * Side flags set once by the constructor; both getBorderInsets and paintBorder read them.
	 */
	boolean top, right, bottom, left;
    
	public PartialEtchedBorder(boolean top, boolean right, boolean bottom, boolean left)
	{
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
	}
	
    public Insets getBorderInsets(Component c)
    {
        // The superclass fills in its full etched width on every side; the sides that are turned
        // off are then set to zero.
        Insets result = super.getBorderInsets(c, new Insets(0, 0, 0, 0));
        
        if (!top) result.top = 0;
		if (!right) result.right = 0;
		if (!bottom) result.bottom = 0;
		if (!left) result.left = 0;
		
        return result;
    }
    
	/**
	 * Ignores the passed Insets and returns a new object from the one-argument method, so both
	 * overloads give the same per-side result.
	 */
	public Insets getBorderInsets(Component c, Insets insets)
	{
		return getBorderInsets(c);
	}
	
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{
		g.translate(x,y);
		
		// The first colour draws the outer line of each enabled side, ending at w-2 and h-2.
		// Lowered borders use the shadow colour here and raised borders the highlight colour.
		g.setColor(etchType == LOWERED ? getShadowColor(c) : getHighlightColor(c));
		if (top) g.drawLine(0, 0, w-2, 0);
		if (left) g.drawLine(0, 0, 0, h-2);
		if (right) g.drawLine(w-2, 0, w-2, h-2);
		if (bottom) g.drawLine(0, h-2, w-2, h-2);
		
		// The colours swap for the second pass. Left and top get an inner line at offset 1, while
		// bottom and right get their outermost line at h-1 and w-1.
		g.setColor(etchType == LOWERED ? getHighlightColor(c) : getShadowColor(c));
		if (left) g.drawLine(1, h-3, 1, 1);
		if (top) g.drawLine(1, 1, w-3, 1);
		
		if (bottom) g.drawLine(0, h-1, w-1, h-1);
		if (right) g.drawLine(w-1, h-1, w-1, 0);
		
		// Undoes the earlier translate so the caller's Graphics origin is restored.
		g.translate(-x,-y);
	}
}
