/*
 * Reads bytes, shorts and ints low byte first, one byte at a time from the wrapped stream.
 */
package com.dorlatro.util;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads little-endian integers from a stream.
 */
public class LittleEndianDataInputStream extends FilterInputStream
{
	public LittleEndianDataInputStream(InputStream in)
	{
		super(in);
	}

	public byte readByte() throws IOException
	{
		int b = in.read();
		// The end of the stream throws EOFException instead of returning -1.
		if (b < 0)
			throw new EOFException();
		return (byte) b;
	}

	public short readShort() throws IOException
	{
		int lo = readByte() & 0xFF;
		int hi = readByte() & 0xFF;
		return (short) (lo | (hi << 8));
	}

	public int readInt() throws IOException
	{
		// Masking keeps the low half from sign-extending into the high half.
		int lo = readShort() & 0xFFFF;
		int hi = readShort() & 0xFFFF;
		return lo | (hi << 16);
	}
}
