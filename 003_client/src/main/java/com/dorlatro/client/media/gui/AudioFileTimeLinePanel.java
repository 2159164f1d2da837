package com.dorlatro.client.media.gui;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Time line of one recording: a time scale header over the wave form of an audio file.
 * getDecorated wraps it in a JLayer that draws the play position and play range over both, with
 * the same decorations as EventTimeLinePanel. The duration is 0 until the wave form has cached the
 * file; until then nothing is decorated, and once it is known the decorations are reset to it.
 */
public class AudioFileTimeLinePanel extends JPanel
{
  private static final long serialVersionUID = -4309153318725305376L;
  
  private AudioFileWaveForm               audioWaveForm;
  private long                            duration;
  
  private TimeScalePanel                  pnlTimeScale;
  private AudioWaveFormPanel              pnlWaveForm;
  private JScrollPane                     spTimeLine;
  
  private boolean                         decorated;
  private TimeLineDecorationsLayerUI      luiDecorations;
  private JLayer<JPanel>                  lyrDecorations;
  
  private void initComponents()
  {
    pnlTimeScale = new TimeScalePanel(0L);
    pnlTimeScale.setPreferredSize(new Dimension(300, TimeLineConstants.TIME_SCALE_HEIGHT));
    pnlTimeScale.setMinimumSize(new Dimension(300, TimeLineConstants.TIME_SCALE_HEIGHT));
    pnlTimeScale.setVisible(false);
    // The wave form tells when it is complete; only then is its duration known
    pnlWaveForm = new AudioWaveFormPanel()
    {
      private static final long serialVersionUID = 2205128637380458161L;

      @Override
      public void handleAudioWaveFormCompleted()
      {
        super.handleAudioWaveFormCompleted();
        // updateDuration changes Swing components and revalidates, so it is queued onto the event
        // thread.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            updateDuration();
          }
        });
      }
    };
    pnlWaveForm.setDrawGrid(true);
    // Always visible: a wave form gets its size, and so its segments, from the showing panel
    pnlWaveForm.setPreferredSize(new Dimension(300, TimeLineConstants.STRIP_HEIGHT));
    spTimeLine = new JScrollPane(pnlWaveForm);
    spTimeLine.setColumnHeaderView(pnlTimeScale);
    spTimeLine.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    spTimeLine.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // Zero insets and gaps: the scroll pane fills the whole panel in both directions.
    setLayout(new MigLayout("", "0[fill, grow 100]0", "0[fill, grow 100]0"));
    add(spTimeLine);
  }
  
  /**
   * Takes the duration of the wave form once it is known and resets the decorations to it.
   */
  private void updateDuration()
  {
    long d = (audioWaveForm == null) ? 0 : audioWaveForm.getAudioDuration();
    // Repeated completion notices with an unchanged duration do nothing, so the decorations are
    // not reset again.
    if (d == duration)
    {
      return;
    }
    duration = d;
    pnlTimeScale.setMediaDuration(duration);
    // The scale stays hidden while the duration is 0, that is with no file or an incomplete wave
    // form.
    pnlTimeScale.setVisible(duration > 0);
    revalidate();
    resetDecorations();
  }
  
  public AudioFileTimeLinePanel()
  {
    initComponents();
  }
  
  /**
   * The overlay is built once and the same JLayer is returned on later calls. Add that layer, not
   * this panel, to a container for the markers to show.
   */
  public JComponent getDecorated()
  {
    if (!decorated)
    {
      luiDecorations = new TimeLineDecorationsLayerUI(this, pnlTimeScale, pnlWaveForm, spTimeLine,
        () -> duration);
      lyrDecorations = new JLayer<>(this, luiDecorations);
      decorated = true;
      // Listeners added before now also hear the positions, which the layer UI fires
      for (PropertyChangeListener l : getPropertyChangeListeners())
      {
        luiDecorations.addPropertyChangeListener(l);
      }
    }
    return lyrDecorations;
  }
  
  /**
   * Shows the wave form of a recording, or nothing for null. The duration is 0 again until the
   * new wave form is complete.
   */
  public void setAudioWaveForm(AudioFileWaveForm waveForm)
  {
    this.audioWaveForm = waveForm;
    pnlWaveForm.setAudioWaveForm(waveForm);
    // -1 matches no real duration, so updateDuration always runs its reset here, even when the new
    // wave form also starts at 0. Example: switching from one incomplete file (0) to another (0)
    // would otherwise skip the reset.
    duration = -1;
    updateDuration();
  }
  
  public void lockDecorations(boolean lock)
  {
    // Before getDecorated the lock is dropped, not remembered for the layer built later.
    if (decorated)
    {
      luiDecorations.lockDecorations(lock);
    }
  }
  
  public void resetDecorations()
  {
    if (!decorated)
    {
      return;
    }
    luiDecorations.resetDecorations();
    lyrDecorations.repaint();
  }
  
  public void setPlayPosition(long position)
  {
    // Positions are ignored until the layer exists and the duration is known, so no marker is
    // drawn on an empty scale.
    if (!decorated || duration <= 0)
    {
      return;
    }
    luiDecorations.setPlayPosition(position);
    lyrDecorations.repaint();
  }
  
  /**
   * Listeners are registered on both objects, because the position properties are fired by the
   * layer UI and not by this panel.
   */
  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    super.addPropertyChangeListener(listener);
    if (decorated)
    {
      luiDecorations.addPropertyChangeListener(listener);
    }
  }
  
  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    super.removePropertyChangeListener(listener);
    if (decorated)
    {
      luiDecorations.removePropertyChangeListener(listener);
    }
  }
}
