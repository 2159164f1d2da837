/*
 * A menu action, labelled with the localised menu.file.exit text and using mnemonic X, that
 * forwards to ApplicationController.exitApplication, which asks the user to confirm. Any Throwable
 * from that call is logged and not passed back to the caller.
 */
package com.dorlatro.client.app.framework;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The action class for exiting the application.
 */
public class FileExitAction extends AbstractAction
{
    private static final long serialVersionUID = -5419609650332302916L;
    private static Logger logger = LoggerFactory.getLogger(FileExitAction.class);
    private ApplicationController applicationController;
    
    /**
     * Constructor
     */
    public FileExitAction(ApplicationController applicationController)
    {
        super(LanguageBundle.getInstance().getText("menu.file.exit"));
        
        this.applicationController = applicationController;
        
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_X);
    }
    
    /**
     * Ask the application controller to exit the application.
     */
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // With no controller, the action does nothing.
            if (applicationController != null)
            {
                applicationController.exitApplication();
            }
        }
        catch (Throwable t)
        {
            logger.error("Unexpected problem: ", t);
        }
    }
}
