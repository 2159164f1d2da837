/*
 * Byte marks of the SKYREC format: the file mark starts the header, and an audio or silence mark
 * opens and closes each frame.
 */
package com.dorlatro.client.skysoft.api.file;

public class SkyrecFileConstants
{
   public static final String SKYREC_FILE_EXTENSION = "skyrec";
      
   public static final byte[] SKYREC_FILE_MARK = new byte[] { '%', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1 };

   public static final byte[] SKYREC_AUDIO_FRAME_HEADER = new byte[] { 0x40, 0 };
   
   public static final byte[] SKYREC_SILENCE_FRAME_HEADER = new byte[] { 0x44, 0 };

   public static final int AUDIO_FRAME_DURATION = 100; // [ms]
}
