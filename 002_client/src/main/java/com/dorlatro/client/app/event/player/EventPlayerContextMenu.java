package com.dorlatro.client.app.event.player;

import com.dorlatro.client.app.framework.ContextMenu;
import com.dorlatro.i18n.LanguageBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * EVENT PLAYER APPLICATION CONTEXTUAL MENU
 */
class EventPlayerContextMenu implements ContextMenu
{

	//-------------------------------------------------------------------------
	// INSTANCE DATA
	//-------------------------------------------------------------------------
	
	//
	// Editable Actions
	//
	
	private FilePreferencesAction filePreferencesAction;
	
	//-------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * 
	 * @param appProperties
	 *            Reference to application properties
	 */
	public EventPlayerContextMenu(EventPlayerProperties appProperties)
	{

		//----- INITIALISE Menu Actions -----
		
		// File Menu Actions
		filePreferencesAction = new FilePreferencesAction(appProperties);
	}
	
	//-------------------------------------------------------------------------
	// CONTEXT INTERFACE IMPLEMENTATION
	//-------------------------------------------------------------------------
	
	// [Contextual] File Menu
	public JMenu getFileMenu()
	{

		//----- File Menu Items -----
		
		// Preferences Menu Item
		JMenuItem miPreferences = new JMenuItem(filePreferencesAction);

		// Create the File Menu
		JMenu mFile = new JMenu(LanguageBundle.getInstance().getText("menu.file"));
		// Preferences is the only item, so the File menu provides no exit entry of its own.
		mFile.add(miPreferences);
		
		// Return the File Menu
		return mFile;
	}
	
	// [Contextual] Application Menus
	public JMenu[] getContextMenus()
	{
		// null signals that there are no extra application menus, so callers must handle null
		// here.
		return null;
	}
	
	// [Contextual] Help Menu
	public JMenu getHelpMenu()
	{
		// null means no help menu. This is the same convention as getContextMenus, so callers must
		// test for null.
		return null;
	}
}
