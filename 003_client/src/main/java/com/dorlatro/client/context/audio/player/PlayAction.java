package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Toolbar action that forwards a click to the audio player controller's play method; the icon
 * carries the meaning, since the name is null.
 */
class PlayAction extends AbstractAction {
	private static final long serialVersionUID = 6191096056182482031L;

	private static Logger logger = LoggerFactory.getLogger(PlayAction.class);
	private AudioPlayerContextController controller;

	/**
	 * Allocates a PlayAction object and initializes the action name and the icon.
	 */
	public PlayAction(AudioPlayerContextController controller) {
		super(null, ResourcesUtility.getMediaPlayIcon(ImageSize.X16));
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
	    // Every Throwable is caught and logged so a failing play call never propagates back into
	    // the Swing event thread.
	    try {
		    if (controller != null) {
		    	controller.play();
		    }
	    } catch(Throwable t) {
    		logger.error("Unexpected problem: ", t);
    	}
	}
}
