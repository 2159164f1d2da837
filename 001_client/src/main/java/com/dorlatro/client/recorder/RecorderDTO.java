package com.dorlatro.client.recorder;

/**
 * A recorder as the settings dialogs name it.
 */
public class RecorderDTO
{
	/**
	 * Public field, read and written directly; null until set.
	 */
	public String description;
}
