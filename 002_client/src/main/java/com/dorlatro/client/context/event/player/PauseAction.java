package com.dorlatro.client.context.event.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to implement pausing audio playback.
 */
class PauseAction extends AbstractAction {
    private static final long serialVersionUID = -6058114313215371851L;
    private static Logger logger = LoggerFactory.getLogger(PauseAction.class);

    /** Controller for the action */
    private EventPlayerContextController controller;

    /**
     * Create Pause action.
     * @param controller Controller to driver this action
     */
    public PauseAction(EventPlayerContextController controller) {
        super(null, ResourcesUtility.getMediaPauseIcon(ImageSize.X16));
        this.controller = controller;
    }

    /**
     * If the controller is set then call it to pause
     * audio playback.
     * @param e Action event
     */
    public void actionPerformed(ActionEvent e) {
        // Any throwable is caught and logged so a failing pause never propagates out of the Swing
        // event handler.
        try {
            // Let the controller perform the operation
            if (controller != null) {
                controller.pause();
            }
        }
        catch (Throwable t) {
            logger.error("Unexpected problem: ", t);
        }
    }

}
