/*
 * Toolbar or menu action, labelled from the language bundle with a 16-pixel add icon, that hands
 * the click to the controller's addSegments. It does nothing if no controller was supplied, and
 * any failure is logged instead of being thrown.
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
 * Add segment(s).
 *<p>
 *
 */
class AddSegmentsAction extends AbstractAction {
    private static final long serialVersionUID = -8767666995723394727L;
    private static Logger logger = LoggerFactory.getLogger(AddSegmentsAction.class);
    
    private EventPlayerContextController controller;
    
    public AddSegmentsAction(EventPlayerContextController controller) {
        super(LanguageBundle.getInstance().getText("btn.add"), ResourcesUtility.getAddIcon(ImageSize.X16));
        this.controller = controller;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // A null controller is allowed and simply makes the action a no-op.
            if (controller != null) {
                controller.addSegments();
            }
        } catch (Throwable t) {
            logger.error("Unexpected problem: ", t);
        }
    }
}
