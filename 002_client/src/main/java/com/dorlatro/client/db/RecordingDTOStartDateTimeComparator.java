package com.dorlatro.client.db;

import java.util.Comparator;

/**
 * Orders recordings by start time, earliest first; recordings starting together are ordered by
 * channel and then by file name.
 */
public class RecordingDTOStartDateTimeComparator implements Comparator<RecordingDTO>
{
	/**
	 * The fields are read directly, so a null recording throws; only the file name is
	 * null-tolerant.
	 */
	@Override
	public int compare(RecordingDTO o1, RecordingDTO o2)
	{
		// Long.compare keeps the sign right where a subtraction could overflow.
		int result = Long.compare(o1.startDateTime, o2.startDateTime);
		if (result == 0)
			result = Integer.compare(o1.channelNo, o2.channelNo);
		if (result == 0)
			result = String.valueOf(o1.fileName).compareTo(String.valueOf(o2.fileName));
		return result;
	}
}
