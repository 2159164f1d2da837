package com.dorlatro.file.trc;

/**
 * The header block of a TRC file as read: its format version (2 or 3) and its fields.
 */
public class TrcFileHeader
{
	private final int version;

	private final TrcHeaderInfo headerInfo;

	public TrcFileHeader(int version, TrcHeaderInfo headerInfo)
	{
		// The header info is stored as given, not copied, so later changes to that object show
		// through here.
		this.version = version;
		this.headerInfo = headerInfo;
	}

	/**
	 * @return 2 (raw audio) or 3 (audio in pages of packets).
	 */
	public int getVersion()
	{
		return version;
	}

	public TrcHeaderInfo getHeaderInfo()
	{
		return headerInfo;
	}
}
