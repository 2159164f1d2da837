/*
 * A JButton drawn like a label, with no border, no filled content area and no keyboard focus, with
 * its text to the right of any icon.
 */
package com.dorlatro.client.gui;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button drawn like a label, without border, content area or focus.
 */
public class ButtonLabel extends JButton {

	private static final long serialVersionUID = -3371115523915015415L;

	private void init() {
		setHorizontalTextPosition(JButton.RIGHT);
		// The 5-pixel gap is applied only when the constructor was given an icon; a text-only
		// button keeps the default.
		if (getIcon() != null) {
			setIconTextGap(5);
		}
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusable(false);
	}

	public ButtonLabel(String text) {
		super(text);
		init();
	}

	public ButtonLabel(Icon icon) {
		super(icon);
		init();
	}

	public ButtonLabel(String text, Icon icon) {
		super(text, icon);
		init();
	}
}
