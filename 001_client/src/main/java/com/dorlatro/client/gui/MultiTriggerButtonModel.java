package com.dorlatro.client.gui;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.DefaultButtonModel;
import javax.swing.SwingWorker;

/**
 * The Class MultiTriggerButtonModel.
 */
public class MultiTriggerButtonModel extends DefaultButtonModel {
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 4477906380834307433L;

    /*
     * (non-Javadoc)
     * @see javax.swing.DefaultButtonModel#setPressed(boolean)
     */
    @Override
    public void setPressed(boolean b) {
        SwingWorker<Object, Object> contextWorker;

        if (isPressed() != b && isEnabled()) {
            if (b) {
                // The state bit is changed directly so that release does not fire the usual single
                // action.
                stateMask |= PRESSED;
            } else {
                stateMask &= ~PRESSED;
            }
            if (isPressed() && isArmed()) {
                // Modifiers are those of the event that pressed the button, reused for every
                // repeat.
                final AWTEvent currentEvent = EventQueue.getCurrentEvent();
                // Fire the action repeatedly while the button is held down
                contextWorker = new SwingWorker<Object, Object>() {

                    @Override
                    protected Object doInBackground() throws Exception {
                        int modifiers = 0;
                        if (currentEvent instanceof InputEvent) {
                            modifiers = ((InputEvent) currentEvent).getModifiers();
                        } else if (currentEvent instanceof ActionEvent) {
                            modifiers = ((ActionEvent) currentEvent).getModifiers();
                        }
                        final int eventModifiers = modifiers;
                        do {
                            // Fired on the event dispatch thread; the worker waits for it, then
                            // reads the pressed state the event thread left.
                            EventQueue.invokeAndWait(() -> fireActionPerformed(new ActionEvent(MultiTriggerButtonModel.this,
                                    ActionEvent.ACTION_PERFORMED, getActionCommand(), EventQueue.getMostRecentEventTime(),
                                    eventModifiers)));
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                // no-op
                            }
                        } while (isPressed());
                        return null;
                    }
                };
                contextWorker.execute();
            }
            fireStateChanged();
        }
    }
}
