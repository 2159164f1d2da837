package com.dorlatro.client.media.gui;

import com.dorlatro.client.gui.DisplayUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A timescale view panel with {@link #setMediaDuration media duration} and 
 * optional {@link #setScaleInsets insets}.  As it is a scrollable panel, set 
 * the media duration to reflect the actual panel size and host it in a scroll 
 * pane with horizontal scroll bar enabled and vertical scroll pane disabled.
 */
public class TimeScalePanel 
extends JPanel
implements Scrollable {

	/**
	 * Defines time scale to panel conversion ratio in pixels as to one tick of 
	 * a scale.
	 */
	private int pixelsPerTick = TimeLineConstants.PIXELS_PER_TICK;
	
	/**
	 * Defines time scale to panel conversion ratio of the scale ticks on a 
	 * major tick scale, i.e. time scale numbers, to as to the scale ticks on a 
	 * minor tick scale, i.e. scale markers. 
	 */
	private int ticksPerBlock = TimeLineConstants.TICKS_PER_BLOCK;

	/**
	 * Extends parent class functionality and paints the timescale within the
	 * panel area in the following form:
	 * 
	 * <pre>
	 *           HH:MM:SS     HH:MM:SS    
	 *           |            |           
	 * ||||||||||||||||||||||||||||||||
	 * </pre>
	 * 
	 * There are {@link #ticksPerBlock} ticks per block of the above scale, 
	 * either major - which defines time numbers, e.g. HH:MM:SS numbers above, 
	 * or minor - which define scale tick markers, e.g. | above, which serve as 
	 * a timeline reference for better readability.  Minor tick scale elements 
	 * are half the height of the major tick scale elements.  The exceptions 
	 * are:
	 * <ul>
	 * <li>the first minor tick on the time scale, where it is replaced with a 
	 * major tick scale, and</li>
	 * <li>the last minor tick scale element in the block, where it is replaced 
	 * by the major tick scale marker of the next major tick scale element on 
	 * the next block.</li>
	 * </ul>   
	 * 
	 * Maximum major ticks are assigned first and the remaining, if any, are 
	 * distributed to the minor ticks.
	 *  
	 * When no media duration is set, i.e. set to <code>0</code> or a negative 
	 * value, it only paints the parent. 
	 */
	@Override
	protected void paintComponent(Graphics g) {
		
		// Do not display anything if the duration is not set.
		if(mediaDuration<=0){
			// Duration zero or negative: only the plain parent background is painted, so no tick
			// arithmetic runs and no division by the duration happens below.
			super.paintComponent(g);
			return;
		}
		
		// Set & paint background and clear device context
		setBackground(java.awt.Color.DARK_GRAY);
		super.paintComponent(g);
		// Drawing goes through a copy of the graphics context so the color set below does not leak
		// to the caller; the copy is released at the end.
		Graphics2D g2 = (Graphics2D)g.create();
		
		// Init panel height
		int panelHeight = this.getHeight();

		// Init panel width
		int panelWidth = this.getWidth();
		// Make room for the scale insets
		panelWidth = panelWidth - scaleInsets.right;

		// Init index variables to the last pixel of each dimension
		int idxWidth = panelWidth-1;
		// Index of the last pixel row and column, so the axes are drawn inside the panel rather
		// than one pixel beyond it.
		int idxHeight = panelHeight - 1; 
		
		// Init font variables
		FontMetrics fm = g2.getFontMetrics();
		
		// Set color to ORANGE 
		g2.setColor(java.awt.Color.ORANGE);
		
		// Paint the 2 axis
		g2.drawLine(0, idxHeight, idxWidth, idxHeight);
		// The vertical axis sits at the right edge after the right scale inset is removed, so
		// insets shift the end of the scale leftwards.
		g2.drawLine(idxWidth, 0, idxWidth, idxHeight);

		// Calculate major tick count
		int majorTickCnt = panelWidth / (pixelsPerTick * ticksPerBlock);
		// Trim to remove the last major tick at the end of panel width
		majorTickCnt--;
		// Set to 0 to avoid negative major tick division
		if(majorTickCnt<0){
			// A panel narrower than one block (pixelsPerTick * ticksPerBlock, 100 pixels by
			// default) would give -1 here; clamping keeps the divisor below at least 1.
			majorTickCnt = 0;
		}
		
		// Calculate tick heights based on panel height
		int majorTickHeight = panelHeight / 4;
		// Minor tick height is half of the major
		int minorTickHeight = majorTickHeight / 2;
		
		// Calculate major tick duration rounded up to whole seconds, at least
		// one second
		long majorTickDuration = mediaDuration / (majorTickCnt+1);
		// Worked example: duration 65000 ms and 3 major ticks give 16250 ms, remainder 250,
		// rounded up to 17000 ms. A duration below the divisor gives 0 ms, which falls into the
		// else branch and becomes 1000 ms, so the loop below always advances.
		long remainderMs = majorTickDuration % 1000;
		if(remainderMs<=0 && majorTickDuration>0){
			// No remainder - do nothing
		}else{
			// Round up to the next whole second
			majorTickDuration = majorTickDuration + (1000 - remainderMs);
		}
		
		// Compute minor tick duration
		long minorTickDuration = majorTickDuration / ticksPerBlock;
		
		// Init index variables for time based tick paintings 
		int tickIndex;
		// Painting starts at the first major tick, not at zero, so time 0 never gets a label.
		long tickMs = majorTickDuration;
		int tickTimeXIndex;
		int tickMinorTimeXIndex;
		// Major ticks stop strictly before the media duration, so the end of the media never
		// receives a label.
		while(tickMs<mediaDuration){
			
			// Calculate the x index for the current major tick
			tickTimeXIndex = (int)(tickMs * panelWidth / mediaDuration);
			// Paint the major tick line
			g2.drawLine(tickTimeXIndex, idxHeight - majorTickHeight, tickTimeXIndex, idxHeight);
			// Display the time information above the major tick line
			String formattedMs = DisplayUtility.getDisplayDuration(tickMs);
			int textWidth = fm.stringWidth(formattedMs);
			// Labels are centred on their tick and drawn 2 pixels above the tick top; the first
			// and last labels may be clipped at the panel edges.
			g2.drawString(formattedMs, tickTimeXIndex - (textWidth / 2), idxHeight - majorTickHeight - 2);

			// Now draw the minor ticks
			for(tickIndex=1; tickIndex<ticksPerBlock; tickIndex++) {
				// Calculate the x index for the current minor tick
				tickMinorTimeXIndex = (int)((tickMs-(tickIndex*minorTickDuration)) * panelWidth / mediaDuration);
				// Minor ticks are placed backwards from the current major tick, filling the block
				// that ends at it.
				if(tickMinorTimeXIndex>idxWidth){
					// Out of range
					break;
				}
				// Paint the minor tick line
				g2.drawLine(tickMinorTimeXIndex, idxHeight - minorTickHeight, tickMinorTimeXIndex, idxHeight);
			}

			// Increase the Ms index
			tickMs = tickMs + majorTickDuration;
		}
		
		// The part after the last major tick needs to be covered by minor ticks
		for(tickIndex=1; tickIndex<ticksPerBlock; tickIndex++) {
			// Calculate the x index for the current tick
			tickMinorTimeXIndex = (int)((tickMs-(tickIndex*minorTickDuration)) * panelWidth / mediaDuration);
			// After the loop tickMs is past the media duration, so the earlier ticks of this
			// trailing block can lie beyond the axis and are skipped, while the later ones that
			// fall inside are still drawn.
			if(tickMinorTimeXIndex>idxWidth){
				// Out of range
				continue;
			}
			// Paint the minor tick line
			g2.drawLine(tickMinorTimeXIndex, idxHeight - minorTickHeight, tickMinorTimeXIndex, idxHeight);
		}
		
		// Free device context
		g2.dispose();
	}

	/**
	 * Construct a new time scale panel with no media duration set. 
	 */
	public TimeScalePanel() {
		this(0);
	}
	
	/**
	 * Construct a new time scale panel with the long value specified as the 
	 * media duration in milliseconds to be used when painting the panel. 
	 * 
	 * @param mediaDuration the duration of the media to be used when painting
	 */
	public TimeScalePanel(long mediaDuration) {
		this.mediaDuration = mediaDuration;
		// Insets start at zero so paintComponent can read scaleInsets.right without a null check.
		this.scaleInsets = new Insets(0, 0, 0, 0);
	}

	/**
	 * Sets media duration in milliseconds and repaints the panel
	 * 
	 * @param mediaDuration the duration of the media to be used when painting
	 */
	public void setMediaDuration(long mediaDuration) {
		this.mediaDuration = mediaDuration;
		repaint();
	}
	
	/**
	 * Media duration in milliseconds. Zero, or negative values will prevent the
	 * panel from painting the time scale as there is nothing to display.
	 */
	private long mediaDuration;

	/**
	 * Scale insets.
	 */
	private Insets scaleInsets;

	/**
	 * Sets the scale insets.
	 * 
	 * @param scaleInsets the scale insets
	 */
	public void setScaleInsets(Insets scaleInsets) {
		// Null is not rejected here; painting with a non-zero duration reads scaleInsets.right.
		this.scaleInsets = scaleInsets;
		repaint();
	}
	
	/**
	 * Provide the preferred size which is always to display the scale for the 
	 * set {@link #mediaDuration media duration}.
	 */
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * Just returns zero as scrolling is not supported. 
	 */
	@Override
	public int getScrollableUnitIncrement(
		Rectangle visibleRect, 
		int orientation,
		int direction) {
		
		return 0;
	}

	/**
	 * Just returns zero as scrolling is not supported. 
	 */
	@Override
	public int getScrollableBlockIncrement(
		Rectangle visibleRect, 
		int orientation,
		int direction) {
		
		return 0;
	}

	/**
	 * Always tracks the viewport width.
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Tracking the viewport width makes the panel always as wide as the viewport, so no
		// horizontal scrolling happens.
		return true;
	}

	/**
	 * The time scale does not track the viewport height.
	 */
	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	/**
	 * Serial number.
	 */
	private static final long serialVersionUID = 927165474947672679L;
}
