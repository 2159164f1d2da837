package com.dorlatro.client.context.event.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to implement opening an event.
 */
class OpenEventAction extends AbstractAction {
    private static final long serialVersionUID = -1968077048485836579L;
    private static Logger logger = LoggerFactory.getLogger(OpenEventAction.class);

    /** Controller for the action */
    private EventPlayerContextController controller;

    /**
     * Create Open Event action.
     * @param controller Controller to driver this action
     */
    public OpenEventAction(EventPlayerContextController controller) {
        super(null, ResourcesUtility.getOpenIcon(ImageSize.X16));
        this.controller = controller;
    }

    /**
     * If the controller is set then call it to open
     * an event.
     * @param e Action event
     */
    public void actionPerformed(ActionEvent e) {
        // Any throwable is caught and logged so a failing open never propagates out of the Swing
        // event handler.
        try {
            // Let the controller perform the operation
            if (controller != null) {
                controller.openEvent();
            }
        }
        catch (Throwable t) {
            logger.error("Unexpected problem: ", t);
        }
    }

}
