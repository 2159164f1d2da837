/*
 * Swing action behind the Help > About menu entry: its label comes from the language bundle, and a
 * click asks the application controller to show the about information.
 */
package com.dorlatro.client.app.framework;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HelpAboutAction extends AbstractAction {
	/******************************************************
	 * PRIVATE STATICS
	 ******************************************************/
	private static final long serialVersionUID = 6065010887510634720L;
	private static Logger logger = LoggerFactory.getLogger(HelpAboutAction.class);

	/******************************************************
	 * PRIVATE FIELDS
	 ******************************************************/
	private ApplicationController applicationController;

	/******************************************************
	 * CONSTRUCTOR
	 ******************************************************/
	public HelpAboutAction(ApplicationController applicationController) {
		// The label text is looked up once, here, and stored as the action's name.
		super(LanguageBundle.getInstance().getText("menu.help.about"));
		this.applicationController = applicationController;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// A null controller turns the click into a no-op rather than an error.
			if (applicationController != null) {
				applicationController.aboutApplication();
			}
		}
		catch (Throwable t) {
			// Catching Throwable keeps any failure, errors included, from escaping into the Swing
			// event dispatch thread; it is only logged.
			logger.error("Unexpected problem: ", t);
		}
	}

}
