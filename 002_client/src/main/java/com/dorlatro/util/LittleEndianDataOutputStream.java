/*
 * Writes bytes, shorts and ints low byte first to the wrapped stream.
 */
package com.dorlatro.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes little-endian integers to a stream.
 */
public class LittleEndianDataOutputStream extends FilterOutputStream
{
	public LittleEndianDataOutputStream(OutputStream out)
	{
		super(out);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		// Passes the whole array on in one call, where FilterOutputStream would write it byte by
		// byte.
		out.write(b, off, len);
	}

	public void writeByte(int v) throws IOException
	{
		out.write(v & 0xFF);
	}

	public void writeShort(int v) throws IOException
	{
		out.write(v & 0xFF);
		out.write((v >>> 8) & 0xFF);
	}

	public void writeInt(int v) throws IOException
	{
		writeShort(v);
		// The unsigned shift puts the upper 16 bits into the second short.
		writeShort(v >>> 16);
	}
}
