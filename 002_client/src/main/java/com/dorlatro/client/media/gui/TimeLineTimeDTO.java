/*
 * Holds one labelled time span as a start and a duration; timeOnly decides whether the table model
 * formats times as durations or dates.
 */
package com.dorlatro.client.media.gui;

public class TimeLineTimeDTO
{
  public String		what;
  public long		startAt;
  public long		duration;
  public boolean	timeOnly;

  public TimeLineTimeDTO(String what, long startAt, long duration)
  {
    this(what, startAt, duration, false);
  }

  public TimeLineTimeDTO(String what, long startAt, long duration, boolean timeOnly)
  {
    this.what = what;
    this.startAt = startAt;
    this.duration = duration;
    this.timeOnly = timeOnly;
  }

}
