/*
 * Renders one recording's metadata as a single PDFBox-layout Paragraph of twelve label and value
 * lines. The lines use the same label keys and order as the CSV header. Each label is written in
 * boldFont followed by ": ", and its value in textFont followed by "\n". The caller supplies the
 * fonts and size, and IOException from addText is passed on to it.
 */
package com.dorlatro.client.metadata;

import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.gui.DisplayUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.io.IOException;
import java.util.Date;

import org.apache.pdfbox.pdmodel.font.PDType1Font;

import rst.pdfbox.layout.elements.Paragraph;

public class MetaDataExportPdfUtility {

	/**
	 * Only builds and returns the paragraph; placing it on a page is left to the caller.
	 */
	public static Paragraph getParagraph(PDType1Font textFont, PDType1Font boldFont, float fontSize, RecordingDTO dto) throws IOException {
		Paragraph p = new Paragraph();
		// Each field takes two addText calls, so the bold label and its plain value share one
		// line, e.g. "Duration: " in bold followed by the formatted duration.
		p.addText(LanguageBundle.getInstance().getText("tbl.col.start.at") + ": ", fontSize, boldFont);
		// startDateTime is read as epoch milliseconds, as in the CSV export.
		p.addText(DisplayUtility.getDisplayDateTime(new Date(dto.startDateTime)) + "\n", fontSize, textFont);
		p.addText(LanguageBundle.getInstance().getText("tbl.col.duration") + ": ", fontSize, boldFont);
		p.addText(DisplayUtility.getDisplayDuration(dto.duration) + "\n", fontSize, textFont);
		p.addText(LanguageBundle.getInstance().getText("tbl.col.from.number") + ": ", fontSize, boldFont);
		// The null check matters because string concatenation would otherwise print "null", so an
		// absent number shows the label with nothing after it.
		p.addText((dto.fromNumber == null ? "" : dto.fromNumber) + "\n", fontSize, textFont);
		p.addText(LanguageBundle.getInstance().getText("tbl.col.to.number") + ": ", fontSize, boldFont);
		p.addText((dto.toNumber == null ? "" : dto.toNumber) + "\n", fontSize, textFont);
		p.addText(LanguageBundle.getInstance().getText("tbl.col.from.extension") + ": ", fontSize, boldFont);
		p.addText((dto.fromExtension == null ? "" : dto.fromExtension) + "\n", fontSize, textFont);
		p.addText(LanguageBundle.getInstance().getText("tbl.col.to.extension") + ": ", fontSize, boldFont);
		p.addText((dto.toExtension == null ? "" : dto.toExtension) + "\n", fontSize, textFont);
		p.addText(LanguageBundle.getInstance().getText("tbl.col.direction") + ": ", fontSize, boldFont);
		p.addText(DisplayUtility.getDisplayDirection(dto.direction) + "\n", fontSize, textFont);
		p.addText(LanguageBundle.getInstance().getText("tbl.col.agent") + ": ", fontSize, boldFont);
		p.addText((dto.agentName == null ? "" : dto.agentName) + "\n", fontSize, textFont);
		p.addText(LanguageBundle.getInstance().getText("tbl.col.channel") + ": ", fontSize, boldFont);
		// The int is turned into decimal text by concatenation, e.g. channel 7 gives "7\n".
		p.addText(dto.channelNo + "\n", fontSize, textFont);
		p.addText(LanguageBundle.getInstance().getText("tbl.col.dtmf") + ": ", fontSize, boldFont);
		p.addText((dto.dtmfDigits == null ? "" : dto.dtmfDigits) + "\n", fontSize, textFont);
		p.addText(LanguageBundle.getInstance().getText("tbl.col.note") + ": ", fontSize, boldFont);
		p.addText((dto.notes == null ? "" : dto.notes) + "\n", fontSize, textFont);
		p.addText(LanguageBundle.getInstance().getText("tbl.col.flags") + ": ", fontSize, boldFont);
		// Flags come last and also end in a newline, so the paragraph ends with a line break.
		p.addText(DisplayUtility.getDisplayFlags(dto) + "\n", fontSize, textFont);
		return p;
	}
}
