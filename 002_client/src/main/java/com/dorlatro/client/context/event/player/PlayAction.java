package com.dorlatro.client.context.event.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to implement playing audio.
 */
class PlayAction extends AbstractAction {
    private static final long serialVersionUID = 5445026809090786147L;
    private static Logger logger = LoggerFactory.getLogger(PlayAction.class);

    /** Controller for the action */
    private EventPlayerContextController controller;

    /**
     * Create Play action.
     * @param controller Controller to driver this action
     */
    public PlayAction(EventPlayerContextController controller) {
        super(null, ResourcesUtility.getMediaPlayIcon(ImageSize.X16));
        this.controller = controller;
    }

    /**
     * If the controller is set then call it to play
     * audio.
     * @param e Action event
     */
    public void actionPerformed(ActionEvent e) {
        // Any throwable is caught and logged so a failing play never propagates out of the Swing
        // event handler.
        try {
            // Let the controller perform the operation
            if (controller != null) {
                controller.play();
            }
        }
        catch (Throwable t) {
            logger.error("Unexpected problem: ", t);
        }
    }

}
