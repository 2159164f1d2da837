/*
 * Shared sizing constants for the time line views; TIME_SCALE_HEIGHT sets the time scale header's
 * height in EventTimeLinePanel.
 */
package com.dorlatro.client.media.gui;

public class TimeLineConstants
{
  public static final int PIXELS_PER_TICK           = 10;
  public static final int TICKS_PER_BLOCK           = 10;
  public static final int TIME_SCALE_HEIGHT         = 25;
  public static final int STRIP_HEIGHT              = 60;
  public static final long AUDIO_SEGMENT_DURATION    = 60000L;
}
