/*
 * Swing action that forwards a click to the controller's checkEvent and logs any Throwable, so
 * nothing escapes onto the event thread; its label comes from the language bundle and its icon is
 * the 16-pixel check icon.
 */
package com.dorlatro.client.context.event.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CheckEventAction extends AbstractAction
{
	private static final long serialVersionUID = -7445848711927376663L;

	private static Logger logger = LoggerFactory.getLogger(CheckEventAction.class);
	
	private EventPlayerContextController controller;	
	
	public CheckEventAction(EventPlayerContextController controller)
	{
		super(LanguageBundle.getInstance().getText("btn.check"),
			  ResourcesUtility.getCheckIcon(ImageSize.X16));
		
		this.controller = controller;
	}
		
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// A null controller makes the click do nothing; the constructor accepts null without
			// complaint.
			if (controller != null) {
				controller.checkEvent();
			}
		}
		catch (Throwable t)
		{
			// Catch all exceptions so we don't kill the awt event thread
			logger.error("Unexpected problem: ", t);
		}
	}		
	
}
