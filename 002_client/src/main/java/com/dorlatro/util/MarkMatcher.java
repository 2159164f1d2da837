/*
 * Keeps the last mark.length bytes added in a ring buffer and compares them, oldest first, with
 * the mark.
 */
package com.dorlatro.util;

/**
 * Tells whether the last bytes added equal a mark.
 */
public class MarkMatcher
{
	private final byte[] mark;
	private final byte[] window;
	private int addCnt;

	public MarkMatcher(byte[] mark)
	{
		this.mark = mark;
		this.window = new byte[mark.length];
	}

	public void reset()
	{
		addCnt = 0;
	}

	public void add(byte b)
	{
		window[addCnt % window.length] = b;
		addCnt++;
	}

	public boolean isMatching()
	{
		if (addCnt < mark.length)
			return false;
		// The oldest byte sits at addCnt mod length: with a 3-byte mark after 4 adds, slots 1, 2,
		// 0 are read.
		for (int i = 0; i < mark.length; i++)
			if (window[(addCnt + i) % window.length] != mark[i])
				return false;
		return true;
	}

	public int getAddCnt()
	{
		return addCnt;
	}
}
