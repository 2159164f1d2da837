package com.dorlatro.client.exception;

import com.dorlatro.i18n.I18NException;

/**
 * Internationalised service exception.
 */
public class ServiceException extends I18NException {

	/**
	 * Fixed so that serialized instances stay compatible while the class shape stays the same.
	 */
	private static final long serialVersionUID = -5894785942017589429L;

	/**
	 * @see com.dorlatro.i18n.I18NException#I18NException(String messageKey, String messageArgs[])
	 */
	public ServiceException(String messageKey, String messageArgs[]) {
		super(messageKey, messageArgs);
	}

	/**
	 * @see com.dorlatro.i18n.I18NException#I18NException(String messageKey)
	 */
	public ServiceException(String messageKey) {
		super(messageKey);
	}

	/**
	 * @see com.dorlatro.i18n.I18NException#I18NException(String messageKey, String messageArgs[], Throwable
	 *      cause)
	 */
	public ServiceException(String messageKey, String messageArgs[], Throwable cause) {
		super(messageKey, messageArgs, cause);
	}

	/**
	 * @see com.dorlatro.i18n.I18NException#I18NException(String messageKey, Throwable cause)
	 */
	public ServiceException(String messageKey, Throwable cause) {
		super(messageKey, cause);
	}

}
