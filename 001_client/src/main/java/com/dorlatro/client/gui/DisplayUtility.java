/*
 * Static helpers that turn raw values into display strings: timestamps into formatted date and
 * time text, millisecond durations into hh:mm:ss text, numeric codes into language-bundle labels,
 * and byte counts into sized units. The date and time methods share five SimpleDateFormat
 * instances; each long overload wraps its argument in a Date and calls the Date overload. Model
 * labels are looked up once, when the class loads, while direction and flag labels are fetched on
 * each call.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.i18n.LanguageBundle;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DisplayUtility
{
	/**
	 * These formatters are created once and shared by every call; getDateFromDisplay parses with
	 * the same pattern that getDisplayDateTime writes.
	 */
	private static final SimpleDateFormat sdfDisplayDateTime = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	private static final SimpleDateFormat sdfDisplayDateTimeMs = new SimpleDateFormat("dd MMM yyyy HH:mm:ss.SSS");
	
	private static final SimpleDateFormat sdfDisplayDate = new SimpleDateFormat("dd MMM yyyy");
	private static final SimpleDateFormat sdfDisplayTime = new SimpleDateFormat("HH:mm:ss");
	private static final SimpleDateFormat sdfDisplayTimeMs = new SimpleDateFormat("HH:mm:ss.SSS");

	// Retrieve the equivalent values from the language bundle
	private static final String[] trvrModels = new String[11];
	
	/**
	 * Model labels are read once, when the class loads; the array index is the numeric model code
	 * accepted by getDisplayModel.
	 */
	static
	{
		trvrModels[0] = LanguageBundle.getInstance().getText("form.value.classic.desktop");
		trvrModels[1] = LanguageBundle.getInstance().getText("form.value.classic.rack");
		trvrModels[2] = LanguageBundle.getInstance().getText("form.value.max.desktop");
		trvrModels[3] = LanguageBundle.getInstance().getText("form.value.max.rack");
		trvrModels[4] = LanguageBundle.getInstance().getText("form.value.max.server");
		trvrModels[5] = LanguageBundle.getInstance().getText("form.value.linx.essence");
		trvrModels[6] = LanguageBundle.getInstance().getText("form.value.linx.evolution");
		trvrModels[7] = LanguageBundle.getInstance().getText("form.value.linx.altus");
		trvrModels[8] = LanguageBundle.getInstance().getText("form.value.linx.omnia");
		trvrModels[9] = LanguageBundle.getInstance().getText("form.value.linx.neos");
		trvrModels[10] = LanguageBundle.getInstance().getText("form.value.linx.virtualis");
	}
	
	public static String getDisplayDateTime(Date d)
	{
		return sdfDisplayDateTime.format(d);
	}
	
	public static String getDisplayDateTime(long time)
	{
		Date d = new Date(time);
		return getDisplayDateTime(d);
	}
	
	public static Date getDateFromDisplay(String displayDateTime)
	{
		// The current time is the fallback, so text that fails to parse yields now rather than
		// null or an exception.
		Date d = new Date();
		try
		{
			d = sdfDisplayDateTime.parse(displayDateTime);
		}
		catch (ParseException e)
		{
			// Ignore exception
		}
		
		return d;
	}
	
	public static String getDisplayDateTimeMs(Date d)
	{
		return sdfDisplayDateTimeMs.format(d);
	}

	public static String getDisplayDateTimeMs(long time)
	{
		Date d = new Date(time);
		return getDisplayDateTimeMs(d);
	}

	public static String getDisplayDate(Date d)
	{
		return sdfDisplayDate.format(d);
	}
	
	public static String getDisplayDate(long time)
	{
		Date d = new Date(time);
		return getDisplayDate(d);
	}
	
	public static String getDisplayTime(Date d)
	{
		return sdfDisplayTime.format(d);
	}
	
	public static String getDisplayTime(long time)
	{
		Date d = new Date(time);
		return getDisplayTime(d);
	}
	
	public static String getDisplayTimeMs(Date d)
	{
		return sdfDisplayTimeMs.format(d);
	}
	
	public static String getDisplayTimeMs(long time)
	{
		Date d = new Date(time);
		return getDisplayTimeMs(d);
	}
	
	/**
	 * Zero or negative durations give "00:00:00.000". Hours are not capped at 24 and may print
	 * with more than two digits.
	 */
	public static String getDisplayDurationMs(long duration)
	{
		if (duration <= 0)
			return "00:00:00.000";
		
		// Peels units from smallest to largest; e.g. 3723045 ms gives ms=45, then 3723 s leaves
		// ss=3, then 62 min leaves mm=2, and hh=1, printed as "01:02:03.045".
		long ms = duration % 1000;
		duration = (duration - ms) / 1000;
		
		long ss = duration % 60;
		duration = (duration - ss) / 60;
		
		long mm = duration % 60;
		duration = (duration - mm) / 60;

		long hh = duration;

		StringBuffer sb = new StringBuffer();
		// Each field is zero-padded to two digits, with an explicit "00" for zero.
		if (hh == 0)
			sb.append("00");
		else
		{
			if (hh < 10)
				sb.append("0");
			
			sb.append(hh);
		}

		sb.append(":");

		if (mm == 0)
			sb.append("00");
		else
		{
			if (mm < 10)
				sb.append("0");
			
			sb.append(mm);
		}
		sb.append(":");

		if (ss == 0)
			sb.append("00");
		else
		{
			if (ss < 10)
				sb.append("0");
			
			sb.append(ss);
		}
		sb.append(".");
		
		// Milliseconds are padded to three digits, e.g. 5 prints as "005" and 45 as "045".
		if (ms == 0)
			sb.append("000");
		else
		{
			if (ms < 10)
				sb.append("00");
			else if (ms < 100)
				sb.append("0");
			
			sb.append(ms);
		}

		return sb.toString();
	}
	
	/**
	 * Same breakdown as getDisplayDurationMs, but the millisecond remainder is dropped rather than
	 * rounded, so 1999 ms prints "00:00:01".
	 */
	public static String getDisplayDuration(long duration)
	{
		if (duration <= 0)
			return "00:00:00";
		
		long ms = duration % 1000;
		duration = (duration - ms) / 1000;
		
		long ss = duration % 60;
		duration = (duration - ss) / 60;
		
		long mm = duration % 60;
		duration = (duration - mm) / 60;

		long hh = duration;

		StringBuffer sb = new StringBuffer();
		if (hh == 0)
			sb.append("00");
		else
		{
			if (hh < 10)
				sb.append("0");
			
			sb.append(hh);
		}

		sb.append(":");

		if (mm == 0)
			sb.append("00");
		else
		{
			if (mm < 10)
				sb.append("0");
			
			sb.append(mm);
		}
		sb.append(":");

		if (ss == 0)
			sb.append("00");
		else
		{
			if (ss < 10)
				sb.append("0");
			
			sb.append(ss);
		}

		return sb.toString();
	}
	
	public static String getDisplayModel(int model)
	{
		// Codes outside 0 to 10 give an empty string instead of an index error.
		if (model >= 0 && model < trvrModels.length)
		{
			return trvrModels[model];
		}

		return "";
	}
	
	/**
	 * Codes 0 to 3 map to incoming, outgoing, internal and unknown; any other code gives an empty
	 * string.
	 */
	public static String getDisplayDirection(int d)
	{
		if (d == 0)
			return LanguageBundle.getInstance().getText("form.value.incoming");
		else if (d == 1)
			return LanguageBundle.getInstance().getText("form.value.outgoing");
		else if (d == 2)
			return LanguageBundle.getInstance().getText("form.value.internal");
		if (d == 3)
			return LanguageBundle.getInstance().getText("form.value.unknown");
		else 
			return "";
	}
	
	/**
	 * Appends the label of each set flag in this fixed order, with no separator between labels; a
	 * record with no flags set gives "".
	 */
	public static String getDisplayFlags(RecordingDTO dto)
	{
		StringBuffer sb = new StringBuffer();
		
		if (dto.monitored)
			sb.append(LanguageBundle.getInstance().getText("form.value.monitored"));
		if (dto.tagged)
			sb.append(LanguageBundle.getInstance().getText("form.value.tagged"));
		if (dto.emergency)
			sb.append(LanguageBundle.getInstance().getText("form.value.emergency"));
		if (dto.broadcast)
			sb.append(LanguageBundle.getInstance().getText("form.value.broadcast"));
		if (dto.multicast)
			sb.append(LanguageBundle.getInstance().getText("form.value.multicast"));
		if (dto.locked)
			sb.append(LanguageBundle.getInstance().getText("form.value.locked"));
		if (dto.archived)
			sb.append(LanguageBundle.getInstance().getText("form.value.archived"));
		if (dto.timedout)
			sb.append(LanguageBundle.getInstance().getText("form.value.timedout"));
		if (dto.continued)
			sb.append(LanguageBundle.getInstance().getText("form.value.continued"));
		if (dto.damaged)
			sb.append(LanguageBundle.getInstance().getText("form.value.damaged"));
		
		return sb.toString();
	}
	
	public static String getSingleLineNote(String note)
	{
		if (note == null)
			return "";
		
		// Replaces each newline character with a space so a note fits on one table line; a null
		// note gives "".
		return note.replaceAll("\\n", " ");
	}
	
	/**
	 * Sizes use powers of 1024. Zero or negative sizes print "0.0B".
	 */
	public static String getDisplayFileSize(long fileSize)
	{
		if (fileSize <= 0)
			return "0.0B";

		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB", "PB", "EB" };
		// The unit index is floor(log base 1024 of fileSize); e.g. 1536 gives
		// log10(1536)/log10(1024) ≈ 1.06, so index 1 (KB).
		int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024));

		// Scales to the chosen unit and keeps at most one decimal: 1536 / 1024 = 1.5, printed as
		// "1.5KB".
		return new DecimalFormat("#,##0.#").format(
				fileSize / Math.pow(1024, digitGroups))
            + units[digitGroups];
	}
}
