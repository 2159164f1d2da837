package com.dorlatro.client.media.codec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tritonus.lowlevel.lame.Lame;

/**
 * Utility class to init/fini the audio codecs, allowing
 * other classes to check whether the given encoding is
 * supported. 
 */
public class ClientCodecUtility {
	
	private static Logger logger = LoggerFactory.getLogger(ClientCodecUtility.class);
	
	private static boolean mp3Ready = false;

    /** Initializes the audio codecs. */
	public static void initCodecs() {
        // Availability is checked once here; until initCodecs runs, isMp3Ready reports false.
        mp3Ready = Lame.isLibAvailable();
        if (mp3Ready) {
        	logger.info("MP3 decoder available");
        }
        else {
            // The link error is logged to explain why the native library failed to load.
            logger.error("MP3 decoder not available: " + Lame.getLinkError());
        }
	}
    
	/** Returns true if the MP3 codec library is available. */
	public static boolean isMp3Ready() {
		return mp3Ready;
	}
	
    /** Marks the codecs as no longer available. */
	public static void finiCodecs() {
		// Only clears the flag; nothing in the library is unloaded.
		mp3Ready = false;
	}
}
