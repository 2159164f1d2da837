package com.dorlatro.client.app.framework;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The status bar of the application
 */
public class ApplicationStatusBar extends JPanel
{
    private static final long serialVersionUID = 8680889215606290673L;
    private JLabel lblStatus;

    private void initComponents() {
        // Create the components of the status bar
        lblStatus = new JLabel();

        // Layout the status bar
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(lblStatus);
    }
    
    /**
     * Constructor 
     */
    public ApplicationStatusBar()
    {
        initComponents();
        resetStatus();
    }
    
    /**
     * Reset the status bar
     */
    public void resetStatus()
    {
        lblStatus.setText("...");
    }
    
    /**
     * Set the status text
     * @param status The status text to set.
     */
    public void setStatus(String status)
    {
        // A null status leaves the "..." placeholder instead of clearing the label.
        resetStatus();
        if (status != null)
        {
            lblStatus.setText(status);
        }
    }
}
