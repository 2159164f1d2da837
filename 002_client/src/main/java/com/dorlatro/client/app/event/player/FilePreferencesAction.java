/*
 * Opens the preferences dialog for the shared player properties, and shows an information message
 * over the application frame if the dialog reports that the user confirmed it. Any error raised
 * along the way is logged and not shown to the user.
 */
package com.dorlatro.client.app.event.player;

import com.dorlatro.client.app.framework.ApplicationFrame;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File->Preferences button action
 */
class FilePreferencesAction extends AbstractAction {

    private static final long serialVersionUID = -6776497203534484297L;
    private static Logger logger = LoggerFactory.getLogger(FilePreferencesAction.class);

    /*
     * Parent properties
     */
    private EventPlayerProperties appProperties;

    /**
     * Constructor.
     * @param appProperties parent properties
     */
    public FilePreferencesAction(EventPlayerProperties appProperties) {
        // The menu label comes from the language bundle, so it follows the active locale.
        super(LanguageBundle.getInstance().getText("menu.file.preferences"));
        this.appProperties = appProperties;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Show it
            EventPlayerPreferencesDialog dlgPreferences = new EventPlayerPreferencesDialog(ApplicationFrame.getInstance(), appProperties, true);
            dlgPreferences.setVisible(true);

            // Notify if preferences have changed
            if (dlgPreferences.isOk()) {
                JOptionPane.showMessageDialog(ApplicationFrame.getInstance(),
                        LanguageBundle.getInstance().getText("info.properties.restart"),
                        LanguageBundle.getInstance().getText("dlg.info.title"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Throwable t) {
            // Catching Throwable keeps failures from escaping into the Swing event thread; the
            // user gets no feedback, only a log entry.
            logger.error("Unexpected", t);
        }
    }
}
