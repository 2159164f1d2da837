package com.dorlatro.client.context.event.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to implement removing selected
 * segments from the current event.
 */
class RemoveSegmentsAction extends AbstractAction {
    private static final long serialVersionUID = -8934184005878519526L;
    private static Logger logger = LoggerFactory.getLogger(RemoveSegmentsAction.class);

    /** Controller for the action */
    private EventPlayerContextController controller;

    /**
     * Create Remove Segments action.
     * @param controller Controller to driver this action
     */
    public RemoveSegmentsAction(EventPlayerContextController controller) {
        // Unlike the icon-only actions, this one has a localized label as well as an icon.
        super(LanguageBundle.getInstance().getText("btn.remove"), ResourcesUtility.getRemoveIcon(ImageSize.X16));
        this.controller = controller;
    }

    /**
     * If the controller is set then call it to remove
     * the selected segments.
     * @param e Action event
     */
    public void actionPerformed(ActionEvent e) {
        // Any throwable is caught and logged so a failing removal never propagates out of the
        // Swing event handler.
        try {
            // Let the controller perform the operation
            if (controller != null) {
                controller.removeSegments();
            }
        }
        catch (Throwable t) {
            logger.error("Unexpected problem: ", t);
        }
    }
}
