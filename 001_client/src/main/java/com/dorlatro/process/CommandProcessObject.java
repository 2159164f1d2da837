package com.dorlatro.process;

/**
 * The outcome of a command, with what it wrote to its error stream.
 */
public class CommandProcessObject extends ProcessObject
{
	/**
	 * Empty rather than null until parseErrorStream sets it.
	 */
	private String errorText = "";

	public String getErrorText()
	{
		return errorText;
	}

	public void setErrorText(String errorText)
	{
		this.errorText = errorText;
	}
}
