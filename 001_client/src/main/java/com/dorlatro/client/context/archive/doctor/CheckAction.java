/*
 * Swing action for a check button, labelled from the language bundle key btn.check with a 16-pixel
 * check icon, that passes each click to the controller's check method.
 */
package com.dorlatro.client.context.archive.doctor;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CheckAction extends AbstractAction {
	private static final long serialVersionUID = -8950269945106856678L;
	
	private static Logger logger = LoggerFactory.getLogger(CheckAction.class);

	private ArchiveDoctorContextController controller;

    public CheckAction(ArchiveDoctorContextController controller) {
        super(LanguageBundle.getInstance().getText("btn.check"), ResourcesUtility.getCheckIcon(ImageSize.X16));
		this.controller = controller;
    }

	/**
	 * With a null controller a click does nothing. Any Throwable from check is logged and never
	 * reaches the Swing event thread.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if(controller != null)
				controller.check();
		} catch (Throwable t) {
			logger.error("Unexpected problem: ", t);
		}
	}
}
