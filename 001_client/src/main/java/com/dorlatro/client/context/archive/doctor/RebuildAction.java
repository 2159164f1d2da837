/*
 * Swing action for a rebuild button, labelled from the language bundle key btn.rebuild with a
 * 16-pixel rebuild icon, that passes each click to the controller's rebuild method.
 */
package com.dorlatro.client.context.archive.doctor;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RebuildAction extends AbstractAction {
	private static final long serialVersionUID = 2703443759621871958L;
	
	private static Logger logger = LoggerFactory.getLogger(RebuildAction.class);

	private ArchiveDoctorContextController controller;

    public RebuildAction(ArchiveDoctorContextController controller) {
        super(LanguageBundle.getInstance().getText("btn.rebuild"), ResourcesUtility.getRebuildIcon(ImageSize.X16));
		this.controller = controller;
    }

	/**
	 * With a null controller a click does nothing. Any Throwable from rebuild is logged and never
	 * reaches the Swing event thread.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if(controller != null)
				controller.rebuild();
		} catch (Throwable t) {
			logger.error("Unexpected problem: ", t);
		}
	}
}
