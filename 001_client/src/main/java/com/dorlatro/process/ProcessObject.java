package com.dorlatro.process;

/**
 * The outcome of running an external process: whether it ran and the exit value it gave.
 * Subclasses add what their parser reads from the process output.
 */
public class ProcessObject
{
	/** The run status of a process that could not be started or did not finish. */
	public static final int NOT_RUN = -1;

	/**
	 * Both fields start at -1, so an object no run has touched reads as not run.
	 */
	private int runStatus = NOT_RUN;
	/**
	 * Set only when the process exits. After NOT_RUN it stays -1.
	 */
	private int actualExitValue = -1;

	/**
	 * -1 when the process did not run; 0 when it ended with the expected exit value, 1 otherwise.
	 */
	public int getRunStatus()
	{
		return runStatus;
	}

	public void setRunStatus(int runStatus)
	{
		this.runStatus = runStatus;
	}

	public int getActualExitValue()
	{
		return actualExitValue;
	}

	public void setActualExitValue(int actualExitValue)
	{
		this.actualExitValue = actualExitValue;
	}
}
