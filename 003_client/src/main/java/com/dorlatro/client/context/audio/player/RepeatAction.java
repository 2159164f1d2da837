package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Toolbar action that forwards a click to the controller's repeat method; it is shown by icon
 * only, with a null name.
 */
class RepeatAction extends AbstractAction {
	private static final long serialVersionUID = -5122155336180135265L;

	private static Logger logger = LoggerFactory.getLogger(RepeatAction.class);
	private AudioPlayerContextController controller;

	/**
	 * Allocates a RepeatAction object and initializes the action name and the icon.
	 */
	public RepeatAction(AudioPlayerContextController controller) {
		super(null, ResourcesUtility.getMediaRepeatIcon(ImageSize.X16));
		this.controller = controller;
	}

	/**
	 * Triggered when the action is invoked
	 * 
	 * @param e Contains information about the event (click time, button&amp;
	 *          modifiers,...
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	    // A null controller makes the click a no-op, and any Throwable from repeat is logged
	    // rather than rethrown to the event thread.
	    try {
	    	if (controller != null) {
	    		controller.repeat();
	    	}
	    } catch(Throwable t) {
    		logger.error("Unexpected problem: ", t);
    	}
	}
}
