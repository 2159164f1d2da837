package com.dorlatro.client.app.framework;

/**
 * Interface for a context controller
 */
public interface ContextController
{
	/**
	 * Pre-initialize the context
	 * 
	 * @return true if ok, otherwise false
	 */
	boolean preInitContext();
	
    /**
     * Initialize the context
     * 
     * This method is invoked on a background worker thread
     * 
     * @return true if everything is ok, otherwise false
     */
    boolean initContext();
    
    /**
     * Post-initialize the context
     * 
     * This method is called after the initContext() method has succeeded.
     * 
     * @param cmdLineArgs command line arguments
     */
    void postInitContext(final String[] cmdLineArgs);
    
    /**
     * Finalize the context
     * 
     * This method is invoked on a background worker thread
     */
    void finiContext();
    
    /**
     * Invoked when the about action is selected in the menubar.
     * 
     * If a custom dialog is not desired this method should return false
     * 
     * @return true if it was handled
     */
    boolean aboutContext();
}
