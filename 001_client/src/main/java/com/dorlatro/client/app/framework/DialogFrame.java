/*
 * Shows a context view in a dialog and runs its controller's lifecycle from window events. On
 * opening, a SwingWorker runs preInitContext, initContext and postInitContext in that order off
 * the event thread, while the wait cursor is set and a work-in-progress dialog is shown. If any
 * stage fails, done() reports an error and disposes the dialog from another worker. Disposing
 * fires windowClosed, which runs finiContext on a worker unless the failure path has already
 * finalised. The contextFinalised flag carries that state from the worker to the listener.
 */
package com.dorlatro.client.app.framework;

import com.dorlatro.client.gui.WorkInProgressDialog;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.Cursor;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dialog hosting a context view
 */
public class DialogFrame extends JDialog
{
    private static final long serialVersionUID = -2991344808096620736L;
    private static Logger logger = LoggerFactory.getLogger(DialogFrame.class);
    
    /**
     * Only windowOpened and windowClosed do any work; the other callbacks are empty.
     */
    private class WindowEventListener implements WindowListener
    {
        /** Set once a failed init has finalised the context, so that closing does not again. */
        private boolean contextFinalised = false;

        public void windowOpened(WindowEvent e)
        {
            // With no controller, nothing runs and no progress dialog or wait cursor appears.
            final ContextController contextController = contextView.getController();
            if (null != contextController)
            {
                final WorkInProgressDialog wipDialog = new WorkInProgressDialog();
                
                wipDialog.setLocationRelativeTo(DialogFrame.this);
        
                SwingWorker<Object,Object> contextWorker = new SwingWorker<Object,Object>() {
        
                    // The flag is written in doInBackground and read in done(), which runs after
                    // doInBackground has returned.
                    boolean initOk = true;
                    
                    protected Object doInBackground() throws Exception
                    {
                        try
                        {
                            // Each stage runs only if the earlier ones succeeded. For example, if
                            // preInitContext returns false, initContext and postInitContext are
                            // skipped and initOk stays false.
                            if (!contextController.preInitContext()) 
                            {
                                initOk = false;
                            }
                            
                            if (initOk && !contextController.initContext()) 
                            {
                                initOk = false;
                            }
                            
                            if (initOk)
                            {
                                // The context gets an empty argument array here, not command-line
                                // arguments.
                                contextController.postInitContext(new String[0]);
                                // The view's focus is set through invokeLater because this code
                                // runs on the worker thread, not the event thread.
                                SwingUtilities.invokeLater(contextView::setInitialFocus);
                            }
                        }
                        catch (Throwable t)
                        {
                            logger.error("Unexpected problem", t);
                            // The flag is set before finiContext so that windowClosed, which the
                            // failure path later triggers, does not finalise a second time, even
                            // if finiContext throws.
                            contextFinalised = true;
                            try
                            {
                                contextController.finiContext();
                            }
                            catch (Throwable th)
                            {
                                // ignore
                            }
                            initOk = false;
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
                                DialogFrame.this, 
                                (ex.getCause() == null ? ex.getLocalizedMessage() : ex.getCause().getLocalizedMessage()),
                                LanguageBundle.getInstance().getText("dlg.error.title"),
                                JOptionPane.ERROR_MESSAGE);
                            ex.printStackTrace();
                        }
                        catch (InterruptedException iex)
                        {
                        }
                        
                        // The cursor is restored and the progress dialog closed on both success
                        // and failure.
                        DialogFrame.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        wipDialog.dispose();
                        
                        if (!initOk)
                        {
                            // The message text is built with the dialog's title as its argument.
                            JOptionPane.showMessageDialog(
                                DialogFrame.this, 
                                LanguageBundle.getInstance().getText("error.application.init", new String[] { DialogFrame.this.getTitle() }),
                                LanguageBundle.getInstance().getText("dlg.error.title"),
                                JOptionPane.ERROR_MESSAGE);
                            
                            SwingWorker<Object,Object> contextWorker = new SwingWorker<Object,Object>() {
                                @Override
                                protected Object doInBackground() throws Exception {
                                    // dispose runs from a background worker. It fires
                                    // windowClosed, which finalises the context unless the
                                    // failure already has.
                                    DialogFrame.this.dispose();
                                    return null;
                                }
                            }; 
                            contextWorker.execute(); 
                        }
                    }
                };
                
                // The worker is started before the progress dialog is shown, and done() disposes
                // that dialog when the work ends.
                contextWorker.execute();
        
                DialogFrame.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                wipDialog.setVisible(true);
            }
        }
    
        public void windowActivated(WindowEvent e)
        {
        }
    
        public void windowDeactivated(WindowEvent e)
        {
        }
    
        public void windowIconified(WindowEvent e)
        {
        }
    
        public void windowDeiconified(WindowEvent e)
        {
        }
    
        public void windowClosing(WindowEvent e)
        {
        }
    
        public void windowClosed(WindowEvent e)
        {
            final ContextController contextController = contextView.getController();
            // This skips finalising when the failed init has already run finiContext.
            if (contextController != null && !contextFinalised)
            {
                // finiContext runs off the event thread so closing does not freeze the UI. Its
                // exceptions are logged here, since no done() reads the result.
                SwingWorker<Object,Object> contextWorker = new SwingWorker<Object,Object>() {
                    @Override
                    protected Object doInBackground() throws Exception
                    {
                        try
                        {
                            contextController.finiContext();
                        }
                        catch (Throwable t)
                        {
                            logger.error("Unexpected problem", t);
                        }
                        return null;
                    }
                };
                
                contextWorker.execute();
            }
        }
    }

    /** The dynamic part of this application. */
    protected ContextView contextView;

    /**
     * This is called from the constructor before the window listener is added. The view's
     * component becomes the whole content pane, so contextView must not be null here.
     */
    protected void initComponents()
    {
        // Set the content pane of the application
        setContentPane(contextView.getView());

        // Layout components 
        pack();
    }
    
    /**
     * Constructor 
     */
    public DialogFrame(JFrame owner, String title, ContextView contextView)
    {
        // Owner and title go to JDialog; the context view is set only after this call returns.
        super(owner, title);

        this.contextView = contextView;
        // The content is laid out before the listener is added, so windowOpened finds the view
        // already in place.
        initComponents();
        // Closing disposes the dialog, so windowClosed finalises the context.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowEventListener());
    }
    
    public ContextView getContextView()
    {
        return contextView;
    }
}
