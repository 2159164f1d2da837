/*
 * Package-private Swing action behind the Help > License menu entry; a click asks the controller
 * to show the license.
 */
package com.dorlatro.client.app.framework;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class HelpLicenseAction extends AbstractAction {
	/******************************************************
	 * PRIVATE STATICS
	 ******************************************************/
	private static final long serialVersionUID = 6143673686519159796L;

	/******************************************************
	 * PRIVATE FIELDS
	 ******************************************************/
	private ApplicationController controller;

	/******************************************************
	 * CONSTRUCTOR
	 ******************************************************/
	public HelpLicenseAction(ApplicationController controller) {
		// The label text is looked up once, here, and stored as the action's name.
		super(LanguageBundle.getInstance().getText("menu.help.license"));
		this.controller = controller;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Unlike its sibling actions, this call has no null check on the controller.
			controller.showLicense();
		}
		catch (Throwable t) {
			// Anything thrown, errors included, goes to standard error through printStackTrace
			// rather than a logger, and the event thread carries on.
			t.printStackTrace();
		}
	}

}
