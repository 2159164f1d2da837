package com.dorlatro.client.media.medpro;

/**
 * The audio file types the media code knows, by their extensions.
 */
public enum MediaFileType
{
	/**
	 * One value per known extension; a file with any other extension has no type here.
	 */
	ALAW, ULAW, PCM, WAV, AIFC, AU, MP3, SPX, TRC, TRCX, SKYREC
}
