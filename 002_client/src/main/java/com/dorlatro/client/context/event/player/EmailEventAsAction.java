package com.dorlatro.client.context.event.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.email.EmailService;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that emails the current event; it cannot be enabled while the email service reports it is
 * not working.
 */
class EmailEventAsAction extends AbstractAction
{
	
	private static final long serialVersionUID = -8133845619272862203L;

	private static Logger logger = LoggerFactory.getLogger(EmailEventAsAction.class);
	
	private EventPlayerContextController controller;	
	
	public EmailEventAsAction(EventPlayerContextController controller)
	{
		super(LanguageBundle.getInstance().getText("btn.email.as"),
			  ResourcesUtility.getEmailIcon(ImageSize.X16));
		
		this.controller = controller;
	}
		
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (controller != null) {
				controller.emailEventAs();
			}
		}
		catch (Throwable t)
		{
			// Catch all exceptions so we don't kill the awt event thread
			logger.error("Unexpected problem: ", t);
		}
	}		
	
	@Override
	public void setEnabled (boolean newValue)
	{
		// Check whether the email service is working
		if (EmailService.getInstance().isEmailWorking() == false)
		{
			// No mail service available. No point in enabling the button
			super.setEnabled (false);
			return;
		}
		
		super.setEnabled (newValue);
	}
}
