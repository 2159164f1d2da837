/*
 * Swing action with the localized check label and check icon that asks the audio player controller
 * to check the current recording. Its enabled state is set from outside; the player view enables
 * it only for V3 TRC files.
 */
package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CheckRecordingAction extends AbstractAction {
    private static final long serialVersionUID = -1266371112597880435L;

    private static Logger logger = LoggerFactory
            .getLogger(CheckRecordingAction.class);

    /**
     * May be null, in which case a click does nothing.
     */
    private AudioPlayerContextController controller;

    public CheckRecordingAction(AudioPlayerContextController controller) {
        super(LanguageBundle.getInstance().getText("btn.check"), ResourcesUtility
                .getCheckIcon(ImageSize.X16));
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any Throwable from the controller is logged here instead of propagating out of the event
        // handler.
        try {
            if (controller != null) {
                controller.checkRecording();
            }
        } catch (Throwable t) {
            logger.error("Unexpected problem: ", t);
        }

        return;
    }

}
