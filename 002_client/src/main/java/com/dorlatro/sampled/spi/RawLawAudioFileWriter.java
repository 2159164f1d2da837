/*
 * Copies the bytes of a G.711 stream unchanged to a stream or a file. ALAW or ULAW is offered only
 * when the stream's format matches that format. Both write methods check the type first, and the
 * file version wraps the file in a buffered stream that it closes, then calls the stream version.
 */
package com.dorlatro.sampled.spi;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFileFormat.Type;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.spi.AudioFileWriter;

import com.dorlatro.medpro.AudioFormats;

/**
 * Writes headerless G.711 files: the bytes of a mono 8 kHz A-law stream (.alaw) or mu-law stream
 * (.ulaw) as they are.
 */
public class RawLawAudioFileWriter extends AudioFileWriter
{
	private static final Type[] FILE_FORMAT_TYPES = { FileFormatType.ALAW, FileFormatType.ULAW };

	@Override
	public Type[] getAudioFileTypes()
	{
		return FILE_FORMAT_TYPES.clone();
	}

	@Override
	public Type[] getAudioFileTypes(AudioInputStream ais)
	{
		AudioFormat af = ais.getFormat();
		if (af.matches(AudioFormats.ALAW_FORMAT))
			return new Type[] { FileFormatType.ALAW };
		if (af.matches(AudioFormats.ULAW_FORMAT))
			return new Type[] { FileFormatType.ULAW };
		return new Type[0];
	}

	@Override
	public int write(AudioInputStream ais, Type fileType, OutputStream os) throws IOException
	{
		// The base class's support check goes through getAudioFileTypes(ais), so only a stream
		// whose format matches gets past this line.
		if (!isFileTypeSupported(fileType, ais))
			throw new IllegalArgumentException("File type " + fileType + " not supported for "
					+ ais.getFormat());
		byte[] data = new byte[8 * 1024];
		int written = 0;
		int read;
		while ((read = ais.read(data, 0, data.length)) != -1)
		{
			os.write(data, 0, read);
			written += read;
		}
		// Flushing makes the copied bytes reach a caller's buffered stream before the count is
		// returned.
		os.flush();
		return written;
	}

	@Override
	public int write(AudioInputStream ais, Type fileType, File out) throws IOException
	{
		// Checking before the FileOutputStream is made means an unsupported type leaves no new or
		// emptied file behind.
		if (!isFileTypeSupported(fileType, ais))
			throw new IllegalArgumentException("File type " + fileType + " not supported for "
					+ ais.getFormat());
		try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out), 16 * 1024))
		{
			return write(ais, fileType, os);
		}
	}
}
