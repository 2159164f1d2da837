package com.dorlatro.file;

/**
 * Receives the progress and the errors of a TrcFileIntegrityVerifier. The first argument is
 * always a language bundle key; msgInfo fills its {0}.
 */
public interface TrcFileIntegrityVerifierListener
{
	void handleIntegrityProgress(String msgKey);

	void handleIntegrityError(String msgKey);

	/**
	 * Used when msgInfo fills {0}; the one-argument form is used when there is nothing to fill.
	 */
	void handleIntegrityError(String msgKey, String msgInfo);

	/**
	 * @param text plain text (not a key) telling where in the file an error is.
	 */
	void handleIntegrityDump(String text);
}
