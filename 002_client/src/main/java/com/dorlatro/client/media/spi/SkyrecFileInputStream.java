/*
 * Presents a Skyrec file as a plain stream of A-law bytes. Frames come from SkyrecFileReader on
 * demand, and their payloads are appended to an AudioSegmentQueue. Each read takes bytes off that
 * queue after refilling it until it holds the request or the reader reaches end of file. A frame
 * without data becomes one frame's worth of 0xD5 bytes, which keeps the timeline continuous. Once
 * eofReached is set no more frames are fetched, and reads drain what is left before returning -1.
 */
package com.dorlatro.client.media.spi;

import static com.dorlatro.client.skysoft.api.file.SkyrecFileConstants.AUDIO_FRAME_DURATION;

import com.dorlatro.client.skysoft.api.file.SkyrecFileFrame;
import com.dorlatro.client.skysoft.api.file.SkyrecFileReader;
import com.dorlatro.medpro.AudioFormatUtility;
import com.dorlatro.medpro.AudioSegmentQueue;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

public class SkyrecFileInputStream extends InputStream {
	/**
	 * Sizes the silence frames and configures the queue.
	 */
	private AudioFormat outputFormat;
	private SkyrecFileReader fileReader;
	private AudioSegmentQueue segmentQueue;
	/**
	 * Set when getFrame throws EOFException and never cleared.
	 */
	private boolean eofReached;
	
	private int getBytesInDuration(long ms) {
		int bytesInDuration = (int )AudioFormatUtility.getBytesInDuration(outputFormat, ms);
		if (bytesInDuration > Integer.MAX_VALUE)
			throw new IllegalArgumentException("Value too large for integer");
		return bytesInDuration;
	}

	private int getBytesAvailable() {
		return segmentQueue.available();
	}
	
	/**
	 * Returns how many bytes, at most byteCnt, the queue can now supply. For example, asking for
	 * 1000 with 300 queued after end of file returns 300.
	 */
	private int ensureBytesAvailable(int byteCnt) throws IOException {
		if (eofReached) {
			int byteCntAvailable = getBytesAvailable();
			return (byteCntAvailable > byteCnt ? byteCnt : byteCntAvailable);
		}
		
		// Each pass adds at most one frame, so a large request may read many frames before it
		// returns.
		while (true) {
			int byteCntAvailable = getBytesAvailable();
			if (eofReached)
				return (byteCntAvailable > byteCnt ? byteCnt : byteCntAvailable);
			if (byteCntAvailable >= byteCnt)
				return byteCnt;
			
			try {
				SkyrecFileFrame f = fileReader.getFrame();
				if (f.getData() != null)
					segmentQueue.add(f.getData());
				else {
					// Frame without data: fill with a-law silence
					byte b[] = new byte[getBytesInDuration(AUDIO_FRAME_DURATION)];
					Arrays.fill(b, (byte )0xD5);
					
					segmentQueue.add(b);
				}
			} catch (EOFException e) {
				eofReached = true;
			}
		}
	}

	private byte[] read(int byteCnt) throws IOException {
		int byteCntAvailable = ensureBytesAvailable(byteCnt);
		// Zero or less means the file is exhausted and the queue is empty.
		if (byteCntAvailable <= 0)
			return null;

		byte b[] = new byte[byteCntAvailable];
		segmentQueue.get(b);
		
		return b;
	}

	public SkyrecFileInputStream(InputStream is, AudioFormat outputFormat) throws IOException {
		this.outputFormat = outputFormat;
		this.fileReader = new SkyrecFileReader(is);
		this.segmentQueue = new AudioSegmentQueue(outputFormat);
		this.eofReached = false;
	}

	@Override
	public int read() throws IOException {
		byte b[] = new byte[1];
		int readCnt = read(b, 0, 1);
		// Masking to 0..255 keeps a 0xFF byte from being mistaken for -1.
		return readCnt < 0 ? readCnt : (b[0] & 0xFF);
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Answers -1 without touching the reader once everything has been drained.
		if ((getBytesAvailable() == 0) && eofReached)
			return -1;
		
		// The result holds fewer than len bytes only when end of file cuts the request short.
		byte tmpBuff[] = read(len);
		if (tmpBuff == null)
			return -1;
		
		for (int idx = 0; idx < tmpBuff.length; idx++)
			b[off + idx] = tmpBuff[idx];
		
		return tmpBuff.length;
	}

	@Override
	public long skip(long n) throws IOException {
		if ((getBytesAvailable() == 0) && eofReached)
			return 0;
		
		long bytesSkipped = 0;
		// Skipped bytes are taken off the queue and dropped. At end of file the loop stops with
		// whatever was available.
		while (bytesSkipped < n) {
			int byteCntAvailable = ensureBytesAvailable(n > Integer.MAX_VALUE ? 
					Integer.MAX_VALUE : (int )n);
			if (byteCntAvailable <= 0)
				break;

			byte b[] = new byte[byteCntAvailable];
			segmentQueue.get(b);
			bytesSkipped += byteCntAvailable;
		}
		
		return bytesSkipped;
	}

	@Override
	public int available() throws IOException {
		return getBytesAvailable();
	}

	@Override
	public boolean markSupported() {
		// mark does nothing and reset always throws.
		return false;
	}
	
	@Override
	public synchronized void mark(int readlimit) {
	}
	
	@Override
	public synchronized void reset() throws IOException {
		throw new IOException("Not supported");
	}
	
}
