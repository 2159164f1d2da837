/*
 * Checks that RecordingDTO equality tells apart two segments with the same db by their fileName:
 * List.remove drops the first element equal to its argument, so if equals compared db alone it
 * would remove first instead of second.
 */
package com.dorlatro.client.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class RecordingDTOTest
{
	/** Segments of one event share DB and key; removing one must leave the other. */
	@Test
	void removingOneSegmentKeepsTheOther()
	{
		RecordingDTO first = new RecordingDTO();
		first.db = "/events/e1";
		first.fileName = "/events/e1/1.trc";
		RecordingDTO second = new RecordingDTO();
		second.db = "/events/e1";
		second.fileName = "/events/e1/2.trc";
		List<RecordingDTO> segments = new ArrayList<RecordingDTO>(Arrays.asList(first, second));
		RecordingDTO copy = new RecordingDTO();
		copy.db = "/events/e1";
		copy.fileName = "/events/e1/2.trc";

		segments.remove(copy);
		assertEquals(Arrays.asList(first), segments);
	}
}
