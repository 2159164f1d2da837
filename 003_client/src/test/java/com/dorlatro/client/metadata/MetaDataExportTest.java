/*
 * Checks that one recording's metadata exports consistently as CSV, XML and PDF paragraph text.
 * Each test builds a fresh record from recording(), and text() looks up labels in the active
 * language bundle, so expectations follow that bundle rather than fixed strings.
 */
package com.dorlatro.client.metadata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.gui.DisplayUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.util.Date;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;

import rst.pdfbox.layout.elements.Paragraph;

class MetaDataExportTest
{
	/** A 25 h 1 min 2.5 s outgoing call with no notes. */
	private static RecordingDTO recording()
	{
		RecordingDTO dto = new RecordingDTO();
		dto.startDateTime = 1700000000123L;
		// 90062500 ms is 25 × 3600000 + 60000 + 2500, so the duration is longer than a day and
		// checks that hours are not wrapped at 24.
		dto.duration = 90062500L;
		dto.fromNumber = "5551234";
		dto.toExtension = "201";
		// Direction 1 is expected to export as the localized outgoing value.
		dto.direction = 1;
		dto.channelNo = 3;
		dto.tagged = true;
		return dto;
	}

	private static String text(String key)
	{
		return LanguageBundle.getInstance().getText(key);
	}

	@Test
	void csvHeaderAndValuesOfARecording()
	{
		RecordingDTO dto = recording();
		String[] header = MetaDataExportCsvUtility.getHeaderEntries();
		String[] values = MetaDataExportCsvUtility.getValueEntries(dto);
		// There are twelve columns. Unset fields export as empty strings, and the CSV duration
		// drops the 2.5 s fraction, giving 25:01:02.
		assertEquals(12, header.length);
		assertEquals(text("tbl.col.start.at"), header[0]);
		assertEquals(text("tbl.col.flags"), header[11]);
		assertArrayEquals(new String[] { DisplayUtility.getDisplayDateTime(new Date(dto.startDateTime)), "25:01:02", "5551234", "", "", "201",
			text("form.value.outgoing"), "", "3", "", "", text("form.value.tagged") }, values);
	}

	@Test
	void xmlOfARecordingAsFragmentAndAsDocument() throws Exception
	{
		String fragment = MetaDataExportXmlUtility.toXml(recording());
		assertTrue(fragment.startsWith("<recording>"), fragment);
		// XML keeps the milliseconds: the start time is in UTC ISO form, the duration is
		// 25:01:02.500, and notes appear as an empty element.
		assertTrue(fragment.matches("(?s).*<startAt>2023-11-14T22:13:20.123Z</startAt>\\s*<duration>25:01:02.500</duration>\\s*"
			+ "<fromNumber>5551234</fromNumber>.*<direction>outgoing</direction>.*<channel>3</channel>.*<notes></notes>.*"), fragment);
		// With a file path, the output becomes a full document with an XML declaration and a file
		// element after flags.
		String document = MetaDataExportXmlUtility.toXml(recording(), "r1/2023/call.trc");
		assertTrue(document.startsWith("<?xml"), document);
		assertTrue(document.matches("(?s).*<flags>.*</flags>\\s*<file>r1/2023/call.trc</file>\\s*</recording>\\s*"), document);
	}

	@Test
	void pdfParagraphOfLabelledLines() throws Exception
	{
		Paragraph p = MetaDataExportPdfUtility.getParagraph(PDType1Font.HELVETICA, PDType1Font.HELVETICA_BOLD, 9f, recording());
		// Runs come in label and value pairs, so twelve fields give 24. Labels are bold and end
		// with ": ", values end with a newline, so an empty value is just "\n".
		assertEquals(24, p.getTextRuns().size());
		Paragraph.TextRun label = p.getTextRuns().get(2);
		Paragraph.TextRun value = p.getTextRuns().get(3);
		assertEquals(text("tbl.col.duration") + ": ", label.text);
		assertEquals(PDType1Font.HELVETICA_BOLD, label.font);
		assertEquals("25:01:02\n", value.text);
		assertEquals(PDType1Font.HELVETICA, value.font);
		assertEquals(9f, value.fontSize);
		assertEquals("\n", p.getTextRuns().get(21).text);
	}
}
