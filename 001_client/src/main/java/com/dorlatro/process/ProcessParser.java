package com.dorlatro.process;

/**
 * Turns the collected output of a process into a process object.
 */
public interface ProcessParser
{
	/**
	 * Called first, with everything the process wrote to its standard output.
	 */
	public ProcessObject parseInputStream(StringBuffer out);

	/**
	 * Called second, with everything written to the error stream and the object returned by
	 * parseInputStream.
	 */
	public ProcessObject parseErrorStream(StringBuffer err, ProcessObject po);
}
