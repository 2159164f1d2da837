/*
 * Writes A-law audio into Skyrec files for Java Sound. Both public write methods accept only the
 * SKYREC type and a stream matching SKYREC_FORMAT. The private write then builds a header stamped
 * with the current time, reads the input in whole-frame chunks and passes each chunk to
 * SkyrecFileOutputStream, which turns it into a timed frame.
 */
package com.dorlatro.client.media.spi;

import static com.dorlatro.client.media.spi.ClientAudioFormats.SKYREC_FORMAT;
import static com.dorlatro.client.skysoft.api.file.SkyrecFileConstants.AUDIO_FRAME_DURATION;

import com.dorlatro.client.skysoft.api.SkysoftUtility;
import com.dorlatro.client.skysoft.api.file.SkyrecFileHeader;
import com.dorlatro.medpro.AudioFormatUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

import javax.sound.sampled.AudioFileFormat.Type;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.spi.AudioFileWriter;

public class SkyrecAudioFileWriter extends AudioFileWriter {
	private static Type[] FILE_FORMAT_TYPES = 
		{ ClientFileFormatType.SKYREC };
	/**
	 * Returned when a stream's format does not match, telling callers that no type fits.
	 */
	private static Type[] ZERO_FILE_FORMAT_TYPES =
		{ };
	
	private int getBytesInDuration(long ms) {
		int bytesInDuration = (int )AudioFormatUtility.getBytesInDuration(SKYREC_FORMAT, ms);
		if (bytesInDuration > Integer.MAX_VALUE)
			throw new IllegalArgumentException("Value too large for integer");
		return bytesInDuration;
	}

	private int write(AudioInputStream ais, OutputStream os) throws IOException {		
		// The begin time taken here becomes the output stream's starting frame second.
		int beginTime = SkysoftUtility.getBeginTimeT(new Date());
		SkyrecFileHeader fileHeader = new SkyrecFileHeader(beginTime);
		SkyrecFileOutputStream sos = new SkyrecFileOutputStream(os, fileHeader);
		
		// One buffer holds one 100 ms frame.
		byte data[] = new byte[getBytesInDuration(AUDIO_FRAME_DURATION)];
		int totalWritten = 0;
		int read = 0;
		try {
			// readNBytes returns less than a full buffer only at end of input, so only the last
			// chunk can be short. A return of 0 ends the loop.
			while ((read = ais.readNBytes(data, 0, data.length)) > 0) {
				// A short last read is padded with 0xD5, the same byte this package uses for A-law
				// silence, so the final frame is still full length.
				if (read < data.length)
					Arrays.fill(data, read, data.length, (byte )0xD5);
				
				sos.write(data, 0, data.length);
				// Counts frame bytes including padding, not header bytes. For example, 1000 input
				// bytes with 800-byte frames report 1600.
				totalWritten += data.length;
			}
		} finally {
			try {
				// A failed flush is ignored so that close still runs.
				sos.flush();
			} catch (IOException e) {
			}
			sos.close();
		}
		
		return totalWritten;
	}
	
	@Override
	public Type[] getAudioFileTypes() {
		return FILE_FORMAT_TYPES;
	}

	@Override
	public Type[] getAudioFileTypes(AudioInputStream ais) {
		AudioFormat af = ais.getFormat();
		// An unmatched format gets an empty array instead of an exception.
		if (!af.matches(SKYREC_FORMAT))
			return ZERO_FILE_FORMAT_TYPES;
		
		return FILE_FORMAT_TYPES;
	}

	@Override
	public int write(AudioInputStream ais, Type fileType, OutputStream os) throws IOException {
		if (!fileType.equals(ClientFileFormatType.SKYREC))
			throw new IllegalArgumentException("Not a Skyrec file type");
		
		AudioFormat af = ais.getFormat();
		if (!af.matches(SKYREC_FORMAT))
			throw new IllegalArgumentException("Input stream is not G.711 a-law");

		return write(ais, os);
	}

	@Override
	public int write(AudioInputStream ais, Type fileType, File file) throws IOException {
		if (!fileType.equals(ClientFileFormatType.SKYREC))
			throw new IllegalArgumentException("File type is not .skyrec");
		
		AudioFormat af = ais.getFormat();
		if (!af.matches(SKYREC_FORMAT))
			throw new IllegalArgumentException("Input stream is not G.711 a-law");

		// The file is created, or truncated, before any audio is written.
		FileOutputStream fos = new FileOutputStream(file);
		return write(ais, fos);
	}

}
