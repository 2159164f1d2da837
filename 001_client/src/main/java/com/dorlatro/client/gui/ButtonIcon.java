/*
 * A JButton that puts its text to the right of the icon and aligns the content to the left. Each
 * constructor runs init() after the superclass has set the icon.
 */
package com.dorlatro.client.gui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button with an icon and optional text.
 */
public class ButtonIcon extends JButton {

	private static final long serialVersionUID = -35931618490004601L;

	private void init() {
		setHorizontalTextPosition(JButton.RIGHT);
		setHorizontalAlignment(JButton.LEFT);
		// The icon is checked after super(...) has run, including any icon taken from an Action. A
		// button built without an icon keeps the default gap.
		if (getIcon() != null) {
			setIconTextGap(5);
		}
	}

	public ButtonIcon(String text) {
		super(text);
		init();
	}

	public ButtonIcon(Icon icon) {
		super(icon);
		init();
	}

	public ButtonIcon(String text, Icon icon) {
		super(text, icon);
		init();
	}

	public ButtonIcon(Action a) {
		super(a);
		init();
	}
}
