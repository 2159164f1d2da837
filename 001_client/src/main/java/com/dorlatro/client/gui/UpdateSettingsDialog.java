/*
 * Base for modal settings editors. A subclass supplies the image, the field panel and the steps
 * that show, check and store values, and this class adds the OK and Cancel buttons around them.
 * The constructor stores settingsDto, builds the layout from getSettingsPanel and
 * getSettingsImage, and calls showSettings after the window opens. OK runs validateDataEntry, then
 * readSettings, then marks the result accepted and disposes. Cancel or a window close leaves isOk
 * false. isOk and getDto report the outcome once the dialog is closed.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.exception.ValidationException;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public abstract class UpdateSettingsDialog<T> extends JDialog {

    private static final long serialVersionUID = 1938672976504515418L;

    protected T settingsDto;

    protected JButton btnOk;
    protected JButton btnCancel;

    protected OkAction okAction;
    protected CancelAction cancelAction;

    /**
     * Set true only by OkAction after validation passes. It stays false for Cancel and for closing
     * the window.
     */
    private boolean ok = false;

    protected abstract ImageIcon getSettingsImage();

    protected abstract JPanel getSettingsPanel();

    protected abstract void validateDataEntry() throws ValidationException;

    protected abstract void readSettings();

    protected abstract void showSettings();

    protected class OkAction extends AbstractAction {

        private static final long serialVersionUID = -5060766769527430655L;

        public OkAction() {
            super(LanguageBundle.getInstance().getText("btn.ok"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // A ValidationException keeps the dialog open with the user's input as typed.
                // readSettings is not reached, so nothing is copied out of invalid fields.
                validateDataEntry();
            } catch (ValidationException ex) {
                return;
            }

            readSettings();

            // ok is set before dispose, so it is already true by the time the closed dialog's
            // outcome is read.
            ok = true;
            dispose();
        }

    }

    protected class CancelAction extends AbstractAction {

        private static final long serialVersionUID = 856762574451996188L;

        public CancelAction() {
            super(LanguageBundle.getInstance().getText("btn.cancel"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ok = false;
            dispose();
        }

    }

    private void initComponents() {
        // Called from the constructor, so these hooks run before the subclass's field initializers
        // and constructor body. They can rely on settingsDto, which is assigned first, but not on
        // subclass fields.
        JPanel pnlSettings = getSettingsPanel();

        okAction = new OkAction();
        cancelAction = new CancelAction();

        btnOk = new JButton(okAction);
        btnCancel = new JButton(cancelAction);

        JPanel pnlButtons = new JPanel(new MigLayout("", "push[][]", ""));
        // MigLayout's ok and cancel tags let the layout order the two buttons by the platform's
        // button-order convention.
        pnlButtons.add(btnOk, "tag ok");
        pnlButtons.add(btnCancel, "tag cancel");

        JLabel imageLabel = new JLabel(getSettingsImage());
        imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel pnlImage = new JPanel(new MigLayout("", "[center]", ""));
        pnlImage.add(imageLabel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pnlImage, BorderLayout.WEST);
        getContentPane().add(pnlSettings, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        pack();

        // Enter runs OkAction, so it goes through the same validation as a click.
        getRootPane().setDefaultButton(btnOk);
        btnOk.requestFocusInWindow();
    }

    public UpdateSettingsDialog(JDialog owner, String title, T settingsDto) {
        super(owner, title, true);

        this.settingsDto = settingsDto;

        initComponents();

        setLocationRelativeTo(owner);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // Filling the fields is deferred past windowOpened, so it happens after the dialog
                // is on screen and on the event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showSettings();
                    }
                });
            }
        });
    }

    public UpdateSettingsDialog(JFrame owner, String title, T settingsDto) {
        // Application-modal: it blocks input to the application's other windows while open. The
        // JDialog-owner constructor passes modal true instead.
        super(owner, title, Dialog.ModalityType.APPLICATION_MODAL);

        this.settingsDto = settingsDto;

        initComponents();

        setLocationRelativeTo(owner);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        showSettings();
                    }
                });
            }
        });
    }

    public boolean isOk() {
        return ok;
    }

    public T getDto() {
        return settingsDto;
    }

}
