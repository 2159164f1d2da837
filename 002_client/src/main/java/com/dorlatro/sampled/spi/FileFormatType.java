package com.dorlatro.sampled.spi;

import javax.sound.sampled.AudioFileFormat;

/**
 * The file types of this package's readers and writers: headerless A-law and mu-law files and
 * TRC recordings (.trc, .trcx). The instances are compared with ==.
 */
public class FileFormatType extends AudioFileFormat.Type
{
	/**
	 * RawLawAudioFileReader matches these extensions against file names, ignoring case.
	 */
	public static final AudioFileFormat.Type ALAW = new FileFormatType("ALAW", "alaw");

	public static final AudioFileFormat.Type ULAW = new FileFormatType("ULAW", "ulaw");

	public static final AudioFileFormat.Type TRC = new FileFormatType("TRC", "trc");

	public static final AudioFileFormat.Type TRCX = new FileFormatType("TRCX", "trcx");

	/**
	 * Public so that further types can be made.
	 */
	public FileFormatType(String name, String extension)
	{
		super(name, extension);
	}
}
