/*
 * Places a check box and an icon label side by side in a transparent panel. Selection and enabling
 * pass through to the check box, and getCheckBox gives callers direct access for listeners.
 */
package com.dorlatro.client.gui;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Checkbox with image panel
 */
public class CheckBoxIconPanel extends JPanel {

	private static final long serialVersionUID = -5398836836757168646L;

	private JCheckBox cb;

	public CheckBoxIconPanel(ImageIcon icon) {

		// Not opaque, so the parent's background shows behind the check box and the image.
		setOpaque(false);

		JLabel lblImage = new JLabel(icon);
		this.cb = new JCheckBox();

		// Zero insets on every side and a 5-pixel gap between the check box and the image.
		setLayout(new MigLayout("", "0[]5[]0", "0[]0"));
		add(cb);
		add(lblImage);
	}
	
	public JCheckBox getCheckBox() {
		return (cb);
	}

	public boolean isSelected() {
		return (cb.isSelected());
	}

	public void setSelected(boolean b) {
		cb.setSelected(b);
	}

	@Override
	public void setEnabled(boolean b) {
		// Only the check box changes. The panel's own enabled state is left as it was, and the
		// icon label is never disabled.
		cb.setEnabled(b);
	}
}
