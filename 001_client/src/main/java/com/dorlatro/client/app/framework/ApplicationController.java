package com.dorlatro.client.app.framework;

import com.dorlatro.client.gui.WorkInProgressDialog;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.license.LicenseValidator;
import com.dorlatro.license.l4j.ProductLicense;
import com.dorlatro.license.l4j.ProductLicenseFactory;
import com.dorlatro.license.tral.ActivationLicense;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The controller of the application.
 */
public class ApplicationController
{
    private static Logger logger = LoggerFactory.getLogger(ApplicationController.class);
    
    /** The only instance of the application controller. */
    private static ApplicationController instance = null;

    /** The main frame of the application. */
    private ApplicationFrame mainFrame;
    /** The application properties. */
    private ApplicationProperties appProperties;
    /** The controller of the application's status bar. */
    private ApplicationStatusBarController statusBarController;
    /** The controller of the context view. */
    private ContextController contextController;
    
    /**
     * Checks the activation for the application. 
     * 
     * If this activation check fails in any way the application will not run.
     * 
     * @return true if activation is ok
     */
    private boolean checkActivation() {
        // First check the license key saved in the properties
        LicenseValidator licenseValidator = new LicenseValidator(appProperties);
        // A key already stored in the properties skips the dialog entirely.
        if (licenseValidator.isValid())
        {
            return true;
        }
        
        // Now add the popup where the user is advised to enter the license key.
        ProductLicenseFactory licenseFactory = new ProductLicenseFactory();
        // The factory gets an empty key, so a fresh license object is built for the dialog to fill
        // in. A null result ends the check as failed.
        ProductLicense productLicense = licenseFactory.create("");
        if (productLicense == null)
        {
            return false;
        }

        // The dialog is shown again until it yields a valid license or the user cancels, so a
        // rejected key never ends the loop by itself.
        while (!productLicense.isValid())
        {
            ProductLicenseActivationDialog licenseDlg =
                new ProductLicenseActivationDialog(ApplicationFrame.getInstance(), productLicense);
            licenseDlg.setVisible(true);

            // Cancelling the dialog fails the activation, and the caller then aborts the
            // application.
            if (false == licenseDlg.isOk())
            {
                return false;
            }

            productLicense = licenseDlg.getLicense();
            logger.info("New activation license stored");
            // Only the last license from the dialog is stored. The loop condition re-checks it
            // before the next round.
            appProperties.setProperty("activation.key", productLicense.getLicenseString());
            appProperties.store();
        }

        return true;
    }
    
