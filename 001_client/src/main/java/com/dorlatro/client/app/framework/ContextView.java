package com.dorlatro.client.app.framework;

import javax.swing.JComponent;

/**
 * Interface for the view of a context.
 */
public interface ContextView
{
    /**
     * Get the context controller
     * @return the context controller
     */
    public ContextController getController();

    /**
     * Get the main view
     * @return the main view
     */
    public JComponent getView();
    
    /**
     * Set the initial focus
     */
    public void setInitialFocus();
}
