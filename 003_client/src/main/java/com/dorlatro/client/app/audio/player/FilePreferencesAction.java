/*
 * Swing menu action that opens the audio player's preferences dialog over the application frame,
 * passing it the shared AudioPlayerProperties. When the dialog reports OK, it shows an information
 * box saying the changes take effect after a restart. Any Throwable raised along the way is logged
 * rather than propagated to the event dispatch thread.
 */
package com.dorlatro.client.app.audio.player;

import com.dorlatro.client.app.framework.ApplicationFrame;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FilePreferencesAction extends AbstractAction
{
	private static final long serialVersionUID = -5705119590475630606L;

	private static Logger logger = LoggerFactory.getLogger(FilePreferencesAction.class);

	private AudioPlayerProperties appProperties = null;
	
	public FilePreferencesAction(AudioPlayerProperties appProperties)
	{
		// The menu text is looked up once, at construction, from the language bundle.
		super(LanguageBundle.getInstance().getText("menu.file.preferences"));
		this.appProperties = appProperties;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			AudioPlayerPreferencesDialog dlgPreferences = new AudioPlayerPreferencesDialog(ApplicationFrame.getInstance(), appProperties, true);
			dlgPreferences.setVisible(true);
			
			// If user clicked OK on the dialog, then inform them that changes
			// to the application properties will take effect on next launch.
			if ( dlgPreferences.isOk() )
			{
				JOptionPane.showMessageDialog(ApplicationFrame.getInstance(), 
						LanguageBundle.getInstance().getText("info.properties.restart"),
						LanguageBundle.getInstance().getText("dlg.info.title"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch(Throwable t)
		{
			// Catching Throwable keeps failures from escaping into the Swing event loop.
			logger.error("Unexpected",t);
		}
	}
}
