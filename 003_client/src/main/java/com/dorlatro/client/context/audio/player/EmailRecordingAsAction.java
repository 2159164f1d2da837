/*
 * Swing action with the localized email label and email icon that asks the controller to email the
 * current recording. Its setEnabled override leaves it disabled whenever EmailService reports that
 * email is not working, no matter what value the caller asked for.
 */
package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.email.EmailService;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EmailRecordingAsAction extends AbstractAction {
    private static final long serialVersionUID = 477158745132452673L;

    private static Logger logger = LoggerFactory
            .getLogger(EmailRecordingAsAction.class);

    private AudioPlayerContextController controller;

    public EmailRecordingAsAction(AudioPlayerContextController controller) {
        super(LanguageBundle.getInstance().getText("btn.email.as"), ResourcesUtility
                .getEmailIcon(ImageSize.X16));
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any Throwable from the controller is logged and not rethrown; nothing happens when
        // controller is null.
        try {
            if (controller != null) {
                controller.emailRecordingAs();
            }
        } catch (Throwable t) {
            logger.error("Unexpected problem: ", t);
        }

        return;
    }

    /**
     * Override to watch for Email to be enabled.
     * 
     * @param newValue The value to set.
     */
    @Override
    public void setEnabled(boolean newValue) {
        // The email status is read on each setEnabled call, so a change in that status shows only
        // on the next call.
        if (!EmailService.getInstance().isEmailWorking()) {
            super.setEnabled(false);
        } else {
            super.setEnabled(newValue);
        }
    }
}
