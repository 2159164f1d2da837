/*
 * Shows a dialog that collects progress lines while a job runs and offers a Cancel button that
 * later becomes OK. A caller appends lines with showProgress, toggles cancelling with
 * enableCancel, polls isCancelled, and calls doneProcessing when the work ends. The processing and
 * cancelled fields are shared by the button action, the close listener and these methods. A cancel
 * click or window close counts only while processing is still true. The embedded
 * WorkInProgressPanel's layer runs while the dialog is shown and stops when it is hidden or the
 * work is done.
 */
package com.dorlatro.client.gui;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.BorderLayout;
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
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class StatusProgressDialog extends JDialog {

    private static final long serialVersionUID = 4845087897790658976L;

    private JPanel wipPanel;

    private LineLimitedTextArea txtProgress;

    private JButton btnOkCancel;

    private CancelAction cancelAction;

    /**
     * True until doneProcessing. Its value is copied into cancelled on cancel or close, so either
     * one after the work has finished leaves cancelled false.
     */
    private boolean processing = true;

    /**
     * Volatile so that a thread polling isCancelled, other than the event thread, sees the write
     * made by the action or the window listener.
     */
    private volatile boolean cancelled = false;

    private ImageIcon imageIcon;

    private class CancelAction extends AbstractAction {

        private static final long serialVersionUID = 4366942767480448521L;

        public CancelAction() {
            super(LanguageBundle.getInstance().getText("btn.cancel"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Assigning processing instead of true means a request after doneProcessing cannot
            // mark the run as cancelled. Disabling the action stops repeated requests.
            cancelled = processing;
            cancelAction.setEnabled(false);
        }

    }

    private class OkAction extends AbstractAction {

        private static final long serialVersionUID = -3680616528712112371L;

        public OkAction() {
            super(LanguageBundle.getInstance().getText("btn.ok"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Disposing fires windowClosed, which sees processing false and leaves cancelled
            // unchanged.
            dispose();
        }

    }

    private void initComponents() {
        JLabel lblProgress = new JLabel(LanguageBundle.getInstance().getText("form.field.progress"));

        txtProgress = new LineLimitedTextArea();
        txtProgress.setRows(7);
        txtProgress.setColumns(30);
        txtProgress.setEditable(false);
        txtProgress.setFocusable(false);

        JScrollPane spProgress = new JScrollPane(txtProgress);
        spProgress.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        spProgress.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JPanel pnlDataEntry = new JPanel(new MigLayout("", "[right, grow 0][fill, grow 100]", "[grow 100]"));
        pnlDataEntry.add(lblProgress, "aligny top");
        pnlDataEntry.add(spProgress, "growy");

        cancelAction = new CancelAction();
        btnOkCancel = new JButton(cancelAction);

        JPanel pnlButtons = new JPanel(new MigLayout("", "push[]", ""));
        pnlButtons.add(btnOkCancel);

        // imageIcon must already be set here, which is why the constructor assigns it before
        // calling initComponents.
        JLabel imageLabel = new JLabel(imageIcon);
        imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        wipPanel = new WorkInProgressPanel();
        wipPanel.setSize(48, 48);

        JPanel pnlImage = new JPanel(new MigLayout("", "[center]", ""));
        pnlImage.add(imageLabel, "wrap");
        pnlImage.add(wipPanel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pnlImage, BorderLayout.WEST);
        getContentPane().add(pnlDataEntry, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        pack();

        // Enter triggers whatever action the button holds at the time: Cancel while processing, OK
        // afterwards.
        getRootPane().setDefaultButton(btnOkCancel);
    }

    public StatusProgressDialog(JFrame owner, boolean modal, ImageIcon imageIcon) {
        super(owner, modal);

        this.imageIcon = imageIcon;

        initComponents();

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Closing from the title bar while work is running counts as a cancel; closing
                // after doneProcessing does not.
                cancelled = processing;
            }
        });
    }

    public void enableCancel(boolean enable) {
        cancelAction.setEnabled(enable);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void showProgress(String progress) {
        txtProgress.append(progress + "\n");
    }

    public void doneProcessing() {
        processing = false;
        // Swapping the action on the same button relabels it and makes a click dispose the dialog
        // instead of requesting cancellation.
        btnOkCancel.setAction(new OkAction());
        wipPanel.setVisible(false);
    }

    @Override
    public void setVisible(boolean b) {
        // Ties the progress panel's WaitLayerUI to the dialog's visibility through
        // WorkInProgressPanel.setVisible.
        wipPanel.setVisible(b);

        super.setVisible(b);
    }

}
