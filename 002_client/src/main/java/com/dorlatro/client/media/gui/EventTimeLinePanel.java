package com.dorlatro.client.media.gui;

import com.dorlatro.client.media.medpro.AudioEvent;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Time line view: a time scale header over a scrolling stack of wave form strips. getDecorated
 * wraps it in a JLayer that draws the play position and play range over both.
 */
public class EventTimeLinePanel extends JPanel
{
  private static final long serialVersionUID = 3079765070889031906L;
  
  private AudioEvent                      audioEvent;
  
  private TimeScalePanel                  pnlTimeScale;
  private EventSegmentWaveFormStackPanel  pnlWaveFormStack;
  private JScrollPane                     spTimeLine;
  
  private boolean                         decorated;
  private TimeLineDecorationsLayerUI      luiDecorations;
  private JLayer<JPanel>                  lyrDecorations;
  
  private void initComponents()
  {
    // Construct a TimeScalePanel object with minimal height 25 pixels
    pnlTimeScale = new TimeScalePanel(0L);
    pnlTimeScale.setPreferredSize(new Dimension(300, TimeLineConstants.TIME_SCALE_HEIGHT));
    pnlTimeScale.setMinimumSize(new Dimension(300, TimeLineConstants.TIME_SCALE_HEIGHT));
    pnlTimeScale.setVisible(audioEvent != null);
    // Construct an EventSegmentWaveFormStackPanel object
    pnlWaveFormStack = new EventSegmentWaveFormStackPanel();
    pnlWaveFormStack.setVisible(audioEvent != null);
    // Construct a JScrollPane object with previous JPanel object
    spTimeLine = new JScrollPane(pnlWaveFormStack);
    // Set the time scale panel as the JScrollPane's column header
    spTimeLine.setColumnHeaderView(pnlTimeScale);
    spTimeLine.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    spTimeLine.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // Layout for main JPanel
    setLayout(new MigLayout(
      "",                   // Layout Constraints
      "0[fill, grow 100]0",   // Column constraints
      "0[fill, grow 100]0"));  // Row constraints
    // Add the JScrollPane (containing JPanel) to this JPanel
    add(spTimeLine);
    
    // Decorated not set
    decorated = false;
    // Decorator layer UI
    luiDecorations = null;
    // JLayer object
    lyrDecorations = null;
  }
  
  /**
   * Can be called again to switch events. A null event hides both child panels and sets the scale
   * duration to 0.
   */
  private void initForAudioEvent(AudioEvent audioEvent)
  {
    // Set audio event
    this.audioEvent = audioEvent;
    // Update components
    pnlTimeScale.setMediaDuration((audioEvent == null ? 0 : audioEvent.getEventDuration()));
    pnlTimeScale.setVisible(audioEvent != null);
    pnlWaveFormStack.setAudioEvent(audioEvent);
    pnlWaveFormStack.setVisible(audioEvent != null);
    // Fix time scale panel height
    if (audioEvent != null)
    {
      // The width is taken from the viewport size at call time. Before layout this may be 0.
      Dimension     d = spTimeLine.getViewport().getSize();
      pnlTimeScale.setPreferredSize(new Dimension(d.width, TimeLineConstants.TIME_SCALE_HEIGHT));
    }
  }
  
  public EventTimeLinePanel()
  {
    this(null);
  }
  
  public EventTimeLinePanel(AudioEvent audioEvent)
  {
    // Initialise components
    initComponents();
    // Initialise for audio event
    initForAudioEvent(audioEvent);
  }
  
  /**
   * The overlay is built once and the same JLayer is returned on later calls. Add that layer, not
   * this panel, to a container for the markers to show.
   */
  public JComponent getDecorated()
  {
    // If the component has not been decorated already
    if (!decorated)
    {
      // Construct a new decorator layer UI object
      luiDecorations = new TimeLineDecorationsLayerUI(this, pnlTimeScale, pnlWaveFormStack, spTimeLine,
        () -> (audioEvent == null ? 0 : audioEvent.getEventDuration()));
      // Construct a new JLayer object with current object
      // .. and the new decorator UI object
      lyrDecorations = new JLayer<>(this, luiDecorations);
      // Reset decorations
      luiDecorations.setStartPlayPosition(0L);
      luiDecorations.setEndPlayPosition(audioEvent == null ? 0 : audioEvent.getEventDuration());
      luiDecorations.setStartPlayPosition(0L);
      // The JComponent is now decorated
      decorated = true;
      // Check to see whether any property change listeners have already been defined
      // .. if so add to the DecorationsLayerUI class as well
      PropertyChangeListener[] listeners = getPropertyChangeListeners();
      for (PropertyChangeListener l : listeners)
      {
        luiDecorations.addPropertyChangeListener(l);
      }
    }
    // Return the JLayer object
    return lyrDecorations;
  }
  
  /**
   * Resetting the markers keeps positions from a previous event from going past the new event's
   * duration.
   */
  public void setAudioEvent(AudioEvent audioEvent)
  {
    // Initialise for audio event
    initForAudioEvent(audioEvent);
    // Reset decorations
    resetDecorations();
  }
  
  /**
   * Needs getDecorated to have been called first, since luiDecorations is set only there.
   */
  public void lockDecorations(boolean lock)
  {
    // Delegate to decoration UI object
    luiDecorations.lockDecorations(lock);
  }
  
  /**
   * Does nothing until getDecorated has been called.
   */
  public void resetDecorations()
  {
    // Delegate to decoration UI, if set
    if (!decorated)
    {
      return;
    }
    // Restore UI defaults
    luiDecorations.resetDecorations();
    // Repaint on JLayer
    lyrDecorations.repaint();
  }
  
  /**
   * The value is clamped to the event duration by the layer UI before it is repainted.
   */
  public void setPlayPosition(long position)
  {
    // If not decorated or there is no audio event, simply return
    if (!decorated || audioEvent == null)
    {
      return;
    }
    // Set the play position for the UI
    luiDecorations.setPlayPosition(position);
    // Paint over JLayer
    lyrDecorations.repaint();
  }
  
  public void highlightStrips(boolean[] highlightFlags)
  {
    // Delegate to strip panels
    pnlWaveFormStack.highlightStrips(highlightFlags);
  }
  
  /**
   * Listeners are registered on both objects, because the position properties are fired by the
   * layer UI and not by this panel.
   */
  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    super.addPropertyChangeListener(listener);
    // If component is decorated ...
    // ... also add property change listener to decorated object
    if (decorated)
    {
      luiDecorations.addPropertyChangeListener(listener);
    }
  }
  
  @Override
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    super.addPropertyChangeListener(propertyName, listener);
    // If component is decorated ...
    // ... also add property change listener to decorated object
    if (decorated)
    {
      luiDecorations.addPropertyChangeListener(propertyName, listener);
    }
  }
  
  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    super.removePropertyChangeListener(listener);
    // If component is decorated ...
    // ... also remove property change listener from decorated object
    if (decorated)
    {
      luiDecorations.removePropertyChangeListener(listener);
    }
  }
  
  @Override
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    super.removePropertyChangeListener(propertyName, listener);
    // If component is decorated ...
    // ... also remove property change listener from decorated object
    if (decorated)
    {
      luiDecorations.removePropertyChangeListener(propertyName, listener);
    }
  }
  
}
