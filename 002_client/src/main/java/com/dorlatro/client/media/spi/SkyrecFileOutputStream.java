/*
 * Cuts A-law bytes into frames of AUDIO_FRAME_DURATION and hands each one to SkyrecFileWriter with
 * a timestamp. Timestamps start at the header's begin second and advance by the frame duration for
 * each frame. Writes made of whole frames go straight out. Other bytes build up in frameBytes,
 * which is sent when full and padded on close.
 */
package com.dorlatro.client.media.spi;

import static com.dorlatro.client.media.spi.ClientAudioFormats.SKYREC_FORMAT;
import static com.dorlatro.client.skysoft.api.file.SkyrecFileConstants.AUDIO_FRAME_DURATION;

import com.dorlatro.client.skysoft.api.file.SkyrecFileFrame;
import com.dorlatro.client.skysoft.api.file.SkyrecFileHeader;
import com.dorlatro.client.skysoft.api.file.SkyrecFileWriter;
import com.dorlatro.medpro.AudioFormatUtility;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class SkyrecFileOutputStream extends OutputStream {
	private SkyrecFileWriter fileWriter;
	/**
	 * Second and millisecond of the next frame. The millisecond part is kept below 1000.
	 */
	private int frameTimeSec;
	private short frameTimeMs;
	private byte frameBytes[];
	/**
	 * Number of bytes in frameBytes waiting for a full frame.
	 */
	private int frameByteCount;
	
	private int getBytesInDuration(long ms) {
		int bytesInDuration = (int )AudioFormatUtility.getBytesInDuration(SKYREC_FORMAT, ms);
		if (bytesInDuration > Integer.MAX_VALUE)
			throw new IllegalArgumentException("Value too large for integer");
		return bytesInDuration;
	}
	
	public SkyrecFileOutputStream(OutputStream os, SkyrecFileHeader fileHeader) throws IOException {
		this.fileWriter = new SkyrecFileWriter(os, fileHeader);
		this.frameTimeSec = fileHeader.getBeginTime();
		this.frameTimeMs = 0;
		this.frameBytes = new byte[getBytesInDuration(AUDIO_FRAME_DURATION)];
	}
	
	@Override
	public void close() throws IOException {
		// A last frame short of 100 ms is padded with 0xD5, A-law silence.
		if (frameByteCount > 0) {
			Arrays.fill(frameBytes, frameByteCount, frameBytes.length, (byte )0xD5);
			// Cleared before writing so that the write call takes the whole-frame path instead of
			// sending the frame back through write(int).
			frameByteCount = 0;
			write(frameBytes, 0, frameBytes.length);
		}
		fileWriter.close();
	}

	@Override
	public void write(int b) throws IOException {
		// Single bytes gather until they make a whole frame.
		frameBytes[frameByteCount++] = (byte )(b & 0xFF);
		if (frameByteCount == frameBytes.length) {
			// Cleared first for the same reason: with pending bytes counted, write would route the
			// frame byte by byte again.
			frameByteCount = 0;
			write(frameBytes, 0, frameBytes.length);
		}
	}
	
	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		int bytesPerFrame = getBytesInDuration(AUDIO_FRAME_DURATION);
		// Bytes short of whole frames, or following such bytes, gather one at a time.
		if ((len % bytesPerFrame) != 0 || frameByteCount > 0) {
			for (int idx = 0; idx < len; idx++)
				write(b[off + idx]);
			return;
		}
		
		// Reads frames from off up to len bytes.
		for (int idx = 0; idx < len; idx += bytesPerFrame) {
			byte data[] = Arrays.copyOfRange(b, off + idx, off + idx + bytesPerFrame);
			SkyrecFileFrame frame = new SkyrecFileFrame(frameTimeSec, frameTimeMs, data);
			fileWriter.addFrame(frame);
			
			frameTimeMs += AUDIO_FRAME_DURATION;
			// With 100 ms frames, the tenth frame moves the milliseconds from 900 to 1000, so the
			// second increments and the milliseconds return to 0.
			if (frameTimeMs >= 1000) {
				frameTimeSec += 1;
				frameTimeMs = 0;
			}
		}
	}

}
