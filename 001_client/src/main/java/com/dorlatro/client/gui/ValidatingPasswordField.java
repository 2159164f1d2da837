/*
 * Password field whose content lives in a ValidatingTextDocument built from the column count and
 * regex.
 */
package com.dorlatro.client.gui;

import javax.swing.JPasswordField;

public class ValidatingPasswordField extends JPasswordField {

    private static final long serialVersionUID = -1609747569634300222L;

    public ValidatingPasswordField(int columns, String regex) {
        super(new ValidatingTextDocument(columns, regex), null, columns);
    }

    public ValidatingPasswordField(String regex) {
        // A column count of 0 leaves the preferred width to the layout.
        super(new ValidatingTextDocument(0, regex), null, 0);
    }
    
}
