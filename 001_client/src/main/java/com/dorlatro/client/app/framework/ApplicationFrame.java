package com.dorlatro.client.app.framework;

import com.dorlatro.config.ApplicationProperties;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/**
 * The main frame for the application
 */
public class ApplicationFrame extends JFrame
{
    private static final long serialVersionUID = 8556772844784478930L;

    /** The only instance of the application frame. */
    private static ApplicationFrame instance = null;

    /** The status bar of this application. */
    private ApplicationStatusBar statusBar;
    /** The controller of the status bar of this application. */
    private ApplicationStatusBarController statusBarController;
    /** The controller of this application. */
	private ApplicationController applicationController;
    /** The menu bar of this application. */
    private ApplicationMenuBar menuBar;

    /** The properties of this application. */
    private ApplicationProperties appProperties;
    /** The dynamic part of this application. */
    private ContextView contextView;
    /** The menu of this application. */
    private ContextMenu contextMenu;
    /** Command line arguments for the application. */
    private String[] cmdLineArgs;

    private void initComponents()
    {
        // Create the components of this application
        statusBar = new ApplicationStatusBar();
        // Creation order matters. The controller needs this frame and the properties, the action
        // factory needs the controller, and the menu bar, built last, takes its actions from that
        // factory.
        statusBarController = new ApplicationStatusBarController(statusBar);
        applicationController = new ApplicationController(this, appProperties);
        applicationController.setStatusBarController(statusBarController);
        // A frame without a context view leaves the controller without a context controller, so
        // initApplication only runs the activation check.
        applicationController.setContextController(contextView != null ? contextView.getController() : null);
        ApplicationActionFactory.getInstance().setApplicationController(applicationController);
        menuBar = new ApplicationMenuBar(this.contextMenu);
        setJMenuBar(menuBar);

        // Set up the status bar panel
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        southPanel.add(BorderLayout.SOUTH, statusBar);
        southPanel.validate();
        
        // Set up the content panel
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        if (contextView != null) {
            // The test is made on the ContextView object, not on the component from getView(), and
            // decides whether the view gets a scroll pane.
            if (contextView instanceof Scrollable) {
                mainPanel.add(BorderLayout.CENTER, new JScrollPane(contextView.getView()));
            }
            else {
                mainPanel.add(BorderLayout.CENTER, contextView.getView());
            }
        }

        mainPanel.setOpaque(true);
        setContentPane(mainPanel);
        
        // Layout components 
        pack();

        // Set the initial focus
        if (contextView != null) {
            // Deferred to the event queue so focus is requested after pack() and the current event
            // have finished.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    contextView.setInitialFocus();
                }
            });
        }
    }
    
    @Override
    protected void processWindowEvent(WindowEvent e) {
    	// Initialisation, including the activation check, starts only when the window first opens,
    	// so the frame is visible behind its dialogs.
    	if (e.getID() == WindowEvent.WINDOW_OPENED) {
    		this.applicationController.initApplication(this.cmdLineArgs);
    	}
    	
    	// Closing is routed to the confirm dialog. super.processWindowEvent is never called, so no
    	// window listeners or default close operation run from here.
    	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
    		this.applicationController.exitApplication();
    	}
    }

    /**
     * Get the instance of the application frame
     * @return the application frame
     */
    public static ApplicationFrame getInstance()
    {
        return instance;
    }
    
    /**
     * Constructor 
     */
    public ApplicationFrame(ApplicationProperties appProperties, ContextView contextView) {
    	this(appProperties, contextView, null);
    }
    
    /**
     * Constructor 
     */
    public ApplicationFrame(ApplicationProperties appProperties, ContextView contextView, ContextMenu contextMenu)
    {
        // if there is already an instance then return and do nothing
        if (instance != null)
        {
            // A second frame gets no components and no controller, and getInstance() keeps the
            // first frame.
            return;
        }
        
        // set the instance of the singleton to point to this object
        instance = this;

        this.cmdLineArgs = null;
        this.appProperties = appProperties;
        this.contextView = contextView;
        this.contextMenu = contextMenu;
        initComponents();
    }
    
    /**
     * Set the command-line arguments
     * @param cmdLineArgs
     */
    public void setCmdLineArgs(String[] cmdLineArgs) {
    	// Must be called before the window opens, because WINDOW_OPENED passes these arguments to
    	// initApplication.
    	this.cmdLineArgs = cmdLineArgs;
    }

    /**
     * Add a set of dynamic menus
     * @param menus the menus to add to the application menus
     */
    public void addDynamicMenus(JMenu[] menus) {
        this.menuBar.addDynamicMenus(menus);
    }

    /**
     * Remove the dynamic menus used by the context menu
     */
    public void removeDynamicMenus() {
        this.menuBar.removeDynamicMenus();
    }
}
