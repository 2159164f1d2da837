/*
 * Icon-only Swing action that asks the audio player controller to open a recording, logging any
 * Throwable instead of rethrowing it. When the controller is null, a click does nothing.
 */
package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OpenRecordingAction extends AbstractAction {
    private static final long serialVersionUID = 3514008104705862259L;

    private static Logger logger = LoggerFactory
            .getLogger(OpenRecordingAction.class);

    private AudioPlayerContextController controller;

    public OpenRecordingAction(AudioPlayerContextController controller) {
        // A null name leaves the button with only the open icon.
        super(null, ResourcesUtility.getOpenIcon(ImageSize.X16));
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (controller != null) {
                controller.openRecording();
            }
        } catch (Throwable t) {
            logger.error("Unexpected problem: ", t);
        }

        return;
    }

}
