/*
 * Icon-only Swing action that tells the audio player controller to pause, and does nothing when
 * the controller is null. The player view uses it on a toggle button whose selected state the view
 * sets from the player state.
 */
package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PauseAction extends AbstractAction {
    private static final long serialVersionUID = 8059293996361688604L;

    private static Logger logger = LoggerFactory.getLogger(PauseAction.class);

    private AudioPlayerContextController controller;

    public PauseAction(AudioPlayerContextController controller) {
        super(null, ResourcesUtility.getMediaPauseIcon(ImageSize.X16));
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any Throwable from pause is logged instead of reaching the event handler's caller.
        try {
            if (controller != null) {
                controller.pause();
            }
        } catch (Throwable t) {
            logger.error("Unexpected problem: ", t);
        }

        return;
    }
}
