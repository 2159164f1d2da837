package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that asks the controller to save the current recording under a new name; unlike the media
 * buttons it has a localized label besides its icon.
 */
class SaveRecordingAsAction extends AbstractAction {
	private static final long serialVersionUID = -257329257077332822L;

	private static Logger logger = LoggerFactory
			.getLogger(SaveRecordingAsAction.class);
	private AudioPlayerContextController controller;

	/**
	 * Allocates a SaveRecordingAsAction object and initializes the action name and
	 * the icon.
	 */
	public SaveRecordingAsAction(AudioPlayerContextController controller) {
		super(LanguageBundle.getInstance().getText("btn.save.as"),
				ResourcesUtility.getSaveIcon(ImageSize.X16));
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
		// Failures, including Errors, are logged and swallowed, so the user sees no dialog from
		// this action when saving fails.
		try {
			if (controller != null) {
				controller.saveRecordingAs();
			}
		} catch (Throwable t) {
			logger.error("Unexpected problem: ", t);
		}
	}
}
