package com.dorlatro.client.exception;

import com.dorlatro.i18n.I18NException;

/**
 * Internationalised validation exception.
 */
public class ValidationException extends I18NException {

	/**
	 * Fixed so that serialized instances stay compatible while the class shape stays the same.
	 */
	private static final long serialVersionUID = -5838281057238449064L;

	/**
	 * @see com.dorlatro.i18n.I18NException#I18NException(String messageKey, String messageArgs[])
	 */
	public ValidationException(String messageKey, String messageArgs[]) {
		super(messageKey, messageArgs);
	}

	/**
	 * @see com.dorlatro.i18n.I18NException#I18NException(String messageKey)
	 */
	public ValidationException(String messageKey) {
		super(messageKey);
	}

	/**
	 * @see com.dorlatro.i18n.I18NException#I18NException(String messageKey, String messageArgs[], Throwable
	 *      cause)
	 */
	public ValidationException(String messageKey, String messageArgs[], Throwable cause) {
		super(messageKey, messageArgs, cause);
	}

	/**
	 * @see com.dorlatro.i18n.I18NException#I18NException(String messageKey, Throwable cause)
	 */
	public ValidationException(String messageKey, Throwable cause) {
		super(messageKey, cause);
	}

}
