/*
 * Builds the cells of a metadata CSV export, with getHeaderEntries giving localized column titles
 * and getValueEntries turning one recording into cell strings. Both arrays use the same
 * twelve-column order, so header and value line up by index, and a column added or moved in one
 * must be matched in the other.
 */
package com.dorlatro.client.metadata;

import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.gui.DisplayUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.util.Date;

public class MetaDataExportCsvUtility {
	/**
	 * Titles are looked up through the language bundle on every call, so the header follows
	 * whatever language is active when the export runs.
	 */
	public static String[] getHeaderEntries() {
		String[] headerEntries = {
				LanguageBundle.getInstance().getText("tbl.col.start.at"),
				LanguageBundle.getInstance().getText("tbl.col.duration"),
				LanguageBundle.getInstance().getText("tbl.col.from.number"),
				LanguageBundle.getInstance().getText("tbl.col.to.number"),
				LanguageBundle.getInstance().getText("tbl.col.from.extension"),
				LanguageBundle.getInstance().getText("tbl.col.to.extension"),
				LanguageBundle.getInstance().getText("tbl.col.direction"),
				LanguageBundle.getInstance().getText("tbl.col.agent"),
				LanguageBundle.getInstance().getText("tbl.col.channel"),
				LanguageBundle.getInstance().getText("tbl.col.dtmf"),
				LanguageBundle.getInstance().getText("tbl.col.note"),
				LanguageBundle.getInstance().getText("tbl.col.flags")
		};
		return headerEntries;
	}

	/**
	 * Null text fields become empty strings.
	 */
	public static String[] getValueEntries(RecordingDTO dto) {
		// startDateTime goes to new Date, so it is read as epoch milliseconds, and channelNo is a
		// primitive int that always prints as a number, e.g. 3 becomes "3". Date, duration,
		// direction and flags are formatted by DisplayUtility, so they match the on-screen text.
		String[] valueEntries = {
				DisplayUtility.getDisplayDateTime(new Date(dto.startDateTime)),
				DisplayUtility.getDisplayDuration(dto.duration),
				(dto.fromNumber == null ? "" : dto.fromNumber),
				(dto.toNumber == null ? "" : dto.toNumber),
				(dto.fromExtension == null ? "" : dto.fromExtension),
				(dto.toExtension == null ? "" : dto.toExtension),
				DisplayUtility.getDisplayDirection(dto.direction),
				(dto.agentName == null ? "" : dto.agentName),
				Integer.toString(dto.channelNo),
				(dto.dtmfDigits == null ? "" : dto.dtmfDigits),
				(dto.notes == null ? "" : dto.notes),
				DisplayUtility.getDisplayFlags(dto)
		};
		return valueEntries;
	}
}
