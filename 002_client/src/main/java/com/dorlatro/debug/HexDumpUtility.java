/*
 * Renders bytes from a start offset as hex dump lines of sixteen bytes, with offsets counted from
 * that start.
 */
package com.dorlatro.debug;

/**
 * Formats bytes as lines of offset, hex and ASCII.
 */
public class HexDumpUtility
{
	private static final int BYTES_PER_LINE = 16;

	public static String format(byte[] data, int offset)
	{
		StringBuilder sb = new StringBuilder();
		for (int line = offset; line < data.length; line += BYTES_PER_LINE)
		{
			StringBuilder ascii = new StringBuilder();
			sb.append(String.format("%08X  ", line - offset));
			for (int i = line; i < line + BYTES_PER_LINE; i++)
			{
				// Past the array's end, three spaces pad the hex column so the last line's
				// character column stays aligned.
				if (i < data.length)
				{
					sb.append(String.format("%02X ", data[i]));
					ascii.append(data[i] >= 0x20 && data[i] < 0x7F ? (char) data[i] : '.');
				}
				else
					sb.append("   ");
			}
			sb.append(' ').append(ascii).append(System.lineSeparator());
		}
		return sb.toString();
	}
}
