/*
 * A panel combining a date chooser with a TimeSelectorPanel, exchanging one millisecond time value
 * with callers. setTime splits a timestamp into a midnight-aligned date for the chooser and a
 * milliseconds-since-midnight offset for the time panel. getTime rebuilds the value by adding that
 * offset back to the chosen date's midnight.
 */
package com.dorlatro.client.gui;

import com.toedter.calendar.JDateChooser;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DateTimeSelectorPanel extends JPanel
{
	private static final long serialVersionUID = -333911930022149546L;

	// Calendar component for selecting a date
	private JDateChooser dcDateSelector;
	
	// Time selector component
	private TimeSelectorPanel pnlTimeSelector;
	
	// Clears the time fields of a calendar
	private Calendar clearTime(Calendar c)
	{
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		// Zeroing HOUR (12-hour clock) and AM_PM together sets the time to 00:00, i.e. midnight.
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.AM_PM, 0);
		
		return c;
	}
	
	private void initComponents()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar = clearTime(calendar);
		
		dcDateSelector = new JDateChooser(calendar.getTime(), "dd MMM yyyy");
		
		pnlTimeSelector = new TimeSelectorPanel();
		
		setLayout(new MigLayout("", "0[fill]0", "0[][]0"));
		add(dcDateSelector, "wrap");
		add(pnlTimeSelector);
	}
	
	public DateTimeSelectorPanel()
	{
		initComponents();
	}
	
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		dcDateSelector.setEnabled(enabled);
		pnlTimeSelector.setEnabled(enabled);
	}
	
	public long getTime()
	{
		Calendar datePart = dcDateSelector.getCalendar();
		
		// No date chosen in the chooser gives 0 rather than a time on an unset date.
		if (datePart == null)
			return 0;

		datePart = clearTime(datePart);
		long timePart = pnlTimeSelector.getTime();
		
		// Example: the selected date's midnight plus 52215000 ms from the time panel yields
		// 14:30:15 on that date.
		return datePart.getTimeInMillis() + timePart;
	}
	
	public void setTime(long time)
	{
		setTime(time, TimeZone.getDefault());
	}
	
	public void setTime(long time, TimeZone tz)
	{
		Calendar datePart = Calendar.getInstance();
		datePart.setTimeZone(tz);
		datePart.setTime(new Date(time));
		
		// Milliseconds since midnight in tz, without the millisecond field; e.g. 14:30:15 gives
		// (14*3600 + 30*60 + 15)*1000 = 52215000.
		long timePart = (datePart.get(Calendar.HOUR_OF_DAY) * 60 * 60 
				         + datePart.get(Calendar.MINUTE) * 60
				         + datePart.get(Calendar.SECOND)) * 1000;

		// The time part is taken before clearTime, because clearTime zeroes the fields it was read
		// from.
		pnlTimeSelector.setTime(timePart);
		datePart = clearTime(datePart);
		dcDateSelector.setCalendar(datePart);
	}
	
	public boolean requestFocusInWindow()
	{
		return dcDateSelector.requestFocusInWindow();
	}
}
