package com.dorlatro.client.media.medpro;

/**
 * The audio encodings the media code reads and writes; _DUPLEX = two channels.
 */
public enum MediaEncodingType
{
	/**
	 * The _DUPLEX values are the two-channel forms of the encoding before them.
	 */
	PCM, PCM_DUPLEX, G711ALAW, G711ALAW_DUPLEX, G711ULAW, G711ULAW_DUPLEX, MPEG1L3, MPEG1L3_DUPLEX,
	/**
	 * TRCSPX and HQVQ have no _DUPLEX value, so they are one-channel only here.
	 */
	SPEEX, SPEEX_DUPLEX, TRCSPX, HQVQ, AMBE_34, AMBE_34_DUPLEX
}
