/*
 * Focus listener that selects all the text when a text component gains focus, so typing replaces
 * it; focus from other sources is ignored.
 */
package com.dorlatro.client.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

public class SelectAllTextFocusListener implements FocusListener {
  public void focusGained(FocusEvent e) {
    if (e.getSource() instanceof JTextComponent) {
      JTextComponent c = (JTextComponent)e.getSource();
      c.selectAll();
    }
  }

  public void focusLost(FocusEvent e) {
  }
}
