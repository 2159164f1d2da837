/*
 * Checks the contents of Swing form fields and, on the first failure, tells the user and stops by
 * throwing. Each validateAs method reads and trims a field's text, then tests it: a blank check,
 * an integer range, an IPv4 pattern, name resolution, URI or regex syntax, or an e-mail pattern.
 * Any failure goes to a declareInvalid overload. That overload shows a modal error dialog with
 * text from LanguageBundle for the error code, switches to the field's tab when a JTabbedPane is
 * given, focuses the field and throws ValidationException carrying the code.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.exception.ValidationException;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.Component;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Every declareInvalid overload ends in a throw, so a caller running several checks in a row stops
 * at the first bad field.
 */
public class FormEntryValidatorUtility {

    /**
     * Both the message and the title are looked up through LanguageBundle, so errorCode acts as a
     * text key; the call blocks until the user closes the dialog.
     */
    public static void showErrorDialog(Component parent, String errorCode) {
        JOptionPane.showMessageDialog(parent, LanguageBundle.getInstance().getText(errorCode),
                LanguageBundle.getInstance().getText("dlg.error.title"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The dialog is parented to the field's window so it appears over it; afterwards the whole
     * text is selected so typing replaces the bad value.
     */
    public static void declareInvalid(JTextField txtField, String errorCode) throws ValidationException {
        showErrorDialog(SwingUtilities.windowForComponent(txtField), errorCode);
        txtField.requestFocusInWindow();
        txtField.selectAll();
        throw new ValidationException(errorCode);
    }

    public static void declareInvalid(JTabbedPane pnlTabs, int tabIdx, JTextField txtField, String errorCode)
            throws ValidationException {
        showErrorDialog(SwingUtilities.windowForComponent(txtField), errorCode);
        // The tab is selected before focus is requested because a component on a hidden tab is not
        // showing and cannot take focus.
        pnlTabs.setSelectedIndex(tabIdx);
        txtField.requestFocusInWindow();
        txtField.selectAll();
        throw new ValidationException(errorCode);
    }

    public static void declareInvalid(JTabbedPane pnlTabs, int tabIdx, JTextArea txtField, String errorCode)
            throws ValidationException {
        showErrorDialog(SwingUtilities.windowForComponent(txtField), errorCode);
        pnlTabs.setSelectedIndex(tabIdx);
        txtField.requestFocusInWindow();
        txtField.selectAll();
        throw new ValidationException(errorCode);
    }

    /**
     * A check box has no text to select, so only the focus moves.
     */
    public static void declareInvalid(JTabbedPane pnlTabs, int tabIdx, JCheckBox cbField, String errorCode)
            throws ValidationException {
        showErrorDialog(SwingUtilities.windowForComponent(cbField), errorCode);
        pnlTabs.setSelectedIndex(tabIdx);
        cbField.requestFocusInWindow();
        throw new ValidationException(errorCode);
    }

    /**
     * validateAsNotBlank(JTextArea) resolves to this overload, so a blank text area is focused but
     * its text is not selected.
     */
    public static void declareInvalid(JComponent c, String errorCode) throws ValidationException {
        showErrorDialog(SwingUtilities.windowForComponent(c), errorCode);
        c.requestFocusInWindow();
        throw new ValidationException(errorCode);
    }

    public static void validateAsNotBlank(JTextField txtField, String errorCode) throws ValidationException {
        // Whitespace-only text counts as blank: "   " trims to "" and compares equal to it.
        if (txtField.getText() == null || "".compareTo(txtField.getText().trim()) == 0) {
            declareInvalid(txtField, errorCode);
        }
    }

    public static void validateAsNotBlank(JTextArea txtField, String errorCode) throws ValidationException {
        if (txtField.getText() == null || "".compareTo(txtField.getText().trim()) == 0) {
            declareInvalid(txtField, errorCode);
        }
    }

    public static void validateAsNotBlank(JTabbedPane pnlTabs, int tabIdx, JTextField txtField, String errorCode)
            throws ValidationException {
        if (txtField.getText() == null || "".compareTo(txtField.getText().trim()) == 0) {
            declareInvalid(pnlTabs, tabIdx, txtField, errorCode);
        }
    }

    public static void validateAsNotBlank(JTabbedPane pnlTabs, int tabIdx, JTextArea txtField, String errorCode)
            throws ValidationException {
        if (txtField.getText() == null || "".compareTo(txtField.getText().trim()) == 0) {
            declareInvalid(pnlTabs, tabIdx, txtField, errorCode);
        }
    }

    public static void validateAsRange(JTextField txtField, int min, int max, String errorCode)
            throws ValidationException {
        // The blank check runs first with the same error code, so an empty field gets the same
        // message as an out-of-range one.
        validateAsNotBlank(txtField, errorCode);
        boolean isValid = true;
        try {

            // Surrounding spaces are ignored, so " 42 " parses to 42. "4.2", "abc" or a value
            // beyond int range throw NumberFormatException and count as invalid. The bounds are
            // inclusive: with min 1 and max 4094, "4094" passes and "4095" fails.
            int val = Integer.parseInt(txtField.getText().trim());
            if (val < min || val > max) {
                isValid = false;
            }
        } catch (NumberFormatException e) {
            isValid = false;
        }
        if (!isValid) {
            declareInvalid(txtField, errorCode);
        }
    }

    public static void validateAsRange(JTabbedPane pnlTabs, int tabIdx, JTextField txtField, int min, int max,
            String errorCode) throws ValidationException {
        // Same rule as the single-field range check, but a failure first switches to tab tabIdx.
        validateAsNotBlank(pnlTabs, tabIdx, txtField, errorCode);
        boolean isValid = true;
        try {
            int val = Integer.parseInt(txtField.getText().trim());
            if (val < min || val > max) {
                isValid = false;
            }
        } catch (NumberFormatException e) {
            isValid = false;
        }
        if (!isValid) {
            declareInvalid(pnlTabs, tabIdx, txtField, errorCode);
        }
    }

    public static void validateAsIpAddress(JTextField txtField, String errorCode) throws ValidationException {
        validateAsNotBlank(txtField, errorCode);
        boolean isValid = true;
        String ipAddress = txtField.getText().trim();
        if (!ipAddress
                .matches("(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))")) {
            isValid = false;
        } else {
            try {
                // Only reached for text that already matched the pattern, as a second check
                // through InetAddress.
                InetAddress.getByName(ipAddress);
            } catch (UnknownHostException e) {
                isValid = false;
            }
        }
        if (!isValid) {
            declareInvalid(txtField, errorCode);
        }
    }

    public static void validateAsIpAddress(JTabbedPane pnlTabs, int tabIdx, JTextField txtField, String errorCode)
            throws ValidationException {
        validateAsNotBlank(pnlTabs, tabIdx, txtField, errorCode);
        boolean isValid = true;
        String ipAddress = txtField.getText().trim();
        // Same IPv4 check as the single-field version, with failures reported on tab tabIdx.
        if (!ipAddress
                .matches("(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))")) {
            isValid = false;
        } else {
            try {
                InetAddress.getByName(ipAddress);
            } catch (UnknownHostException e) {
                isValid = false;
            }
        }
        if (!isValid) {
            declareInvalid(pnlTabs, tabIdx, txtField, errorCode);
        }
    }

    public static void validateAsHostname(JTextField txtField, String errorCode) throws ValidationException {
        validateAsNotBlank(txtField, errorCode);
        boolean isValid = true;
        String hostName = txtField.getText().trim();
        try {
            // Any text InetAddress can resolve passes, including IP literals. A name that cannot
            // be resolved throws UnknownHostException and fails, so this check may wait on a name
            // lookup.
            InetAddress.getByName(hostName);
        } catch (UnknownHostException e) {
            isValid = false;
        }
        if (!isValid) {
            declareInvalid(txtField, errorCode);
        }
    }

    public static void validateAsHostname(JTabbedPane pnlTabs, int tabIdx, JTextField txtField, String errorCode)
            throws ValidationException {
        validateAsNotBlank(pnlTabs, tabIdx, txtField, errorCode);
        boolean isValid = true;
        String hostName = txtField.getText().trim();
        try {
            InetAddress.getByName(hostName);
        } catch (UnknownHostException e) {
            isValid = false;
        }
        if (!isValid) {
            declareInvalid(pnlTabs, tabIdx, txtField, errorCode);
        }
    }

    public static void validateAsUri(JTextField txtField, String errorCode) throws ValidationException {
        validateAsNotBlank(txtField, errorCode);
        boolean isValid = true;
        String uriText = txtField.getText().trim();
        try {
            // Only URI syntax is checked: a relative reference such as "abc" parses and passes,
            // while text with an inner space such as "a b" fails.
            new URI(uriText);
        } catch (URISyntaxException e) {
            isValid = false;
        }
        if (!isValid) {
            declareInvalid(txtField, errorCode);
        }
    }

    public static void validateAsPort(JTextField txtField, String errorCode) throws ValidationException {
        // Accepts 1025 to 65535 inclusive, so ports below 1025 such as 80 are rejected.
        validateAsRange(txtField, 1025, 65535, errorCode);
    }

    public static void validateAsRtspPort(JTextField txtField, String errorCode) throws ValidationException {
        // 554 is the one value allowed outside the general port range. "554" skips the range
        // check, "8554" is checked against 1025..65535 and passes, and "80" fails.
        validateAsNotBlank(txtField, errorCode);
        int val = -1;
        try {
            // For non-numeric text, declareInvalid throws here, so the -1 default is never
            // compared.
            val = Integer.parseInt(txtField.getText().trim());
        } catch (NumberFormatException e) {
            declareInvalid(txtField, errorCode);
        }
        if (val != 554) {
            validateAsPort(txtField, errorCode);
        }
    }

    public static void validateAsPort(JTabbedPane pnlTabs, int tabIdx, JTextField txtField, String errorCode)
            throws ValidationException {
        validateAsRange(pnlTabs, tabIdx, txtField, 1025, 65535, errorCode);
    }

    public static void validateAsVlanId(JTextField txtField, String errorCode) throws ValidationException {
        // VLAN IDs from 1 to 4094 inclusive pass; 0 and 4095 fail.
        validateAsRange(txtField, 1, 4094, errorCode);
    }

    public static void validateAsEmail(JTextField txtField, String errorCode) throws ValidationException {
        validateAsNotBlank(txtField, errorCode);
        boolean isValid = true;
        String email = txtField.getText().trim();
        if (!email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"
                + "([;]\\s*\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*)*")) {
            isValid = false;
        }
        if (!isValid) {
            declareInvalid(txtField, errorCode);
        }
    }

    public static void validateAsEmail(JTabbedPane pnlTabs, int tabIdx, JTextField txtField, String errorCode)
            throws ValidationException {
        validateAsNotBlank(pnlTabs, tabIdx, txtField, errorCode);
        boolean isValid = true;
        String email = txtField.getText().trim();
        if (!email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"
                + "([;]\\s*\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*)*")) {
            isValid = false;
        }
        if (!isValid) {
            declareInvalid(pnlTabs, tabIdx, txtField, errorCode);
        }
    }

    public static void validateAsRegex(JTextField txtField, String errorCode) throws ValidationException {
        validateAsNotBlank(txtField, errorCode);
        boolean isValid = true;
        String regex = txtField.getText().trim();
        try {
            // Only compilation is tested, so any pattern that compiles passes; "[a-" fails with
            // PatternSyntaxException.
            Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            isValid = false;
        }
        if (!isValid) {
            declareInvalid(txtField, errorCode);
        }
    }

    public static void validateAsPassword(JPasswordField txtField, String errorCode) throws ValidationException {
        // The password is not trimmed, so one made only of spaces passes; only an empty one fails.
        if (txtField.getPassword() == null || txtField.getPassword().length <= 0) {
            declareInvalid(txtField, errorCode);
        }
    }

    public static void validateAsPassword(JTabbedPane pnlTabs, int tabIdx, JPasswordField txtField, String errorCode)
            throws ValidationException {
        if (txtField.getPassword() == null || txtField.getPassword().length <= 0) {
            declareInvalid(pnlTabs, tabIdx, txtField, errorCode);
        }
    }
}
