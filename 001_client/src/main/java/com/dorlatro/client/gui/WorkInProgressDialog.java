/*
 * Borderless, application-modal wait box owned by the main application frame. Its WaitLayerUI runs
 * only while it is shown, and once disposed it ignores setVisible, so it cannot be shown again.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.app.framework.ApplicationFrame;

import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JLayer;
import javax.swing.JPanel;

public class WorkInProgressDialog extends JDialog {

    private static final long serialVersionUID = 5050644580350410915L;

    private WaitLayerUI waitLayerUi;
    private boolean disposed = false;

    private void initComponents() {
        waitLayerUi = new WaitLayerUI();

        JLayer<JPanel> waitLayer = new JLayer<JPanel>(new JPanel(), waitLayerUi);

        add(waitLayer);

        setSize(120, 60);
        setResizable(false);
        setUndecorated(true);
        // The user cannot close it; code must hide or dispose it.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }

    public WorkInProgressDialog() {
        super(ApplicationFrame.getInstance(), Dialog.ModalityType.APPLICATION_MODAL);
        initComponents();
    }

    @Override
    public void setVisible(boolean b) {
        if (disposed) {
            return;
        }

        if (b) {
            // Started before super.setVisible, because on a modal dialog that call blocks until
            // the dialog is hidden.
            waitLayerUi.start();
        } else {
            waitLayerUi.stop();
        }

        super.setVisible(b);
    }

    @Override
    public void dispose() {
        disposed = true;
        waitLayerUi.stop();
        super.dispose();
    }
}
