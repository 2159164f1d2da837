package com.dorlatro.client.skysoft.api;

import java.util.Date;

/**
 * Skysoft utility.
 * 
 */
public class SkysoftUtility
{
   /**
    * Get seconds since Jan 01 1970. UTC.
    * 
    * @param dateTime
    *           date and time, Java date
    * @param roundUp
    *           TRUE to round up to next full second, FALSE for previous full second
    * 
    * @return seconds since Jan 01 1970. UTC
    */
   public static int getTimeT(Date dateTime, boolean roundUp)
   {
      long dateTimeMs = dateTime.getTime();

      // For example, 1500 ms rounds up to 2000 ms (2 s) or down to 1000 ms (1 s).
      if (roundUp)
      {
         // next second
         long remainderMs = dateTimeMs % 1000;
         dateTimeMs += (1000 - remainderMs);
      }
      else
      {
         // previous second
         long remainderMs = dateTimeMs % 1000;
         dateTimeMs -= remainderMs;
      }

      // Seconds above Integer.MAX_VALUE wrap to negative values on this cast.
      return (int) (dateTimeMs / 1000);
   }

   
   /**
    * Get begin time_t starting from which there may be samples.
    * 
    * @param dateTime
    *           date time
    * 
    * @return begin time_t, rounded down to the full second
    */
   public static int getBeginTimeT(Date dateTime)
   {
      return getTimeT(dateTime, false);
   }
   
   
   /**
    * Get end time_t to stop sampling.
    * 
    * @param dateTime
    *           date time
    * 
    * @return end time_t, rounded down to the full second
    */
   public static int getEndTimeT(Date dateTime)
   {
      // Rounds down like the begin time, so an end inside a second keeps the start of that second.
      return getTimeT(dateTime, false);
   }
   
   
   /**
    * Get time in ms since Jan 01 1970. UTC.
    * 
    * @param timeT
    *           time_t seconds since Jan 01 1970. UTC
    * 
    * @return time in ms since Jan 01 1970. UTC
    */
   public static long getTime(int timeT)
   {
      // Multiplies as a long, so large time_t values do not overflow int; for example, 5 s gives
      // 5000 ms.
      return timeT * 1000L;
   }

   /**
    * Get Java date object from time.
    * 
    * @param timeT
    *           time_t seconds since Jan 01 1970. UTC
    * 
    * @return Java date
    */
   public static Date getDate(int timeT)
   {
      return new Date(getTime(timeT));
   }

   
}
