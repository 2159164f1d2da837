/*
 * Provides a modal dialog frame that reads and writes one settings object of type T for the
 * recorder described by recorderDto, leaving the form, validation and the remote calls to
 * subclasses. Opening the window triggers a fetch. Fetch and apply each obtain a Callable from the
 * subclass and run it on a SwingWorker, streaming status text into the progress area while Fetch,
 * Apply, Cancel and the close button are disabled. A finished fetch stores its result in
 * settingsDto and passes it to showSettings, while a finished apply re-enables the actions and
 * fetches again so the form reflects what the recorder now holds.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.exception.ValidationException;
import com.dorlatro.client.recorder.RecorderDTO;
import com.dorlatro.i18n.I18NException;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EditSettingsDialog<T> extends JDialog {
	
	private static final long serialVersionUID = 6287966996601055955L;
	protected static Logger logger = LoggerFactory.getLogger(EditSettingsDialog.class);
	
	// parameters
	protected T settingsDto;
	protected JFrame owner;
	/**
	 * Only its description is read here, to word the progress messages; a null value makes each
	 * fetch and apply fail at its first message.
	 */
	protected RecorderDTO recorderDto;
	
	// UI
	protected JPanel wipPanel;
	protected LineLimitedTextArea txtProgress;
	protected JButton btnFetch;
	protected JButton btnApply;
	protected JButton btnCancel;
	protected FetchAction fetchAction;
	protected ApplyAction applyAction;
	protected CancelAction cancelAction;
	
	// ///////////////////
	// Event handling 
	// ///////////////////
	
	protected class FetchAction extends AbstractAction {

		private static final long serialVersionUID = 1048533676827243662L;

		public FetchAction() {
			super(LanguageBundle.getInstance().getText("btn.fetch"));
		}
        
		@Override
		public void actionPerformed(ActionEvent e) {
			fetchSettings();
		}
	};
	protected class ApplyAction extends AbstractAction {

		private static final long serialVersionUID = 1741665237426491849L;

		public ApplyAction() {
			super(LanguageBundle.getInstance().getText("btn.apply"));
		}
        
		@Override
		public void actionPerformed(ActionEvent e) {
			applySettings();
		}
	};
	protected class CancelAction extends AbstractAction {

		private static final long serialVersionUID = -5867188985966284073L;

		public CancelAction() {
			super(LanguageBundle.getInstance().getText("btn.cancel"));
		}
        
		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	};
	
	
	// ///////////////////
	// fetch/apply framework 
	// ///////////////////
	
	protected void disableSettingsActions() {		
		// Ignoring the window close button while a worker runs keeps the dialog alive until its
		// done handler has updated the form.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		fetchAction.setEnabled(false);
		applyAction.setEnabled(false);
	}
	
	protected void enableSettingsActions() {		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		fetchAction.setEnabled(true);
		applyAction.setEnabled(true);
	}

	
	
	/**
	 * Returning null makes fetchSettings do nothing at all: no worker and no change to the buttons
	 * or status.
	 */
	protected abstract Callable<T> getFetchCallable();
	
	/**
	 * A validation failure is only logged, not shown to the user, and it stops the apply before
	 * any worker is created.
	 */
	protected boolean isOkToApply() {		
		try {
			validateDataEntry();
			return true;
		} catch (ValidationException e) {
			logger.error("", e);
			return false;
		}
	}	
	protected abstract Callable<T> getApplyCallable();
	
	/**
	 * When non-null, this runs on the worker thread right after the apply callable, and any
	 * non-null string it returns is added to the progress text.
	 */
	protected Callable<String> getPostApplyCallable() {
		return null;
	}
	
	protected void fetchSettings() {
		fetchSettings(true);
	}
	
	/**
	 * With clearStatus false the existing progress text is kept, so after an apply the refetch
	 * messages follow the apply messages.
	 */
	protected void fetchSettings(boolean clearStatus) {
		
		Callable<T> fetcher = getFetchCallable();
		if (fetcher == null)
			return;
		
		final Callable<T> fetchCallable = fetcher;
		
		SwingWorker<T, String> worker = new SwingWorker<T, String>() {
			
			@Override
			protected T doInBackground() throws Exception {
				// Starting from the current settingsDto means a failed fetch hands the previous
				// settings back to done, which shows them again.
				T dto = settingsDto;
				try {
					
					publish(LanguageBundle.getInstance().getText("info.recorder.settings.fetching", recorderDto.description));

					dto = fetchCallable.call();
					
					publish(LanguageBundle.getInstance().getText("info.recorder.done"));
					
				} catch (Exception e) {
					// Failures are caught here rather than rethrown, so they end up as progress
					// lines and log entries; an I18NException is rendered from its message key and
					// arguments.
					if (e instanceof I18NException) {
						I18NException ie = (I18NException)e;
						publish(LanguageBundle.getInstance().getText(ie.getMessageKey(), ie.getMessageArgs()));
						logger.error(LanguageBundle.getInstance().getText(ie.getMessageKey(), ie.getMessageArgs()), ie);
					}
					else {
						publish(e.getLocalizedMessage());
						logger.error("", e);
					}
				}
				return dto;
			}
			// Runs on the event thread with the messages published since its last call, one line
			// each.
			@Override
			protected void process(List<String> chunks) {
			    for (String s : chunks) {
			    	txtProgress.append(s + "\n");
			    }
			}
			
			@Override
			protected void done() {
				try {
					// get does not block here, because done runs only after doInBackground has
					// finished; showSettings therefore runs on the event thread.
					settingsDto = get();					
					showSettings(settingsDto);
				} catch (ExecutionException e) {
		        	// Only throwables that escape the catch in doInBackground reach this branch;
		        	// the cause's message is preferred over the wrapper's.
		        	JOptionPane.showMessageDialog(owner, 
		        								  e.getCause() == null ? e.getLocalizedMessage() : e.getCause().getLocalizedMessage(), 
		        								  LanguageBundle.getInstance().getText("dlg.error.title"),
		        								  JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				} catch (InterruptedException e) {
				} finally {
					// Runs on every outcome, so the actions, close button and indicator are
					// restored after each fetch.
					fetchSettingsDone();
				}
			}		
		};
		
    	if (clearStatus)
    		txtProgress.setText("");
		
		// The actions are disabled before the worker starts, so no second fetch or apply can begin
		// until the done handler re-enables them.
		disableSettingsActions();
		cancelAction.setEnabled(false); // don't allow to cancel
		worker.execute();
		wipPanel.setVisible(true);
	}
	
	protected void fetchSettingsDone() {
		enableSettingsActions();
		cancelAction.setEnabled(true);
		wipPanel.setVisible(false);
	}
	
	protected void applySettings() {

		// this code acts as a wrapper to allow the developer to 'override' isOkToApply
		if (!isOkToApply()) 
        	return;
		
		Callable<T> applier = getApplyCallable();
		if (applier == null)
			return;
		
		// have to create working local vars for the anonymous inner worker class
		final Callable<T> applyCallable = applier;
		// Obtained once here, on the event thread, and reused inside the worker.
		final Callable<String> postApplyCallable = getPostApplyCallable();
		
		SwingWorker<Object, String> worker = new SwingWorker<Object, String>() {
			
			@Override
			protected Object doInBackground() throws Exception {

				try {
					publish(LanguageBundle.getInstance().getText("info.recorder.settings.applying", recorderDto.description));

					// The result is discarded; the new values are read back by the refetch in
					// applySettingsDone.
					applyCallable.call(); 
					
					if (postApplyCallable != null) {						
						String msg = postApplyCallable.call();
						if (msg != null) {
							publish(msg);
						}
					}
					
					publish(LanguageBundle.getInstance().getText("info.recorder.done"));
					
				} catch (Exception e) {
					// Same handling as the fetch worker: a failure is reported in the progress
					// area and the worker still returns normally.
					if (e instanceof I18NException) {
						I18NException ie = (I18NException)e;
						publish(LanguageBundle.getInstance().getText(ie.getMessageKey(), ie.getMessageArgs()));
						logger.error(LanguageBundle.getInstance().getText(ie.getMessageKey(), ie.getMessageArgs()), ie);
					}
					else {
						publish(e.getLocalizedMessage());
						logger.error("", e);
					}
				}
				return null;
			}
			@Override
			protected void process(List<String> chunks) {
			    for (String s : chunks) {
			    	txtProgress.append(s + "\n");
			    }
			}
			
			@Override
			protected void done() {
				try {

					get();
					
				} catch (ExecutionException e) {
		        	JOptionPane.showMessageDialog(owner, 
		        			e.getCause() == null ? e.getLocalizedMessage() : e.getCause().getLocalizedMessage(),
		        			LanguageBundle.getInstance().getText("dlg.error.title"),
		        			JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				} catch (InterruptedException e) {
				} finally {
					// Always runs, which also means a refetch follows every apply, whether it
					// failed or not.
					applySettingsDone();
				}
			}		
		};
		
		// Unlike a fetch, an apply always clears earlier progress text first.
		txtProgress.setText("");
		disableSettingsActions();
		cancelAction.setEnabled(false); // don't allow to cancel
		worker.execute();
		wipPanel.setVisible(true);
	}	
	
	/**
	 * After settings have been applied, we re-fetch them!
	 */
	protected void applySettingsDone() {
		// The re-enable is brief: fetchSettings disables the actions again at once unless the
		// subclass returns no fetch callable.
		enableSettingsActions();
		cancelAction.setEnabled(true);
		wipPanel.setVisible(false);
		fetchSettings(false);
	}

	
	
	// ///////////////////
	// Field validation 
	// ///////////////////
	protected abstract void validateDataEntry() throws ValidationException;
	
	
	// ///////////////////
	// GUI delegates
	// ///////////////////
	
	protected abstract void showSettings(T settings);
	protected abstract T readSettings();

	protected abstract ImageIcon getDialogueImage();
	protected abstract ImageIcon getSettingsImage();
	protected abstract JPanel getSettingsPanel();
			
	
	protected void initComponents() {
		
		JLabel imageLabel = new JLabel(getSettingsImage());
		imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		wipPanel = new WorkInProgressPanel();
		wipPanel.setSize(48, 48);
		
		JPanel pnlImage = new JPanel(new MigLayout("", "[center]", ""));
		pnlImage.add(imageLabel, "wrap");
		pnlImage.add(wipPanel);

		// Called during construction, so subclass implementations run before their own fields are
		// initialised.
		JPanel pnlSettings = getSettingsPanel();
		
		// ///////////////////
		// progress section
		// ///////////////////

		JLabel lblProgress = new JLabel(LanguageBundle.getInstance().getText("form.field.progress"));
		
		// Read-only and not focusable, so tab traversal skips the status text.
		txtProgress = new LineLimitedTextArea();
		txtProgress.setRows(7);
		txtProgress.setColumns(25);
		txtProgress.setEditable(false);
		txtProgress.setFocusable(false);
		
		JScrollPane spProgress = new JScrollPane(txtProgress);
		spProgress.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		spProgress.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		

	    // The label column keeps its size while the text column and the second row absorb extra
	    // space.
	    JPanel pnlProgress = new JPanel(new MigLayout("", "[right, grow 0][fill, grow 100]", "[][grow 100]"));
		
	    // span the separator to draw a line the full width of the dialog
	    pnlProgress.add(new JSeparator(), "gaptop 10, span, growx, wrap"); 
	    pnlProgress.add(lblProgress, "aligny top");
	    pnlProgress.add(spProgress, "span, growy");

	    
	    // //////////////////////
	    // buttons
	    // //////////////////////

	    fetchAction = new FetchAction();
	    applyAction = new ApplyAction();
	    cancelAction = new CancelAction();

	    btnFetch = new JButton(fetchAction);
	    btnApply = new JButton(applyAction);
		btnCancel = new JButton(cancelAction);
		
	    JPanel pnlButtons = new JPanel(new MigLayout("", "push[][][]", ""));
	    pnlButtons.add(btnFetch);
	    pnlButtons.add(btnApply);
	    pnlButtons.add(btnCancel, "tag cancel");
	    
	    
	    
	    // //////////////////////
	    // lay out main frame
	    // //////////////////////
	    
	    getContentPane().setLayout(new MigLayout("", "[grow 0][fill, grow 100]", "[][grow 100][]"));

	    getContentPane().add(pnlImage, "span 1 3, aligny top"); // image section does not actually grow
	    getContentPane().add(pnlSettings, "wrap");
	    getContentPane().add(pnlProgress, "growy, wrap");
	    getContentPane().add(pnlButtons, "span");
	    
	    // ///////////////////
	    // configure dialog
	    // ///////////////////
	    
	    pack();
	    // Enter triggers a fetch by default, not an apply.
	    getRootPane().setDefaultButton(btnFetch);
	    btnFetch.requestFocusInWindow();
	}
	
	
	public EditSettingsDialog(JFrame owner, String title, RecorderDTO recorderDto) {
		
		super(owner, title, true);

		// getDialogueImage runs from the superclass constructor, before any subclass field
		// initialiser or constructor body, so it must not depend on subclass instance fields.
		setIconImage(getDialogueImage().getImage());
		
		this.owner = owner;
		this.recorderDto = recorderDto;
		
		initComponents();
		
		setLocationRelativeTo(owner);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		addWindowListener(new WindowAdapter() {
	        @Override
	        public void windowOpened(WindowEvent e) {
	        	// Deferring the first fetch with invokeLater lets the window-opened event finish
	        	// before the worker starts and the actions are disabled.
	        	SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						fetchSettings();
					}
	        	});
	        }
		});		
	}
}
