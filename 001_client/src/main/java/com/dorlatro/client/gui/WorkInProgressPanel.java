/*
 * 48-by-48 panel wrapping a JLayer whose WaitLayerUI is started when the panel is shown and
 * stopped when it is hidden.
 */
package com.dorlatro.client.gui;

import java.awt.Dimension;

import javax.swing.JLayer;
import javax.swing.JPanel;

public class WorkInProgressPanel extends JPanel {

    private static final long serialVersionUID = -8453918158700313457L;

    private WaitLayerUI waitLayerUi;

    private void initComponents() {
        waitLayerUi = new WaitLayerUI();

        JPanel pnlWait = new JPanel();
        pnlWait.setPreferredSize(new Dimension(48, 48));

        JLayer<JPanel> waitLayer = new JLayer<JPanel>(pnlWait, waitLayerUi);

        add(waitLayer);
    }

    public WorkInProgressPanel() {
        initComponents();
    }

    @Override
    public void setVisible(boolean b) {
        // StatusProgressDialog relies on this pairing to stop the layer in doneProcessing and in
        // its own setVisible.
        if (b) {
            waitLayerUi.start();
        } else {
            waitLayerUi.stop();
        }

        super.setVisible(b);
    }

}
