package com.dorlatro.client.media.gui;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.function.LongSupplier;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

/**
 * Overlay that holds the play position and play range in milliseconds and maps them to pixels as
 * ms * (strip width - 1) / event duration. For example, with 60000 ms over a 601 pixel strip,
 * 30000 ms is drawn at x = 300. It decorates a time line made of a time scale over a strip panel in
 * a scroll pane (EventTimeLinePanel, AudioFileTimeLinePanel); a duration of 0 means nothing to
 * show, so no position is drawn, no mouse event is taken and nothing is divided by it.
 */
class TimeLineDecorationsLayerUI extends LayerUI<JPanel>
{
  private static final long serialVersionUID = 3169744850567568551L;
  
  /**
   * All positions are milliseconds from the start of the event.
   */
  private long          startPlayPosition = 0;        // Start and end range
  private long          endPlayPosition;              //   used when selecting a play range ...
  private long          playPosition;                 // Current play position
  
  /**
   * Read by both mouse handlers before anything else; set only through lockDecorations.
   */
  private boolean       lockDecorations;
  private boolean       playRangeSet;                 // Only show play range if set
  // Moving ...
  private boolean       movePlayRange;                // ... the play range.
  private boolean       moveStartPosition;            // ... the start position of the play range.
  private boolean       moveEndPosition;              // ... the end position of the play range.
  /**
   * Null until the first press. Drag modes are only set by a press, so a drag never reads it
   * unset.
   */
  private Point         pressPoint;
  private long          pressStartPlayPosition;
  private long          pressEndPlayPosition;
  
  private final JComponent    host;                 // Gets the cursor
  private final JComponent    pnlTimeScale;         // Time scale at the top
  private final JComponent    pnlWaveFormStack;     // Strips under the time scale
  private final JScrollPane   spTimeLine;           // Scroll pane holding both
  /**
   * The duration is read on every use, so a new duration takes effect at the next event or paint.
   * The end position only follows it through resetDecorations.
   */
  private final LongSupplier  duration;             // Duration of the time line in ms, 0 if none
  
  private long getDuration()
  {
    return duration.getAsLong();
  }
  
  /**
   * Fires on the LayerUI, not the panel. Panel listeners only hear this because getDecorated and
   * the add/remove overrides copy them here.
   */
  void setStartPlayPosition(long ms)
  {
    long oldPosition = this.startPlayPosition;
    this.startPlayPosition = ms;
    // Equal old and new values fire nothing, since the property change support drops such events.
    this.firePropertyChange("startPlayPosition", oldPosition, this.startPlayPosition);
  }
  
  void setEndPlayPosition(long ms)
  {
    long oldPosition = this.endPlayPosition;
    this.endPlayPosition = ms;
    firePropertyChange("endPlayPosition", oldPosition, this.endPlayPosition);
  }
  
  /**
   * Inclusive on both ends. Any point below the time scale plus the strips is outside the range.
   */
  private boolean isInPlayRange(Point p)
  {
    // If no range selected then cannot be in play range
    if (!playRangeSet)
    {
      return false;
    }
    // Beyond extent of strip panel and time scale panel?
    // If so, cannot be in play range
    if (p.y > pnlTimeScale.getHeight() + pnlWaveFormStack.getHeight())
    {
      return false;
    }
    // Calculate the graphics x coordinates for the start and end play positions
    // .. at the scale of the strip panel
    int xm = pnlWaveFormStack.getWidth() - 1;
    // The multiplication is done in long before dividing. For example, 30000 ms with xm = 600 and
    // a duration of 60000 gives 300. The mouse handlers return early for a duration of 0 before
    // they get here.
    int xs = (int)(startPlayPosition * xm / getDuration());
    int xe = (int)(endPlayPosition * xm / getDuration());
    // Return true if between the two play positions
    return (p.x >= xs && p.x <= xe);
  }
  
