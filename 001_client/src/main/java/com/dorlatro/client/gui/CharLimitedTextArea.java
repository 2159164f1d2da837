package com.dorlatro.client.gui;

import java.awt.Toolkit;

import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text area that holds at most a given number of characters. Text past the limit (typed,
 * pasted or set) is refused; of a longer insert only what fits is kept.
 */
public class CharLimitedTextArea extends JTextArea {

	private static final long serialVersionUID = 2939186357196519313L;

	private int maxChars;

	private class LimitFilter extends DocumentFilter {

		@Override
		public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
			replace(fb, offset, 0, text, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			if (text == null) {
				text = "";
			}
			int room = maxChars - (fb.getDocument().getLength() - length);
			if (text.length() > room) {
				Toolkit.getDefaultToolkit().beep();
				text = text.substring(0, Math.max(room, 0));
			}
			fb.replace(offset, length, text, attrs);
		}
	}

	public CharLimitedTextArea(int maxChars) {
		this.maxChars = maxChars;
		((AbstractDocument) getDocument()).setDocumentFilter(new LimitFilter());
	}

}
