/*
 * Desktop-icon UI that shows a minimised internal frame as an IconPanel with an image, a title and
 * an optional subtitle.
 */
package com.dorlatro.client.app.framework;

import com.dorlatro.client.gui.IconPanel;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.plaf.basic.BasicDesktopIconUI;

public class InternalFrameIconUI extends BasicDesktopIconUI {

	private IconPanel pnlIcon;
	
	public InternalFrameIconUI(ImageIcon icon, String title) {
		super();
		pnlIcon = new IconPanel(icon, title);
	}

	public InternalFrameIconUI(ImageIcon icon, String title, String subTitle) {
		super();
		pnlIcon = new IconPanel(icon, title, subTitle);
	}
	
	@Override
	protected void installComponents() {
        // Puts the prebuilt panel in place of the default title pane and stretches it over the
        // icon; making the icon non-opaque leaves the painting to the panel.
        iconPane = pnlIcon;
        desktopIcon.setLayout(new BorderLayout());
        desktopIcon.add(iconPane, BorderLayout.CENTER);        
        desktopIcon.setOpaque(false);
	}
}
