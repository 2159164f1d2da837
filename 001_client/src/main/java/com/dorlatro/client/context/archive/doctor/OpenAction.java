/*
 * Icon-only Swing action, with no text and a 16-pixel open icon, that passes each click to the
 * controller's open method.
 */
package com.dorlatro.client.context.archive.doctor;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OpenAction extends AbstractAction {
	private static final long serialVersionUID = -7885465994030087192L;
	
	private static Logger logger = LoggerFactory.getLogger(OpenAction.class);

	private ArchiveDoctorContextController controller;

    public OpenAction(ArchiveDoctorContextController controller) {
        super(null, ResourcesUtility.getOpenIcon(ImageSize.X16));
		this.controller = controller;
    }

	/**
	 * With a null controller a click does nothing. Any Throwable from open is logged and not
	 * passed on to the Swing event thread.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if(controller != null)
				controller.open();
		} catch (Throwable t) {
			logger.error("Unexpected problem: ", t);
		}
	}
}
