package com.dorlatro.client.gui;

import java.awt.Toolkit;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that takes an insert only if every character of it matches a regular expression and
 * the text stays within a maximum length (0: no limit). A refused insert leaves the text as it is.
 */
public class ValidatingTextDocument extends PlainDocument {

	private static final long serialVersionUID = -1856309281307862154L;

	private int maxLength;
	private Pattern charPattern;

	public ValidatingTextDocument(int maxLength, String charRegex) {
		this.maxLength = maxLength;
		this.charPattern = (charRegex == null ? null : Pattern.compile(charRegex));
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		// The whole resulting length is checked, so an insert that would overrun the limit is
		// refused entirely rather than cut to fit.
		if (maxLength > 0 && getLength() + str.length() > maxLength) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		if (charPattern != null) {
			for (int i = 0; i < str.length(); i++) {
				// Each character is matched alone, so the regex must describe a single character,
				// e.g. "[0-9]"; a pattern that needs two or more characters never matches.
				if (!charPattern.matcher(str.substring(i, i + 1)).matches()) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
		}
		super.insertString(offs, str, a);
	}

}
