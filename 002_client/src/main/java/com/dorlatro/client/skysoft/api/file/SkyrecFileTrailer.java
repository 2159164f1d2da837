package com.dorlatro.client.skysoft.api.file;

import com.dorlatro.util.LittleEndianDataOutputStream;

import java.io.IOException;

/**
 * Skyrec file trailer: the end time of the recording.
 */
public class SkyrecFileTrailer
{
	private int endTime;

	public SkyrecFileTrailer(int endTime)
	{
		this.endTime = endTime;
	}

	public void write(LittleEndianDataOutputStream dos) throws IOException
	{
		// Four bytes, low byte first; the trailer has no other field.
		dos.writeInt(endTime);
	}
}
