package com.dorlatro.client.gui;

import javax.swing.SpinnerNumberModel;

/**
 * Just like the <code>SpinnerNumberModel</code> except it will cycle
 * over to the first value in the set, when given a maximum value,
 * and vice versa.
 *
 */
public class CyclingSpinnerNumberModel extends SpinnerNumberModel
{
	private static final long serialVersionUID = -1701019197170156150L;

	public CyclingSpinnerNumberModel(int value, int minimum, int maximum, int stepSize)
	{
		super(value, minimum, maximum, stepSize);
	}

	/**
	 * Edited this method so that once the maximum is reached, the spinner
	 * cycles over to the beginning (i.e. the minimum).
	 * 
	 */
	public Object getNextValue()
	{
		// The parent returns null once the next step would pass the maximum; this wraps to the
		// minimum instead.
		Object val = super.getNextValue();
		
		// If 'null' is returned, we are either at the end or beginning of the cycle. 
		if (val == null)
			val = getMinimum();
	
		return val;
	}

	/**
	 * Edited this method so that once the minimum is reached, the spinner
	 * cycles over to the end (i.e., the maximum).
	 * 
	 */
	public Object getPreviousValue()
	{
		// The parent returns null once the previous step would pass the minimum; this wraps to the
		// maximum instead.
		Object val = super.getPreviousValue();
		
		// If 'null' is returned, we are either at the end or beginning of the cycle. 
		if (val == null)
			val = getMaximum();

		return val;
	}
}
