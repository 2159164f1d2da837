/*
 * Swing action that passes a press to the controller's stop operation. It shows only a 16-pixel
 * stop icon, and anything thrown is logged instead of being passed back to Swing.
 */
package com.dorlatro.client.context.event.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that stops playback.
 */
class StopAction extends AbstractAction {
	
	private static final long serialVersionUID = -5261503145490232399L;
		
	private static Logger logger = LoggerFactory.getLogger(StopAction.class);

    private EventPlayerContextController controller;

    /** Main constructor. */
    public StopAction(EventPlayerContextController controller) {
        super(null, ResourcesUtility.getMediaStopIcon(ImageSize.X16));
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // The controller is set only by the constructor, so passing null there makes every
            // press do nothing.
            if (this.controller != null) {
                this.controller.stop();
            }
        } catch (Throwable t) {
            // Catching Throwable keeps errors as well as exceptions off Swing's event dispatch
            // thread; they are only logged.
            logger.error("Unexpected problem: ", t);
        }
    }
}
