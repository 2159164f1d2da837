package com.dorlatro.client.app.audio.player;

import com.dorlatro.client.app.framework.ContextMenu;
import com.dorlatro.i18n.LanguageBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * AUDIO PLAYER APPLICATION CONTEXTUAL MENU
 */
class AudioPlayerContextMenu implements ContextMenu
{
	private FilePreferencesAction filePreferencesAction;

	/**
	 * Constructor
	 * 
	 * @param appProperties
	 *            Reference to application properties
	 */
	public AudioPlayerContextMenu(AudioPlayerProperties appProperties)
	{
		// One action shared by every File menu getFileMenu builds.
		filePreferencesAction = new FilePreferencesAction(appProperties);
	}

	// [Contextual] File Menu: Preferences only
	public JMenu getFileMenu()
	{
		// A new menu on each call, always holding the same Preferences action.
		JMenu mFile = new JMenu(LanguageBundle.getInstance().getText("menu.file"));
		mFile.add(new JMenuItem(filePreferencesAction));

		return mFile;
	}

	// [Contextual] Application Menus: none
	public JMenu[] getContextMenus()
	{
		return null;
	}

	// [Contextual] Help Menu: the framework's
	public JMenu getHelpMenu()
	{
		return null;
	}
}
