package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Toolbar action that forwards a click to the controller's stop method, showing an icon and no
 * name.
 */
class StopAction extends AbstractAction {
	private static final long serialVersionUID = -3494988704658961260L;

	private static Logger logger = LoggerFactory.getLogger(StopAction.class);
	private AudioPlayerContextController controller;

	/**
	 * Allocates a StopAction object and initializes the action name and the icon.
	 */
	public StopAction(AudioPlayerContextController controller) {
		super(null, ResourcesUtility.getMediaStopIcon(ImageSize.X16));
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
		// A null controller ignores the click; any Throwable from stop is logged and kept off the
		// event dispatch thread.
		try {
			if (controller != null) {
				controller.stop();
			}
		} catch (Throwable t) {
			logger.error("Unexpected problem: ", t);
		}
	}
}