    /**
     * Set the shutdown timer.
     */
    private void setShutdownTimer()
    {
        // The listener runs on the event dispatch thread when the timer fires, and ends the JVM
        // with status 0.
        ActionListener taskPerformer = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                System.exit(0);
            }
        };
        // This message is written before logging is shut down. Anything logged after
        // LogManager.shutdown() may be lost.
        logger.info("Application completed");
        LogManager.shutdown();
        // The 300 ms one-shot delay lets pending UI work, such as disposing the dialogs, finish
        // before System.exit runs.
        Timer shutdownTimer = new Timer(300, taskPerformer);
        shutdownTimer.setRepeats(false);
        shutdownTimer.start();
    }

    /**
     * Abort the application
     * 
     * This method is called when the application cannot be started or shutdown 
     * due to some fatal error
     */
    private void abortApplication()
    {
        // Show the error dialog
        Object[] options = { LanguageBundle.getInstance().getText("btn.ok") };
        // The dialog is modal, so the shutdown timer only starts after the user closes it.
        JOptionPane.showOptionDialog(
            mainFrame, 
            LanguageBundle.getInstance().getText("dlg.abort.message"),
            LanguageBundle.getInstance().getText("dlg.abort.title"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null, options, options[0]);
        
        // Set timer to shutdown
        setShutdownTimer();
    }
    
    /**
     * Launch a website in the default browser.
     *  
     * @param uri - The URI to open.
     * @return true if successful
     * @throws MalformedURLException on error
     */
    private boolean launchInBrowser(final String uri) throws MalformedURLException
    {
        try
        {
            // Both failure cases show an error dialog and fall through to return false. Only
            // success returns true.
            Desktop.getDesktop().browse(new URI(uri));
            return true;
        }
        catch (IOException e)
        {
            // The exception message is used as a text key for the language bundle.
            JOptionPane.showMessageDialog(
                this.mainFrame, 
                LanguageBundle.getInstance().getText(e.getMessage()),
                LanguageBundle.getInstance().getText("dlg.error.title"),
                JOptionPane.ERROR_MESSAGE);
        }
        catch (URISyntaxException e)
        {
            JOptionPane.showMessageDialog(
                this.mainFrame, 
                LanguageBundle.getInstance().getText(e.getMessage()),
                LanguageBundle.getInstance().getText("dlg.error.title"),
                JOptionPane.ERROR_MESSAGE);
        }

        return false;
    }
    
    /**
     * Get the instance of the application controller
     * @return the application controller
     */
    public static ApplicationController getInstance()
    {
        return instance;
    }

    /**
     * Constructor 
     */
    public ApplicationController(ApplicationFrame mainFrame, ApplicationProperties appProperties)
    {
        // if there is already an instance then return and do nothing
        if (instance != null)
        {
            // A second construction leaves every field of the new object unset, and getInstance()
            // keeps returning the first controller.
            return;
        }
        
        // set the instance of the singleton to point to this object
        instance = this;

        this.mainFrame = mainFrame;
        this.appProperties = appProperties;
        this.statusBarController = null;
        this.contextController = null;
    }

    /**
     * Set the status bar controller of the application
     * @param statusBarController
     */
    public void setStatusBarController(ApplicationStatusBarController statusBarController)
    {
        this.statusBarController = statusBarController;
    }
    
    /**
     * Set the context view controller of the application
     * @param contextController
     */
    public void setContextController(ContextController contextController)
    {
        this.contextController = contextController;
    }

    /**
     * Update the status of the application
     * @param status
     */
    public void updateStatus(String status)
    {
        if (statusBarController != null)
        {
            statusBarController.updateStatusBar(status);
        }
    }

    /**
     * Reset the status of the application
     */
    public void resetStatus()
    {
        if (statusBarController != null)
        {
            statusBarController.resetStatusBar();
        }
    }
    
    /**
     * Initialize the application.
     * 
     * @param cmdLineArgs command line arguments for the application
     */
    public void initApplication(String[] cmdLineArgs)
    {
        // Check the application activation.
        boolean bypassActivationCheck = Boolean.parseBoolean(System.getProperty("activation.key.bypass", "false"));
        // With the bypass property set to "true", checkActivation() is never called.
        if (!bypassActivationCheck && !checkActivation())
        {
            abortApplication();
            return;
        }
        
        // Initialize the context
        //
        // The pre-init stage runs on the current thread, the rest on a background worker.
        if (null != contextController)
        {
            // Pre-init runs on the caller's thread. Its failure schedules the abort on the event
            // thread and skips the background stages.
            if (!contextController.preInitContext())
            {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        abortApplication();
                    } 
                });
                return;
            }

            // Copied into a final local so the anonymous worker can read it.
            final String[] args = cmdLineArgs;
            final WorkInProgressDialog wipDialog = new WorkInProgressDialog();
            
            wipDialog.setLocationRelativeTo(mainFrame);
    
            SwingWorker<Object,Object> contextWorker = new SwingWorker<Object,Object>() {
    
                protected Object doInBackground() throws Exception
                {
                    // This runs off the event thread, so the abort is posted back with
                    // invokeLater, and postInitContext is skipped.
                    if (!contextController.initContext()) 
                    {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                abortApplication();
                            } 
                        });
                        return null;
                    }
                    
                    // A null argument array becomes an empty one, so postInitContext never
                    // receives null.
                    String[] actualArgs = ((args == null) ? new String[0] : args);
                    contextController.postInitContext(actualArgs);
    
                    return null;
                }
    
                protected void done()
                {
                    // get() rethrows any exception from doInBackground, wrapped in
                    // ExecutionException, so background failures reach the user here on the event
                    // thread.
                    try
                    {
                        get();
                    }
                    catch (ExecutionException ex)
                    {
                        JOptionPane.showMessageDialog(
                            ApplicationController.this.mainFrame, 
                            (ex.getCause() == null ? ex.getLocalizedMessage() : ex.getCause().getLocalizedMessage()),
                            LanguageBundle.getInstance().getText("dlg.error.title"),
                            JOptionPane.ERROR_MESSAGE);
                        ex.printStackTrace();
                    }
                    catch (InterruptedException iex)
                    {
                    	// ignore
                    }
                    
                    // The cursor reset and dialog disposal run on every path, including failure,
                    // so the wait state always ends.
                    ApplicationController.this.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    wipDialog.dispose();
                }
            };
            
            // The worker starts before the dialog is shown, because setVisible on the progress
            // dialog may block until done() disposes it.
            mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            contextWorker.execute();
    
            // This is the last step: the worker's done() disposes this dialog.
            wipDialog.setVisible(true);
        }
    }

    /**
     * Destroy the application
     */
    public void finiApplication()
    {
        final WorkInProgressDialog wipDialog = new WorkInProgressDialog();

        wipDialog.setLocationRelativeTo(mainFrame);
        
        SwingWorker<Object,Object> contextWorker = new SwingWorker<Object,Object>() {

            protected Object doInBackground() throws Exception
            {
                // A missing context controller still leads through done() to the shutdown timer.
                if (null != contextController)
                {
                    contextController.finiContext();
                }
                
                return null;
            }

            protected void done()
            {
                try
                {
                    get();
                }
                catch (ExecutionException ex)
                {
                    JOptionPane.showMessageDialog(
                        ApplicationController.this.mainFrame, 
                        (ex.getCause() == null ? ex.getLocalizedMessage() : ex.getCause().getLocalizedMessage()),
                        LanguageBundle.getInstance().getText("dlg.error.title"),
                        JOptionPane.ERROR_MESSAGE);
                    ex.printStackTrace();
                }
                catch (InterruptedException iex)
                {
                	// ignore
                }
                
                ApplicationController.this.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                wipDialog.dispose();
                
                // Shutdown is scheduled even when finiContext threw, after its error dialog is
                // closed.
                setShutdownTimer();
            }
        };
        
        mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        contextWorker.execute();
        
        wipDialog.setVisible(true);
    }
    
    /**
     * Exit the application
     */
    public void exitApplication()
    {
        // Show the confirm exit dialog
        Object[] options = { LanguageBundle.getInstance().getText("btn.yes"),
                             LanguageBundle.getInstance().getText("btn.no") };
        // The default button is "No". A closed dialog returns -1, which matches no case, so the
        // application keeps running.
        int selection = JOptionPane.showOptionDialog(
            mainFrame,
            LanguageBundle.getInstance().getText("dlg.exit.message"),
            LanguageBundle.getInstance().getText("dlg.exit.title"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null, 
            options, 
            options[1]);

        // Perform shutdown task.
        switch (selection)
        {
        // Index 0 is the "Yes" option in the options array.
        case 0:
            finiApplication();
            break;
        }
    }

    /**
     * Show the license dialog
     *
     */
	public void showLicense()
    {
        String activationKey = appProperties.getProperty("activation.key", "");
        // Only keys of length 34 or 28 take the activation-license path below. Empty (also a
        // missing property) or other lengths go to the product-license status dialog.
        if ("".compareTo(activationKey) == 0 || (activationKey.length() != 34 && activationKey.length() != 28))
        {
            ProductLicenseFactory licenseFactory = new ProductLicenseFactory();
            ProductLicense productLicense = licenseFactory.create(activationKey);
            if (productLicense == null)
            {
                return;
            }
            
            ProductLicenseStatusDialog licenseDlg = 
                new ProductLicenseStatusDialog(ApplicationFrame.getInstance(), productLicense);
            licenseDlg.setVisible(true);
            return;
        }
        
        ActivationLicense activationLicense = null;
        try
        {
            activationLicense = new ActivationLicense(activationKey);
        }
        catch (Exception e)
        {
            logger.warn("Application configuration contains a corrupt activation license key");
            // A key that fails to parse is replaced by a placeholder so the dialog can still be
            // shown.
            activationLicense = new ActivationLicense("0000000000000000000000000000");
        }
        // The application id comes from a system property and defaults to 0, as does a
        // non-numeric value.
        short applicationId = 0;
        try
        {
            applicationId = Short.parseShort(System.getProperty("activation.key.appid", "0"));
        }
        catch (NumberFormatException e)
        {
            logger.warn("Application id is not numeric: " + System.getProperty("activation.key.appid"));
        }
        ActivationLicenseDialog licenseDlg = new ActivationLicenseDialog(ApplicationFrame.getInstance(), activationLicense, applicationId, false);
        licenseDlg.setVisible(true);
    }

    /**
     * Show the home page of the product website
     */
    public void showWebsite()
    {
        try
        {
            launchInBrowser("http://www.product-site.example/");
        }
        catch (MalformedURLException e)
        {
        }
    }

    /**
     * Show the forum of the product website
     */
    public void showForum()
    {
        try
        {
            launchInBrowser("http://www.product-site.example/forum");
        }
        catch (MalformedURLException e)
        {
        }
    }

    /**
     * Show an about dialog of the application or other for the current context 
     */
    public void aboutApplication()
    {
        boolean showDefaultDlg = true;
        if (contextController != null)
        {
            // A context that handles the about action itself returns true, which suppresses the
            // default dialog.
            showDefaultDlg = !contextController.aboutContext();
        }
        
        if (showDefaultDlg)
        {
            // Set up an dialog with application information.
            JOptionPane.showMessageDialog(
                mainFrame, 
                LanguageBundle.getInstance().getText("dlg.about.message"),
                LanguageBundle.getInstance().getText("dlg.about.title"),
                JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
