package com.dorlatro.client.app.framework;

/**
 * The controller of the status bar.
 * @see ApplicationStatusBar
 */
public class ApplicationStatusBarController
{
    /** The status bar to control. */
    private ApplicationStatusBar statusBar;
    
    /**
     * Constructor
     * @param statusBar The status bar to control.
     */
    public ApplicationStatusBarController(ApplicationStatusBar statusBar)
    {
        this.statusBar = statusBar;
    }
    
    /**
     * Update the status bar with the new status.
     * @param status The status.
     */
    public void updateStatusBar(String status)
    {
        // A null status bar makes both updates no-ops.
        if (statusBar != null)
        {
            statusBar.setStatus(status);
        }
    }
    
    /**
     * Reset the status bar
     */
    public void resetStatusBar()
    {
        if (statusBar != null)
        {
            statusBar.resetStatus();
        }
    }
}
