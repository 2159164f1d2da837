/*
 * Gives headerless G.711 files a format from their file name alone. The File and URL requests both
 * go through the private helper, which picks A-law or mu-law by the extension and sets the frame
 * length, and requests on a bare stream are refused because there is nothing there to inspect. The
 * audio input streams open the source behind a 16 KiB buffer and carry the format and frame length
 * from that lookup.
 */
package com.dorlatro.sampled.spi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

import com.dorlatro.medpro.AudioFormats;

/**
 * Reads headerless G.711 files: mono 8 kHz A-law (.alaw) or mu-law (.ulaw). Having no header,
 * they are known by their extension only, so streams are never taken.
 */
public class RawLawAudioFileReader extends AudioFileReader
{
	/**
	 * @return the format for the file name's extension (any case), with the given frame length.
	 */
	private AudioFileFormat getAudioFileFormat(String fileName, long length)
			throws UnsupportedAudioFileException
	{
		// With no dot, lastIndexOf gives -1, so the whole name is compared; "call.ALAW" gives
		// "ALAW", which matches "alaw" because case is ignored.
		String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
		// A negative length, such as NOT_SPECIFIED from a URL, stays unspecified, and larger
		// lengths are capped so the int cast cannot wrap.
		int frameLength = length < 0 ? AudioSystem.NOT_SPECIFIED : (int) Math.min(Integer.MAX_VALUE, length);
		if (fileExt.equalsIgnoreCase(FileFormatType.ALAW.getExtension()))
			return new AudioFileFormat(FileFormatType.ALAW, AudioFormats.ALAW_FORMAT, frameLength);
		if (fileExt.equalsIgnoreCase(FileFormatType.ULAW.getExtension()))
			return new AudioFileFormat(FileFormatType.ULAW, AudioFormats.ULAW_FORMAT, frameLength);
		throw new UnsupportedAudioFileException("Incorrect file extension");
	}

	@Override
	public AudioFileFormat getAudioFileFormat(InputStream is) throws UnsupportedAudioFileException
	{
		throw new UnsupportedAudioFileException("Headerless audio cannot be detected on a stream");
	}

	@Override
	public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException
	{
		// Only the URL path is checked, and a URL gives no length.
		return getAudioFileFormat(url.getPath(), AudioSystem.NOT_SPECIFIED);
	}

	@Override
	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException
	{
		// The file's byte count is passed as the frame length.
		return getAudioFileFormat(file.getName(), file.length());
	}

	@Override
	public AudioInputStream getAudioInputStream(InputStream is) throws UnsupportedAudioFileException
	{
		throw new UnsupportedAudioFileException("Headerless audio cannot be detected on a stream");
	}

	@Override
	public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException,
			IOException
	{
		AudioFileFormat aff = getAudioFileFormat(url);
		// The format is looked up before the URL is opened, so a wrong extension throws without
		// opening a stream.
		return new AudioInputStream(new BufferedInputStream(url.openStream(), 16 * 1024),
				aff.getFormat(), aff.getFrameLength());
	}

	@Override
	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException,
			IOException
	{
		AudioFileFormat aff = getAudioFileFormat(file);
		return new AudioInputStream(new BufferedInputStream(new FileInputStream(file), 16 * 1024),
				aff.getFormat(), aff.getFrameLength());
	}
}
