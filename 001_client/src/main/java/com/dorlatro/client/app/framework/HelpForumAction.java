/*
 * Swing action behind the Help > Forum menu entry: its label comes from the language bundle, and a
 * click asks the application controller to show the forum.
 */
package com.dorlatro.client.app.framework;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpForumAction extends AbstractAction {
	/******************************************************
	 * PRIVATE STATICS
	 ******************************************************/
	private static final long serialVersionUID = 1919860668424689991L;
	private static Logger logger = LoggerFactory.getLogger(HelpForumAction.class);

	/******************************************************
	 * PRIVATE FIELDS
	 ******************************************************/
	private ApplicationController applicationController;

	/******************************************************
	 * CONSTRUCTOR
	 ******************************************************/
	public HelpForumAction(ApplicationController applicationController) {
		// The label text is looked up once, here, and stored as the action's name.
		super(LanguageBundle.getInstance().getText("menu.help.forum"));
		this.applicationController = applicationController;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// A null controller turns the click into a no-op rather than an error.
			if (applicationController != null) {
				applicationController.showForum();
			}
		}
		catch (Throwable t) {
			// Catching Throwable keeps any failure, errors included, from escaping into the Swing
			// event dispatch thread; it is only logged.
			logger.error("Unexpected problem: ", t);
		}
	}

}
