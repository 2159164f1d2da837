/*
 * Logs focus diagnostics. Once start registers it with the keyboard focus manager captured at
 * construction, each time a component gains focus it writes the root frame's whole traversal order
 * and then the current focus owner to the log, until stop removes it.
 */
package com.dorlatro.client.gui;

import java.awt.Component;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class FocusOwnerTracker implements PropertyChangeListener {
	private static final String FOCUS_OWNER = "focusOwner";
	
	
    private static Logger logger = Logger.getLogger(FocusOwnerTracker.class.getName());

    private KeyboardFocusManager focusManager;
    private JFrame root;
	
	
    public FocusOwnerTracker(JFrame root) {
        focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        this.root = root;
        
        Logger l;
		try {
			l = Logger.getLogger("java.awt.focus.Component");
			// Raises the AWT focus logger to FINEST; setLevel can throw SecurityException when a
			// security manager forbids it, and that is only printed.
			l.setLevel(Level.FINEST);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
    }
	
	
	/**
	 * start and stop must be called on the same instance, since removal matches the registered
	 * listener.
	 */
	public void start() {
        focusManager.addPropertyChangeListener(FOCUS_OWNER, this);
	}	
	
	public void stop() {
		focusManager.removePropertyChangeListener(FOCUS_OWNER, this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getNewValue() == null) {
			// only interested when a component gains focus
			return;
		}
		
        logger.log(Level.INFO, "FOCUS POLICY START");
		FocusTraversalPolicy p = root.getFocusTraversalPolicy();
		Component c = p.getFirstComponent(root);
		Component lc = p.getLastComponent(root);
		if (c != null && lc != null) {
			// Walks from the first component to the last with getComponentAfter; the last one is
			// logged after the loop because the loop stops on reaching it.
			while (!c.equals(lc)) {
		        logger.log(Level.INFO, "FOCUS POLICY: " + c.toString());
		        c = p.getComponentAfter(root, c);
			}
	        logger.log(Level.INFO, "FOCUS POLICY: " + c.toString());
		}
        logger.log(Level.INFO, "FOCUS POLICY END");

        
		Component fc = focusManager.getFocusOwner();
		if (fc != null ) {
	        logger.log(Level.INFO, "FOCUS: " + fc.toString());
		}
		else {
	        logger.log(Level.INFO, "FOCUS owned by null");
		}
	}
}
