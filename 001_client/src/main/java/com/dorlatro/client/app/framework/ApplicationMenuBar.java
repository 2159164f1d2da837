/*
 * Builds the application's menu bar in a fixed order: a File menu, then any context menus, then a
 * Help menu. The File and Help menus come from the given ContextMenu when it supplies them, or are
 * created with localised titles. Every item's action comes from the ApplicationActionFactory
 * singleton. The File and Help menus are kept in fields so that addDynamicMenus and
 * removeDynamicMenus can rebuild the bar in the same order.
 */
package com.dorlatro.client.app.framework;

import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The menu bar of the application
 */
public class ApplicationMenuBar extends JMenuBar
{
    private static final long serialVersionUID = -4637658396248345510L;
    private JMenu menuFile;
    private JMenu menuHelp;
    private ContextMenu contextMenu;

    private void initComponents()
    {
        // Set up the menu for application activities
        
        JMenuItem miExit = new JMenuItem(ApplicationActionFactory.getInstance().getFileExitAction());
        
        // A File menu supplied by the context is changed in place: a separator and then Exit are
        // appended after its own items.
        menuFile = null;
        if (this.contextMenu != null && this.contextMenu.getFileMenu() != null)
        {
            menuFile = this.contextMenu.getFileMenu();
            menuFile.addSeparator();
        }
        else
        {
            menuFile = new JMenu(LanguageBundle.getInstance().getText("menu.file"));
        }

        menuFile.add(miExit);
        menuFile.setMnemonic(KeyEvent.VK_F);

        // Set up the help menu

        // NOTE: When activation check is bypassed a function to enter product key is not present
        boolean bypassActivationCheck = Boolean.parseBoolean(System.getProperty("activation.key.bypass", "false"));
        // All four items are created, but the license item is added only when activation is not
        // bypassed.
        JMenuItem miLicense = new JMenuItem(ApplicationActionFactory.getInstance().getHelpLicenseAction());
        JMenuItem miWebForum = new JMenuItem(ApplicationActionFactory.getInstance().getHelpForumAction());
        JMenuItem miWebsite =  new JMenuItem(ApplicationActionFactory.getInstance().getHelpWebsiteAction());
        JMenuItem miAbout = new JMenuItem(ApplicationActionFactory.getInstance().getHelpAboutAction());

        menuHelp = null;
        if (this.contextMenu != null && this.contextMenu.getHelpMenu() != null)
        {
            menuHelp = this.contextMenu.getHelpMenu();
            menuHelp.addSeparator();
        }
        else
        {
            menuHelp = new JMenu(LanguageBundle.getInstance().getText("menu.help"));
        }

        // Boolean.parseBoolean gives true only for the text "true" in any letter case, so an
        // absent or other value keeps the license item and its separator.
        if (!bypassActivationCheck)
        {
            menuHelp.add(miLicense);
            menuHelp.addSeparator();
        }

        menuHelp.add(miWebsite);
        menuHelp.add(miWebForum);
        menuHelp.addSeparator();
        menuHelp.add(miAbout);
        menuHelp.setMnemonic(KeyEvent.VK_H);
        
        // Add the menus to the bar
        add(menuFile);
        // Context menus sit between File and Help; a null array adds none.
        if (this.contextMenu != null && this.contextMenu.getContextMenus() != null)
        {
            for (JMenu m : this.contextMenu.getContextMenus())
            {
                add(m);
            }
        }
        add(menuHelp);
    }

    /**
     * Constructor
     */
    public ApplicationMenuBar() {
        this.contextMenu = null;
        initComponents();
    }

    /**
     * Constructor
     */
    public ApplicationMenuBar(ContextMenu contextMenu) {
        this.contextMenu = contextMenu;
        initComponents();
    }

    /**
     * Add dynamic menus
     * @param menus the menus to add to the menu bar
     */
    public void addDynamicMenus(JMenu[] menus) {
        // A null or empty array returns without touching the bar, so dynamic menus added earlier
        // stay in place.
        if (menus == null || menus.length <= 0)
        {
            return;
        }
        
        // The bar is cleared and rebuilt each time, so a second call replaces the earlier dynamic
        // menus instead of adding to them.
        this.removeAll();
        
        this.add(menuFile);
        if (contextMenu != null && contextMenu.getContextMenus() != null)
        {
            for (JMenu m : contextMenu.getContextMenus())
            {
                add(m);
            }
        }
        add(menuHelp);
        
        // The glue takes up the spare width, so the dynamic menus added after it are placed at the
        // right end of the bar.
        add(Box.createHorizontalGlue());
        
        for (JMenu m : menus) {
            this.add(m);
        }
        
        // The children of a displayed container were changed, so validate and repaint are needed
        // for the new layout to show.
        this.validate();
        this.repaint();
    }

    /**
     * Remove the dynamic menus used by the context menu
     */
    public void removeDynamicMenus()
    {
        // This is the same rebuild as in addDynamicMenus, without the glue and the dynamic menus.
        this.removeAll();
        
        this.add(menuFile);
        if (contextMenu != null && contextMenu.getContextMenus() != null)
        {
            for (JMenu m : contextMenu.getContextMenus())
            {
                add(m);
            }
        }
        add(menuHelp);
        this.validate();
        this.repaint();
    }
}
