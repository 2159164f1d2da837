package com.dorlatro.client.media.spi;

import static com.dorlatro.client.media.spi.ClientAudioFormats.SKYREC_FORMAT;

import com.dorlatro.client.skysoft.api.file.SkyrecFileFrame;
import com.dorlatro.client.skysoft.api.file.SkyrecFileHeader;
import com.dorlatro.client.skysoft.api.file.SkyrecFileWriter;
import com.dorlatro.medpro.AudioFormatUtility;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Splits the bytes written into 100 ms Skyrec frames, each stamped with seconds and milliseconds
 * that continue from the header's begin time.
 */
public class SkyrecFileOutputStream extends OutputStream {
	private SkyrecFileWriter fileWriter;
	private int frameTimeSec;
	private short frameTimeMs;
	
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
	}
	
	@Override
	public void close() throws IOException {
		fileWriter.close();
	}

	@Override
	public void write(int b) throws IOException {
		byte data[] = new byte[1];
		data[0] = (byte )(b & 0xFF);
		
		write(data, 0, data.length);
	}
	
	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		int bytesPerFrame = getBytesInDuration(100);
		// Callers must write whole frames; write(int) with one byte always fails.
		if ((len % bytesPerFrame) != 0)
			throw new IllegalArgumentException("Number of bytes is not multiple of frame length");
		
		// Reads frames from off up to len bytes.
		for (int idx = 0; idx < len; idx += bytesPerFrame) {
			byte data[] = Arrays.copyOfRange(b, off + idx, off + idx + bytesPerFrame);
			SkyrecFileFrame frame = new SkyrecFileFrame(frameTimeSec, frameTimeMs, data);
			fileWriter.addFrame(frame);
			
			// Timestamps step 100 ms per frame, moving into seconds at 1000, for example 900 ms
			// becomes the next second with 0 ms.
			frameTimeMs += 100;
			if (frameTimeMs >= 1000) {
				frameTimeSec += 1;
				frameTimeMs = 0;
			}
		}
	}

}