  /**
   * The grab zone runs 10 pixels inside the range, to the right of the start line. It never
   * reaches outside the range.
   */
  private boolean isNearStartPlayPosition(Point p)
  {
    // If not in the play range
    // ... cannot be near the start play position
    if (!isInPlayRange(p))
    {
      return false;
    }
    // Calculate the graphics x coordinates for the start and end play positions
    // .. at the scale of the strip panel
    int xm = pnlWaveFormStack.getWidth() - 1;
    int xs = (int)(startPlayPosition * xm / getDuration());
    // Return true if within a 10 pixels of the start position
    return (p.x >= xs && p.x <= (xs + 10));
  }
  
  /**
   * The grab zone runs 10 pixels inside the range, to the left of the end line. If the range is
   * narrower than 10 pixels, the start test is made first and takes the press.
   */
  private boolean isNearEndPlayPosition(Point p)
  {
    // If not in the play range
    // ... cannot be near the end play position
    if (!isInPlayRange(p))
    {
      return false;
    }
    // Calculate the graphics x coordinates for the start and end play positions
    // .. at the scale of the strip panel
    int xm = pnlWaveFormStack.getWidth() - 1;
    int xe = (int)(endPlayPosition * xm / getDuration());
    // Return true if within a 10 pixels (less than) of the end position
    return (p.x <= xe && p.x >= xe - 10);
  }
  
