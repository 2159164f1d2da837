/*
 * Swing action that passes a press to the controller's saveEventAs operation. It is labelled with
 * the language bundle's "btn.save.as" text and a 16-pixel save icon, and anything thrown is logged
 * rather than passed back to Swing.
 */
package com.dorlatro.client.context.event.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that starts save event as.
 */
class SaveEventAsAction extends AbstractAction {
	
	private static final long serialVersionUID = -6979932097192040986L;
	
	private static Logger logger = LoggerFactory.getLogger(SaveEventAsAction.class);

    private EventPlayerContextController controller;

    /** Main constructor. */
    public SaveEventAsAction(EventPlayerContextController controller) {
        // The label is read once here, so a later language change does not relabel this action.
        super(LanguageBundle.getInstance().getText("btn.save.as")
                , ResourcesUtility.getSaveIcon(ImageSize.X16));
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // With a null controller, a press does nothing.
            if (this.controller != null) {
                this.controller.saveEventAs();
            }
        } catch (Throwable t) {
            logger.error("Unexpected problem: ", t);
        }
    }
}
