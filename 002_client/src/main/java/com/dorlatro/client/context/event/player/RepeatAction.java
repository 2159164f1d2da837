/*
 * Swing action that passes a button or menu press to the event player controller's repeat
 * operation. It shows only a 16-pixel repeat icon, and anything thrown is logged rather than
 * passed back to Swing.
 */
package com.dorlatro.client.context.event.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that controls repeat.
 */
class RepeatAction extends AbstractAction {
	
	private static final long serialVersionUID = -3309209614635835520L;
	
	private static Logger logger = LoggerFactory.getLogger(RepeatAction.class);

    private EventPlayerContextController controller;

    /** Main constructor. */
    public RepeatAction(EventPlayerContextController controller) {
        // A null name gives the action no text, so components built from it show just the icon.
        super(null, ResourcesUtility.getMediaRepeatIcon(ImageSize.X16));
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (this.controller != null) {
                this.controller.repeat();
            }
        } catch (Throwable t) {
            logger.error("Unexpected problem: ", t);
        }
    }
}