  /**
   * A press picks one drag mode and records the values at the press. The drag handler later
   * works from those recorded values.
   */
  @Override
  protected void processMouseEvent(MouseEvent e, JLayer l)
  {
    // If the audio event is null or the decorations are locked
    if (getDuration() <= 0 || lockDecorations)
    {
      // Ignore mouse events - do nothing
      return;
    }
    // If the generating object is a JScrollBar
    if (e.getComponent() instanceof JScrollBar)
    {
      // Ignore events on scroll bar
      return;
    }
    // Process the event based on the mouse event type
    switch (e.getID())
    {
      case MouseEvent.MOUSE_PRESSED:
        Point         p;
        
        // Convert point from graphics route to JLayer root
        p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), l);
        // Beyond extent of strip panel and time scale panel?
        if (p.y > pnlTimeScale.getHeight() + pnlWaveFormStack.getHeight())
        {
          // If so ignore
          break;
        }
        // Initialise flags for moving play range, start and end play positions
        movePlayRange = false;
        // All three flags are cleared first, so a drag with none of them set starts a new range
        // selection.
        moveStartPosition = false;
        moveEndPosition = false;
        // If the mouse press was within the play range
        // ... but only on the time scale at the top of the panel
        if (isInPlayRange(p) && p.y <= pnlTimeScale.getHeight())
        {
          // Set flag to move range
          movePlayRange = true;
        }
        // If the mouse press was near the start of the play range
        else if (isNearStartPlayPosition(p))
        {
          // Set flag to move the start position
          moveStartPosition = true;
        }
        // If the mouse press was near the end of the play range
        else if (isNearEndPlayPosition(p))
        {
          // Set flag to move the end position
          moveEndPosition = true;
        }
        // Otherwise the mouse press was not on the play range
        else
        {
          // Unlike the marker maths, this scales by the whole layer width. For example, x = 200
          // on an 800 pixel layer of a 60000 ms event gives 15000 ms.
          long    ms;
          
          // Convert the point to milliseconds based
          // .. on the extent of the whole layer root
          ms = p.x * getDuration() / l.getWidth();
          // Reset start and end play positions, play position and play range flag
          setStartPlayPosition(ms);
          // The range is cleared here but the start is kept. A following drag builds the new
          // range from this press.
          setEndPlayPosition(getDuration());
          setPlayPosition(ms);
          // The range stays hidden until a drag reaches a millisecond other than this one.
          playRangeSet = false;
          // Paint over JLayer
          l.repaint();
        }
        // Save point and start and end play positions
        pressPoint = p;
        // Saved on every press, whatever the mode. Drags add their total displacement to these
        // values, so rounding never accumulates.
        pressStartPlayPosition = startPlayPosition;
        pressEndPlayPosition = endPlayPosition;
        break;
      case MouseEvent.MOUSE_RELEASED:
        // End position less than or equal start position?
        // If so means no end position was dragged
        // ... so play range should not be set
        // ... defaulting to end of event
        if (endPlayPosition <= startPlayPosition)
        {
          // Reset end play position to end and play range flag
          setEndPlayPosition(getDuration());
          playRangeSet = false;
          // Paint over JLayer
          l.repaint();
        }
        break;
      case MouseEvent.MOUSE_EXITED:
        // Restore the normal pointer cursor
        host.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        break;
      case MouseEvent.MOUSE_CLICKED:
      case MouseEvent.MOUSE_ENTERED:
      case MouseEvent.MOUSE_WHEEL:
      default:
        break;
    }
  }
  
  @Override
  protected void processMouseMotionEvent(MouseEvent e, JLayer l)
  {
    // If the audio event is null or the decorations are locked
    if (getDuration() <= 0 || lockDecorations)
    {
      // Ignore mouse events - do nothing
      return;
    }
    // If the generating object is a JScrollBar
    if (e.getComponent() instanceof JScrollBar)
    {
      // Ignore events on scroll bar
      return;
    }
    // Process the event based on the mouse event type
    switch (e.getID())
    {
      // The cursor choice follows the same priority the press handler uses: range move on the
      // time scale, then the start or end handle.
      case MouseEvent.MOUSE_MOVED:
        Point         p;
        
        // Convert point from graphics route to JLayer root
        p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), l);
        // If in the play range
        if (isInPlayRange(p))
        {
          // If on the time scale
          if (p.y <= pnlTimeScale.getHeight())
          {
            // Use the move pointer cursor
            host.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
          }
          // If near the start or end play positions
          else if (isNearStartPlayPosition(p) || isNearEndPlayPosition(p))
          {
            // Use the hand pointer cursor
            host.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
          }
          // Otherwise set it to the default cursor
          else
          {
            // Use the normal pointer cursor
            host.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          }
        }
        // Otherwise set it to the default cursor
        else
        {
          // Use the normal pointer cursor
          host.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        break;
      case MouseEvent.MOUSE_DRAGGED:
        int           dx;
        
        // Convert point from graphics route to JLayer root
        p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), l);
        // Beyond extent of strip panel and time scale panel?
        if (p.y > pnlTimeScale.getHeight() + pnlWaveFormStack.getHeight())
        {
          // If so ignore
          break;
        }
        // If the movePlayRange flag is set (from MOUSE_PRESSED event handler)
        if (movePlayRange)
        {
          // Calculate the horizontal displacement in pixels
          // .. over the same extent as the event segment wave form panel
          dx = p.x - pressPoint.x;
          // If no displacement - ignore
          if (dx == 0)
          {
            break;
          }
          // Calculate the graphics x displacement based on the extent
          // .. of the strip panel
          int xm = pnlWaveFormStack.getWidth() - 1;
          // If the displacement is negative (ie.- moving play range to left - earlier)
          if (dx < 0)
          {
            long  ms;
            
            // If the play range is already at the absolute start - ignore
            if (startPlayPosition <= 0)
            {
              break;
            }
            // Prepare for a negative displacement in milliseconds
            ms = dx * -1 * getDuration() / xm;
            // If the start record position would be less than 0
            if (pressStartPlayPosition - ms < 0)
            {
              // Set to the absolute start of the event
              ms = pressStartPlayPosition;
            }
            // Move the play range and position to the left by the required amount
            setStartPlayPosition(pressStartPlayPosition - ms);
            setEndPlayPosition(pressEndPlayPosition - ms);
            // The play position follows the start of the moved range.
            setPlayPosition(pressStartPlayPosition - ms);
          }
          // If the displacement is positive (ie.- moving play range to right - later)
          else if (dx > 0)
          {
            long  ms;
            
            // If the play range is already at the absolute end - ignore
            if (endPlayPosition >= getDuration())
            {
              break;
            }
            // Prepare for a positive displacement in milliseconds
            ms = dx * getDuration() / xm;
            // If the end record position would be more than absolute end
            if (pressEndPlayPosition + ms > getDuration())
            {
              // Set to the absolute end of the event
              ms = getDuration() - pressEndPlayPosition;
            }
            // Move the play range and position to the right by the required amount
            setStartPlayPosition(pressStartPlayPosition + ms);
            setEndPlayPosition(pressEndPlayPosition + ms);
            setPlayPosition(pressStartPlayPosition + ms);
          }
        }
        // If the moveStartPosition is set (from MOUSE_PRESSED event handler)
        else if (moveStartPosition)
        {
          // Calculate the horizontal displacement in pixels
          // .. over the same extent as the event segment wave form panel
          dx = p.x - pressPoint.x;
          // If no displacement - ignore
          if (dx == 0)
          {
            break;
          }
          // Calculate the graphics x displacement based on the extent
          // .. of the strip panel
          int xm = pnlWaveFormStack.getWidth() - 1;
          // If the displacement is negative (ie.- moving start position to left - earlier)
          if (dx < 0)
          {
            long  ms;
            
            // Prepare for a negative displacement in milliseconds
            ms = dx * -1 * getDuration() / xm;
            // If the start record position would be less than 0
            if (pressStartPlayPosition - ms <= 0)
            {
              // Set to the absolute start of the event
              ms = pressStartPlayPosition;
            }
            // Move the start position to the left by the required amount
            setStartPlayPosition(pressStartPlayPosition - ms);
            // Move the play position to the same position
            setPlayPosition(pressStartPlayPosition - ms);
          }
          // Otherwise the displacement is positive (ie.- moving start position to right - later)
          else if (dx > 0)
          {
            long  ms;
            
            // Prepare for a positive displacement in milliseconds
            ms = dx * getDuration() / xm;
            // If the start record position would be more than end record position
            if (pressStartPlayPosition + ms > endPlayPosition)
            {
              // Set to the end position
              ms = pressEndPlayPosition - pressStartPlayPosition;
            }
            // Move the start position to the right by the required amount
            setStartPlayPosition(pressStartPlayPosition + ms);
            // Move the play position to the same position
            setPlayPosition(pressStartPlayPosition + ms);
          }
        }
        // If the moveEndPosition is set (from MOUSE_PRESSED event handler)
        else if (moveEndPosition)
        {
          // Calculate the horizontal displacement in pixels
          // .. over the same extent as the event segment wave form panel
          dx = p.x - pressPoint.x;
          // If no displacement - ignore
          if (dx == 0)
          {
            break;
          }
          // Calculate the graphics x displacement based on the extent
          // .. of the strip panel
          int xm = pnlWaveFormStack.getWidth() - 1;
          // If the displacement is negative (ie.- moving end position to left - earlier)
          if (dx < 0)
          {
            long  ms;
            
            // Prepare for a negative displacement in milliseconds
            ms = dx * -1 * getDuration() / xm;
            // If the end record position would be less than the start record position
            if (pressEndPlayPosition - ms < startPlayPosition)
            {
              // Set to start position
              ms = pressEndPlayPosition - pressStartPlayPosition;
            }
            // Move the end position to the left by the required amount
            setEndPlayPosition(pressEndPlayPosition - ms);
          }
          // Otherwise the displacement is positive (ie.- moving end position to right - later)
          else if (dx > 0)
          {
            long  ms;
            
            // Prepare for a positive displacement in milliseconds
            ms = dx * getDuration() / xm;
            // If the end record position would be more than absolute end
            if (pressEndPlayPosition + ms > getDuration())
            {
              // Set to the end of the event
              ms = getDuration() - pressEndPlayPosition;
            }
            // Move the end position to the right by the required amount
            setEndPlayPosition(pressEndPlayPosition + ms);
          }
        }
        // Otherwise display the move and highlight marker
        else
        {
          long    ms;
          
          // Convert the point to milliseconds based
          // .. on the extent of the whole layer root
          ms = p.x * getDuration() / l.getWidth();
          // If current move ms differs to where the press occured
          // ... set the play range flag
          if (!playRangeSet)
          {
            playRangeSet = (ms != playPosition);
          }
          // If current move ms is greater than start record position
          if (ms > pressStartPlayPosition)
          {
            // Reset irrespective of previous direction
            // .. move / drag is always in one direction
            // When moving / dragging, if the mouse goes up or down
            // .. the PRESS will be used as the highest / lowest point
            // .. of the play range.
            setEndPlayPosition(ms);
          }
          // If current move ms is less than start record position
          else if (ms < pressStartPlayPosition)
          {
            // Reset irrespective of previous direction
            // .. move / drag is always in one direction
            // When moving / dragging, if the mouse goes up or down
            // .. the PRESS will be used as the highest / lowest point
            // .. of the play range.
            setStartPlayPosition(ms);
            setEndPlayPosition(pressStartPlayPosition);
            setPlayPosition(ms);
          }
        }
        // Whatever action the user performed on the JLayer, repaint the component
        l.repaint();
        break;
    }
  }
  
  TimeLineDecorationsLayerUI(JComponent host, JComponent pnlTimeScale, JComponent pnlWaveFormStack,
      JScrollPane spTimeLine, LongSupplier duration)
  {
    this.host = host;
    this.pnlTimeScale = pnlTimeScale;
    this.pnlWaveFormStack = pnlWaveFormStack;
    this.spTimeLine = spTimeLine;
    this.duration = duration;
    // The end position starts at the duration known now. A later duration reaches it only through
    // resetDecorations.
    endPlayPosition = getDuration();
    playPosition = 0;
    
    lockDecorations = false;
    playRangeSet = false;
    movePlayRange = false;
    moveStartPosition = false;
    moveEndPosition = false;
    pressPoint = null;
    pressStartPlayPosition = 0;
    pressEndPlayPosition = 0;
  }
  
  @Override
  public void paint(Graphics g, JComponent jc)
  {
    // The decorated panel is painted first so the markers sit on top of it.
    super.paint(g, jc);
    // If no audio event has been set then nothing to do
    if (getDuration() <= 0)
    {
      return;
    }
    // Otherwise paint the JLayer decorations
    Graphics2D            g2;
    Composite             g2c;
    Stroke                g2s;
    Insets                bInsets;
    Polygon               p;
    int                   yo;
    int                   xo;
    int                   xs;
    int                   xe;
    int                   w;
    int                   h;
    
    // Create a copy of the graphics context for painting
    g2 = (Graphics2D)g.create();
    // Extract a copy of the graphics composite
    g2c = g2.getComposite();
    // Extract a copy of the graphics stroke
    g2s = g2.getStroke();
    // Get the insets for the main view port ...
    // ... the play range start and end markers are based
    //     on the original JPanel, but the JLayer is
    //     based on the JViewport so if there are
    //     insets (borders) available they are factored
    //     in to the coordinates
    bInsets = spTimeLine.getInsets();
    // The layer sits over the scroll pane, so the border insets shift every marker.
    xo = ((bInsets == null) ? 0 : bInsets.left);
    yo = ((bInsets == null) ? 0 : bInsets.top);
    // Determine strip panel width and height (either total or visible)
    w = pnlWaveFormStack.getWidth() - 1;
    // The height covers both the time scale and the strips, so the lines run the full height.
    h = pnlTimeScale.getHeight() + pnlWaveFormStack.getHeight() - 1;
    
    // Draw position marker.
    // Set graphics colour - white
    g2.setColor(Color.WHITE);
    // Determine drawing position for play position
    xs = (int)(playPosition * w/ getDuration());
    // On the time scale panel at the top
    xe = pnlTimeScale.getHeight();
    // Create a polygon object to draw play position marker
    p = new Polygon();
    // Set five points as follows:
    // North-west corner
    // South-west corner
    // South-centre point (pointing downwards)
    // South-east corner
    // North-east corner
    p.addPoint(xs + xo - 6, xe + yo - 10);
    p.addPoint(xs + xo - 6, xe + yo -  6);
    p.addPoint(xs + xo    , xe + yo      );
    p.addPoint(xs + xo + 6, xe + yo -  6);
    p.addPoint(xs + xo + 6, xe + yo - 10);
    // Fill the polygon
    g2.fillPolygon(p);
    // Prepare for dotted line
    g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0F, new float[]{2F}, 0F));
    // Set line appropriately
    g2.drawLine(xs + xo, xe + yo, xs + xo, h + yo);
    // Reset brush back to original
    g2.setStroke(g2s);
    
    // If a play range has been set
    if (playRangeSet)
    {
      // Draw play range start marker and play range.
      // Determine drawing position for start play position and end play position
      xs = (int)(startPlayPosition * w/ getDuration());
      xe = (int)(endPlayPosition * w/ getDuration());
      // Set graphics colour - white
      g2.setColor(Color.WHITE);
      // Set graphics composition - 30 % opacity
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
      // Fill the play range
      g2.fillRect(xs + xo, 0 + yo, (xe - xs), h + 1);
      // Reset graphics composite back to original
      g2.setComposite(g2c);
      // Set graphics colour - orange
      g2.setColor(Color.ORANGE);
      // Draw lines to mark the ends of the play range
      g2.drawLine(xs + xo,      0 + yo, xs + xo, h + yo);
      g2.drawLine(xe + xo,      0 + yo, xe + xo, h + yo);
      
      // Draw play range start marker.
      // Create a polygon object to draw play range start marker
      p = new Polygon();
      // Set three (3) points as follows:
      // Top left corner
      // Top right corner
      // Down-left corner
      p.addPoint(xs + xo,      0 + yo);
      // The start flag is a 10 pixel triangle that points into the range.
      p.addPoint(10 + xs + xo, 0 + yo);
      p.addPoint(xs + xo ,    10 + yo);
      // Fill the polygon
      g2.fillPolygon(p);
      
      // Draw play range end marker.
      // Create a polygon object to draw play range end marker
      p = new Polygon();
      // Set three (3) points as follows:
      // Top right corner
      // Top left corner
      // Down-right corner
      p.addPoint(xe + xo,      0 + yo);
      // The end flag mirrors the start flag, pointing left into the range.
      p.addPoint(xe - 10 + xo, 0 + yo);
      p.addPoint(xe + xo,     10 + yo);
      // Fill the polygon
      g2.fillPolygon(p);
    }
    // Dispose of the graphics context to clean up system resources
    g2.dispose();
  }
  
  @Override
  public void installUI(JComponent c)
  {
    // The decorated panel keeps its own setup; the mask is added afterwards.
    super.installUI(c);
    
    // UI is being installed
    // Enable the layer to receive mouse and mouse motion events
    // .. otherwise they will be captured by underlying components
    // .. and not passed on to the JLayer component
    JLayer        l = (JLayer)c;
    
    // Without this mask the child components would consume the mouse events and the processMouse
    // handlers would never run.
    l.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK| AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }
  
  @Override
  public void uninstallUI(JComponent c)
  {
    // UI is being uninstalled
    // Disable events from the JLayer
    JLayer        l = (JLayer)c;
    // The mask is cleared before super so the layer stops delivering events to this UI.
    l.setLayerEventMask(0L);
    
    super.uninstallUI(c);
  }
  
  /**
   * While locked, every mouse and motion event is ignored. Positions can still be set from code.
   */
  public void lockDecorations(boolean lock)
  {
    // Only user input is blocked; the setters and resetDecorations still work while locked.
    this.lockDecorations = lock;
  }
  
  /**
   * The start goes back to 0, the end to the event duration (0 with no event), and the range is
   * hidden.
   */
  public void resetDecorations()
  {
    // Restore state to defaults
    this.setStartPlayPosition(0L);
    // With no event the end becomes 0.
    this.setEndPlayPosition(getDuration());
    // With a duration of 0 this call does nothing, so the play position keeps its old value.
    this.setPlayPosition(0L);
    this.playRangeSet = false;
  }
  
  /**
   * The value is clamped to 0 through the event duration. With no audio event the call is
   * ignored and nothing is fired.
   */
  public void setPlayPosition(long position)
  {
    // If there is no audio event then simply return
    if (getDuration() <= 0)
    {
      return;
    }
    // Otherwise proceed
    long          oldPosition;
    
    // Store the original play position
    oldPosition = this.playPosition;
    // Ensure position is within bounds of event length
    if (position <= 0)
    {
      this.playPosition = 0L;
    }
    else if (position > getDuration())
    {
      this.playPosition = getDuration();
    }
    else
    {
      this.playPosition = position;
    }
    // Fire the property change event
    this.firePropertyChange("playPosition", oldPosition, this.playPosition);
  }
  
}
