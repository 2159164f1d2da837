package com.dorlatro.client.app.framework;

import javax.swing.Action;

/**
 * The factory of the application's actions (File and Help menus). The actions are created when
 * first asked for and act on the application controller set last.
 */
public class ApplicationActionFactory
{
    /** The only instance of the factory. */
    private static ApplicationActionFactory instance = null;

    private ApplicationController applicationController;

    private Action fileExitAction;
    private Action helpLicenseAction;
    private Action helpForumAction;
    private Action helpWebsiteAction;
    private Action helpAboutAction;

    private ApplicationActionFactory()
    {
    }

    /**
     * Get the instance of the action factory
     * @return the action factory
     */
    public static synchronized ApplicationActionFactory getInstance()
    {
        // Created on first call; synchronized so only one instance is ever made.
        if (instance == null)
        {
            instance = new ApplicationActionFactory();
        }
        return instance;
    }

    /**
     * Set the controller the actions act on; actions created before are dropped.
     * @param applicationController the application controller
     */
    public void setApplicationController(ApplicationController applicationController)
    {
        // Clearing the cached actions makes each getter build a new one bound to the new
        // controller. Actions handed out earlier keep the old controller.
        this.applicationController = applicationController;
        fileExitAction = null;
        helpLicenseAction = null;
        helpForumAction = null;
        helpWebsiteAction = null;
        helpAboutAction = null;
    }

    public Action getFileExitAction()
    {
        // Built on first call, then reused. If this is called before any controller is set, the
        // action is built with a null controller and kept until setApplicationController.
        if (fileExitAction == null)
        {
            fileExitAction = new FileExitAction(applicationController);
        }
        return fileExitAction;
    }

    public Action getHelpLicenseAction()
    {
        if (helpLicenseAction == null)
        {
            helpLicenseAction = new HelpLicenseAction(applicationController);
        }
        return helpLicenseAction;
    }

    public Action getHelpForumAction()
    {
        if (helpForumAction == null)
        {
            helpForumAction = new HelpForumAction(applicationController);
        }
        return helpForumAction;
    }

    public Action getHelpWebsiteAction()
    {
        if (helpWebsiteAction == null)
        {
            helpWebsiteAction = new HelpWebsiteAction(applicationController);
        }
        return helpWebsiteAction;
    }

    public Action getHelpAboutAction()
    {
        if (helpAboutAction == null)
        {
            helpAboutAction = new HelpAboutAction(applicationController);
        }
        return helpAboutAction;
    }
}
