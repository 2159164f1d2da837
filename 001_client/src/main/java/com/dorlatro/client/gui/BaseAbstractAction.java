package com.dorlatro.client.gui;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * A base JavaSwing Abstract Action that can only be enabled when permitted. 
 */
public abstract class BaseAbstractAction  extends AbstractAction {

	private static final long serialVersionUID = -6144978383908619379L;

	/**
	 * Defaults to true so the action behaves like a plain AbstractAction until permission is
	 * withdrawn.
	 */
	protected boolean permitted = true;	// Whether the client is permitted to use this action.

	/**
	 * @see javax.swing.AbstractAction#AbstractAction()
	 */
	public BaseAbstractAction() {
		super();
	}

	/**
	 * @see javax.swing.AbstractAction#AbstractAction(String text)
	 */
	public BaseAbstractAction(String name) {
		super(name);
	}

	/**
	 * @see javax.swing.AbstractAction#AbstractAction(String text, Icon icon)
	 */
	public BaseAbstractAction(String name, Icon icon) {
		super(name, icon);
	}
	
	/**
	 * Manage permitted flag.
	 * 
	 * @return permitted
	 */
	public boolean isPermitted() {
		return (permitted);
	}

	/**
	 * @param permitted the permitted to set
	 */
	public void setPermitted(boolean permitted) {
		this.permitted = permitted;
		// Re-applies the current state through the override; once permitted is cleared the action
		// stays disabled, and restoring it does not re-enable the action by itself.
		setEnabled(isEnabled());
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Enabled only when both requested and permitted, so callers cannot enable an action that
		// is not permitted.
		super.setEnabled(enabled && permitted);
	}
}
