package com.dorlatro.client.app.framework;

import javax.swing.JMenu;

/**
 * Interface for the menu of a context.
 */
public interface ContextMenu {
	/**
	 * Get the File menu
	 * @return the File menu
	 */
	JMenu getFileMenu();

	/**
	 * Get the context menus
	 * @return the context menus
	 */
	JMenu[] getContextMenus();

	/**
	 * Get the Help menu
	 * @return the Help menu
	 */
	JMenu getHelpMenu();
}
