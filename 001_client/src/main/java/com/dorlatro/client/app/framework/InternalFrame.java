/*
 * Hosts a context view in an internal frame and drives its controller's lifecycle from frame
 * events. Opening the frame runs preInitContext, initContext and postInitContext on a SwingWorker
 * while a wait cursor and a work-in-progress dialog are shown. A failing stage stops the rest,
 * reports an error and disposes the frame. Closing runs finiContext on another worker unless a
 * failed initialisation already did, and a view without a controller gets neither step.
 */
package com.dorlatro.client.app.framework;

import com.dorlatro.client.gui.WorkInProgressDialog;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.Cursor;
import java.util.concurrent.ExecutionException;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalFrame extends JInternalFrame {
    /******************************************************
     * STATICS
     ******************************************************/
    private static final long serialVersionUID = -8164342745067114958L;
    private static Logger logger = LoggerFactory.getLogger(InternalFrame.class);

    /******************************************************
     * INNER CLASSES
     ******************************************************/
    private class FrameEventListener implements InternalFrameListener {
	/** Set once a failed initialisation has finalised the context, so that closing does not again. */
	private boolean contextFinalised = false;

	public void internalFrameActivated(InternalFrameEvent e) {}
	public void internalFrameDeactivated(InternalFrameEvent e) {}
	
	public void internalFrameOpened(InternalFrameEvent e) {
	    ContextController contextController = contextView.getController();

	    if (null != contextController) {
		// Created outside the worker so that done() can dispose it on the event thread.
		final WorkInProgressDialog wipDialog = new WorkInProgressDialog();
		wipDialog.setLocationRelativeTo(InternalFrame.this);

		SwingWorker<Object, Object> contextWorker = new SwingWorker<Object, Object>() {
		    // Starts true; each failing stage clears it, and done() reads it on the event thread.
		    boolean initOk = true;
		    
		    @Override
		    protected Object doInBackground() throws Exception {
			try {
			    // Each stage runs only if every earlier one returned true: if preInitContext
			    // returns false, initContext and postInitContext are both skipped.
			    if (!contextController.preInitContext()) {
				initOk = false;
			    }
			    if (initOk) {
				if (!contextController.initContext()) {
				    initOk = false;
				}
			    }
			    if (initOk) {
				// Post-initialisation gets an empty argument array, and focus is handed to the
				// view through invokeLater because Swing components belong to the event dispatch
				// thread.
				contextController.postInitContext(new String[0]);
				SwingUtilities.invokeLater(contextView::setInitialFocus);
			    }
			}
			catch (Throwable t) {
			    logger.error("Unexpected problem", t);
			    // Set before finiContext, so the dispose queued by done() fires
			    // internalFrameClosed without finalising again; a stage that only returns false
			    // leaves the flag clear, so closing still finalises.
			    contextFinalised = true;
			    try {
				contextController.finiContext();
			    }
			    catch (Throwable t1) {}
			    initOk = false;
			}
			return null;
		    }

		    @Override
		    protected void done() {
			// get() rethrows anything doInBackground let escape as an ExecutionException, whose
			// cause's message is shown when there is one.
			try {
			    get();
			}
			catch (ExecutionException e) {
			    JOptionPane.showMessageDialog(
				    InternalFrame.this,
				    (e.getCause() == null ? e.getLocalizedMessage() : e.getCause().getLocalizedMessage()),
				    LanguageBundle.getInstance().getText("dlg.error.title"), JOptionPane.ERROR_MESSAGE);
			    e.printStackTrace();
			}
			catch (InterruptedException e) {}
			
			// The cursor is reset and the progress dialog is closed whatever the outcome.
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			wipDialog.dispose();

			if (!initOk) {
			    // The standard message dialog is modal, so the frame is disposed only after the
			    // user dismisses it, and that disposal fires internalFrameClosed.
			    JOptionPane.showMessageDialog(
				    InternalFrame.this, 
				    LanguageBundle.getInstance().getText("error.application.init", new String[] { getTitle() }),
				    LanguageBundle.getInstance().getText("dlg.error.title"), 
				    JOptionPane.ERROR_MESSAGE);
			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    InternalFrame.this.dispose();				    
				}
			    });
			}			
		    }
		};

		// The worker is started before the progress dialog is shown, because done() is what closes
		// that dialog.
		InternalFrame.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		contextWorker.execute();
		wipDialog.setVisible(true);
	    }
	}
	
	public void internalFrameClosing(InternalFrameEvent e) {}
	
	/**
	 * Finalisation also runs on a worker thread, which logs any exception it throws; a failed
	 * initialisation has already finalised the context.
	 */
	public void internalFrameClosed(InternalFrameEvent e) {
	    ContextController contextController = contextView.getController();
	    if (contextController != null && !contextFinalised) {
		SwingWorker<Object, Object> contextWorker = new SwingWorker<Object, Object>() {
		    @Override
		    protected Object doInBackground() throws Exception {
			try {
			    contextController.finiContext();
			}
			catch (Throwable t) {
			    logger.error("Unexpected problem", t);
			}
			return null;
		    }			
		};
		contextWorker.execute();
	    }
	}
	
	public void internalFrameIconified(InternalFrameEvent e) {}
	
	public void internalFrameDeiconified(InternalFrameEvent e) {}
    }

    /******************************************************
     * MEMBERS
     ******************************************************/
    protected ContextView contextView;

    /******************************************************
     * PROTECTED
     ******************************************************/
    protected InternalFrameIconUI getFrameIconUI() {
	// By default there is no custom icon UI, so the desktop icon keeps its look-and-feel UI;
	// subclasses override this to supply one.
	return null;
    }

    /**
     * Runs from the constructor, so any override of this method or of getFrameIconUI runs before
     * the field initialisers of a subclass.
     */
    protected void initComponents() {
	setContentPane(contextView.getView());
	InternalFrameIconUI iconUi = getFrameIconUI();
	if (iconUi != null) {
	    getDesktopIcon().setUI(getFrameIconUI());
	}
	pack();
    }

    /******************************************************
     * CONSTRUCTOR
     ******************************************************/
    public InternalFrame(String title, ContextView contextView) {
	// The title argument is a language-bundle key, not display text; the four flags make the frame
	// resizable, closable, maximizable and iconifiable.
	super(LanguageBundle.getInstance().getText(title), true, true, true, true);
	this.contextView = contextView;
	initComponents();
	addInternalFrameListener(new FrameEventListener());
    }

    /******************************************************
     * PUBLICS
     ******************************************************/
    public ContextView getContextView() {
	return contextView;
    }
}
