/*
 * Text field whose content lives in a ValidatingTextDocument built from the column count and
 * regex.
 */
package com.dorlatro.client.gui;

import javax.swing.JTextField;

public class ValidatingTextField extends JTextField {

    private static final long serialVersionUID = -3612831266715150694L;

    public ValidatingTextField(int columns, String regex) {
        super(new ValidatingTextDocument(columns, regex), null, columns);
    }

    public ValidatingTextField(String regex) {
        super(new ValidatingTextDocument(0, regex), null, 0);
    }

}
