/*
 * Checks that ValidatingTextDocument, built with 3 and \d, drops any whole insert that has a
 * non-digit or would exceed 3 characters.
 */
package com.dorlatro.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ValidatingTextDocumentTest
{
	@Test
	void refusesBadCharactersAndOverlongText() throws Exception
	{
		ValidatingTextDocument doc = new ValidatingTextDocument(3, "\\d");
		doc.insertString(0, "12", null);
		doc.insertString(2, "x", null);
		// 34 would make 4 characters, so neither digit is kept, while a single 3 fits.
		doc.insertString(2, "34", null);
		assertEquals("12", doc.getText(0, doc.getLength()));
		doc.insertString(2, "3", null);
		assertEquals("123", doc.getText(0, doc.getLength()));
	}
}
