package com.dorlatro.medpro;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.sound.sampled.AudioFormat;

/**
 * A first in, first out queue of audio bytes that never blocks. With a duration set it keeps only
 * the newest audio of that duration.
 */
public class AudioSegmentQueue
{
	private final AudioFormat audioFormat;

	private final Deque<byte[]> segments = new ArrayDeque<byte[]>();

	/** Bytes of the first segment already taken. */
	private int headOffset;

	/**
	 * Total of queued bytes minus headOffset.
	 */
	private int available;

	/** Bytes kept at most, -1 for no limit. */
	private long maxBytes = -1;

	public AudioSegmentQueue(AudioFormat audioFormat)
	{
		this.audioFormat = audioFormat;
	}

	/**
	 * Appends a copy of the given bytes, then drops the oldest bytes beyond the duration.
	 */
	public synchronized void add(byte[] data)
	{
		// Empty data adds nothing.
		if (data.length == 0)
			return;
		// Copied, so the caller may reuse its array.
		segments.addLast(data.clone());
		available += data.length;
		trim();
	}

	/**
	 * Moves as many bytes as are there, at most b.length, into b.
	 * 
	 * @return the number of bytes copied, 0 if the queue is empty
	 */
	public synchronized int get(byte[] b)
	{
		int copied = 0;
		while (copied < b.length && !segments.isEmpty())
		{
			byte[] head = segments.peekFirst();
			// Takes at most the rest of the head segment per step.
			int n = Math.min(b.length - copied, head.length - headOffset);
			System.arraycopy(head, headOffset, b, copied, n);
			copied += n;
			drop(n);
		}
		return copied;
	}

	public synchronized int available()
	{
		return available;
	}

	/**
	 * Keeps only the newest ms of audio from now on; 0 or less keeps everything.
	 */
	public synchronized void setDuration(long ms)
	{
		// The limit follows the format: 8 kHz 16-bit mono for 1000 ms keeps 16000 bytes.
		maxBytes = ms > 0 ? AudioFormatUtility.getBytesInDuration(audioFormat, ms) : -1;
		trim();
	}

	public synchronized void clear()
	{
		segments.clear();
		headOffset = 0;
		available = 0;
	}

	private void trim()
	{
		if (maxBytes >= 0)
		{
			while (available > maxBytes)
				drop((int) Math.min(available - maxBytes, segments.peekFirst().length - headOffset));
		}
	}

	/** Drops n bytes, at most the rest of the first segment. */
	private void drop(int n)
	{
		headOffset += n;
		available -= n;
		// When a segment is used up, remove it and start the next one at offset 0.
		if (headOffset == segments.peekFirst().length)
		{
			segments.removeFirst();
			headOffset = 0;
		}
	}
}
