package com.dorlatro.client.context.event.player;

import com.dorlatro.client.exception.ValidationException;
import com.dorlatro.client.gui.AudioFileFilter;
import com.dorlatro.client.gui.FormEntryValidatorUtility;
import com.dorlatro.client.gui.LineLimitedTextArea;
import com.dorlatro.client.gui.WorkInProgressPanel;
import com.dorlatro.client.media.medpro.AudioEvent;
import com.dorlatro.client.media.medpro.AudioEventTranscoder;
import com.dorlatro.client.media.medpro.AudioTranscoderUtility;
import com.dorlatro.client.media.medpro.MediaEncodingType;
import com.dorlatro.client.media.medpro.MediaFileType;
import com.dorlatro.client.media.medpro.MediaUtility;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.medpro.MediaException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.sound.sampled.AudioFormat;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog that transcodes one audio event into a chosen file type and encoding, reporting
 * progress in a text area. Save and Cancel stay disabled, and the window cannot be closed, while a
 * save runs in the background.
 */
public class AudioEventSaveAsDialog extends JDialog {

	private static final long serialVersionUID = -7640008248334213834L;

	/**
	 * The frame that owns us.
	 */
	private JFrame owner;

	/**
	 * The audio event we are saving.
	 */
	private AudioEvent audioEvent;
	
	/**
	 * Combo box used to select the media file type.
	 */
	private JComboBox cboFileType;

	/**
	 * Combo box used to select the media format.
	 */
	private JComboBox cboMediaFormat;

	/**
	 * Text field used to enter the file name to save to.
	 */
	private JTextField txtFileName;

	/**
	 * Button to let the user pick the file name through a dialog.
	 */
	private JButton btnSaveAs;
	
	/**
	 * Used to display a few lines of progress information.
	 */
	private LineLimitedTextArea txtProgress;
	
	/**
	 * The work in progress panel.
	 */
	private JPanel wipPanel;

	/**
	 * The save button.
	 */
	private JButton btnSave;

	/**
	 * The cancel button.
	 */
	private JButton btnCancel;
	
	/**
	 * Handles clicking the save button.
	 *
	 */
	private SaveAction saveAction;

	
	/**
	 * Handles clicking the save button.
	 *
	 */
	private class SaveAction extends AbstractAction
	{
		private static final long serialVersionUID = -1159378908569059205L;
		
		public SaveAction()
		{
			super(LanguageBundle.getInstance().getText("btn.save"));
			
		}

		public void actionPerformed(ActionEvent event)
		{
			try
			{
				validateDataEntry ();
			}
			catch (ValidationException e)
			{
				// User interface was updated so user knows what is wrong
				return;
			}
			
			// Validation has already appended the extension matching the chosen file type, so this
			// is the name that will be written.
			final File toFile = new File(txtFileName.getText().trim());
			final boolean existed = toFile.exists();
			
			if (existed)
			{
				// File exists. Check with user what to do
				int option = JOptionPane.showConfirmDialog(AudioEventSaveAsDialog.this,
										LanguageBundle.getInstance().getText("confirm.media.overwrite.file"),
										LanguageBundle.getInstance().getText("dlg.confirm.title"),
										JOptionPane.YES_NO_OPTION,
										JOptionPane.QUESTION_MESSAGE);
				
				// Only an explicit Yes overwrites; No or closing the confirm box aborts.
				if (option != JOptionPane.YES_OPTION)
				{
					txtFileName.requestFocusInWindow ();
					return;
				}
			}
			
			// Disable save and cancel while saving
			saveAction.setEnabled(false);
			// Re-enabled in done() on every outcome, including failures reported through publish()
			// and exceptions thrown from the worker.
			cancelAction.setEnabled(false);
			// Disable close buttons
			AudioEventSaveAsDialog.this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			
			
			// Transcoding runs off the event thread so the dialog keeps repainting; progress text
			// crosses back via publish()/process().
			SwingWorker<Object, String> saveWorker = new SwingWorker<Object, String>()
			{
				@Override
				protected Object doInBackground()
					throws Exception
				{
					AudioFormat toFormat = null;

					try
					{
						// Reads the combo box from the worker thread; this is only safe because
						// the controls are disabled for the duration of the save.
						toFormat = AudioTranscoderUtility.getEncodeAudioFormat((MediaEncodingType) cboMediaFormat.getSelectedItem());
					}
					catch (MediaException e)
					{
						// Failed to get an audio format for the destination format. Display why
						publish(LanguageBundle.getInstance().getText(e.getMessageKey(), e.getMessageArgs()));
						// Returning null instead of throwing lets done() restore the controls
						// without also showing an error dialog.
						return null;
					}
					
					AudioEventTranscoder transcoder =
						new AudioEventTranscoder(audioEvent,
												 toFile,
												 toFormat);
					publish(LanguageBundle.getInstance().getText("info.event.converting", new String[] { toFile.getAbsolutePath() }));
					
					try
					{
						transcoder.transcode();
					}
					catch (MediaException e)
					{
						// Delete what was created so far, but not a file that was there before
						if (!existed) toFile.delete();
						String error = LanguageBundle.getInstance().getText(e.getMessageKey(), e.getMessageArgs());
						publish(LanguageBundle.getInstance().getText("error.event.conversion.failed", new String[] { error }));
						return null;
					}
					
					// All done
					publish(LanguageBundle.getInstance().getText("info.event.done"));
					
					return null;
				}

				@Override
				protected void process(List<String> chunks)
				{
					for (String s : chunks)
					{
						// Display progress
						txtProgress.append (s + "\n");
					}
				}

				@Override
				protected void done()
				{
					try
					{
						// get() is called only to surface exceptions thrown by doInBackground; its
						// result is always null.
						get ();
					}
					catch (ExecutionException e)
					{
						JOptionPane.showMessageDialog(owner,
								e.getCause() == null ? e.getLocalizedMessage () : e.getCause().getLocalizedMessage(),
								LanguageBundle.getInstance().getText("dlg.error.title"),
								JOptionPane.ERROR_MESSAGE);

						// Log that we can't get background task's state
						e.printStackTrace ();			
					}
					catch (InterruptedException e)
					{
						// Nothing to do here really...
					}


					// The blank line separates the output of one save attempt from the next.
					txtProgress.append ("\n");
					wipPanel.setVisible (false);
					saveAction.setEnabled(true);
					cancelAction.setEnabled(true);
					// Reenable close buttons
					AudioEventSaveAsDialog.this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				}

			};

			saveWorker.execute ();
			wipPanel.setVisible (true);
		}
		
	}
	
	/**
	 * Handles clicking the cancel button.
	 *
	 */
	private class CancelAction extends AbstractAction
	{
		private static final long serialVersionUID = -3296179507622743980L;
		
		public CancelAction()
		{
			super(LanguageBundle.getInstance().getText("btn.cancel"));
			
		}

		public void actionPerformed(ActionEvent e)
		{
			dispose ();
		}
		
	}

	private CancelAction cancelAction;
	
	/**
	 * Handles saving to a user specified file.
	 *
	 */
	private class SaveAsAction extends AbstractAction
	{
		private static final long serialVersionUID = -7939907436580689978L;

		public SaveAsAction()
		{
			// Icon-only button; the text is null on purpose because the button sits beside the
			// file name field.
			super(null, ResourcesUtility.getOpenIcon(ImageSize.X16));
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Open file selection dialog
			JFileChooser fc = new JFileChooser();

			fc.setDialogTitle (LanguageBundle.getInstance().getText("dlg.save.as.title"));
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			
			fc.setAcceptAllFileFilterUsed(false);
			// With the accept-all filter disabled, the chooser lists only what AudioFileFilter
			// accepts.
			fc.setFileFilter (new AudioFileFilter());

			// Set selected file with current file name
			fc.setSelectedFile(new File(txtFileName.getText().trim()));
			
			int selection = fc.showDialog(owner, LanguageBundle.getInstance().getText("btn.select"));
			if (selection != JFileChooser.APPROVE_OPTION)
			{
				return;
			}
			
			// Get the selected file
			txtFileName.setText(fc.getSelectedFile().getAbsolutePath());
			
			// The chosen name may carry any extension; this rewrites it to match the selected file
			// type.
			updateFileName ();
			
		}		
		
	}

	private void initComponents ()
	{
		// Create file format label and popup
		JLabel lblFileFormat = new JLabel(LanguageBundle.getInstance().getText("form.field.file.format"));
		
		cboFileType = new JComboBox ();
		cboFileType.setModel(new DefaultComboBoxModel(MediaUtility.getWritableFileTypes ()));
		
		// The default WAV type must stay in step with the PCM default set on the media format
		// combo below.
		cboFileType.setSelectedItem(MediaFileType.WAV);
	
		
		cboFileType.addActionListener(new ActionListener ()
		{
			public void actionPerformed(ActionEvent e)
			{
				MediaFileType mfType = (MediaFileType) cboFileType.getSelectedItem();
				// Replacing the model drops the previous encoding choice, so the first supported
				// type for the new file type becomes selected.
				cboMediaFormat.setModel(new DefaultComboBoxModel(MediaUtility.getSupportedMediaTypes(mfType)));
								
				updateFileName ();
			}
			
		});
		
		// Create media type label and popup
		JLabel lblMediaFormat = new JLabel(LanguageBundle.getInstance().getText("form.field.media.format"));
		
		cboMediaFormat = new JComboBox ();
		cboMediaFormat.setModel(new DefaultComboBoxModel(MediaUtility.getSupportedMediaTypes(MediaFileType.WAV)));
		cboMediaFormat.setSelectedItem(MediaEncodingType.PCM);
		

		// Create file name label
		JLabel lblFileName = new JLabel(LanguageBundle.getInstance().getText("form.field.file.name"));
		
		txtFileName = new JTextField ();
		
		// Update file name when we lose focus so extension is correct
		txtFileName.addFocusListener(new FocusListener ()
		{

			public void focusLost(FocusEvent e)
			{
				updateFileName ();
			}

			public void focusGained(FocusEvent e)
			{
			}
			
		});
		// The dialog must follow initComponents' order: the actions are created before the buttons
		// that use them.
		btnSaveAs = new JButton(new SaveAsAction ());
		
		JLabel lblProgress = new JLabel(LanguageBundle.getInstance().getText("form.field.progress"));

		txtProgress = new LineLimitedTextArea ();
		txtProgress.setRows(7);
		txtProgress.setColumns(30);
		txtProgress.setEditable(false);
		txtProgress.setFocusable(false);
		
		JScrollPane spProgress = new JScrollPane(txtProgress);
		spProgress.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		spProgress.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);		

		// Create the data entry panel
		JPanel pnlDataEntry = new JPanel (new MigLayout ("", "[right, grow 0][fill, grow 100][grow 0]", "[][][][][grow 100]"));
		
		pnlDataEntry.add(lblFileFormat);
		pnlDataEntry.add(cboFileType, "span 2, wrap");
		pnlDataEntry.add(lblMediaFormat);
		pnlDataEntry.add(cboMediaFormat, "span 2, wrap");
		pnlDataEntry.add(lblFileName);
		pnlDataEntry.add(txtFileName);
		pnlDataEntry.add(btnSaveAs, "wrap");
		pnlDataEntry.add(new JSeparator (), "gaptop 5, span 3, growx, wrap");
		pnlDataEntry.add(lblProgress, "aligny top");
		pnlDataEntry.add(spProgress, "span 2, growy");
		
		// Create buttons
		saveAction = new SaveAction ();
		cancelAction = new CancelAction ();
		
		btnSave = new JButton (saveAction);
		btnCancel = new JButton (cancelAction);
		
		JPanel pnlButtons = new JPanel (new MigLayout ("", "push[][]", ""));
		
		pnlButtons.add(btnSave, "tag ok");
		pnlButtons.add(btnCancel, "tag cancel");
		
		JLabel imageLabel = new JLabel (ResourcesUtility.getSaveIcon(ImageSize.X48));
		
		imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		wipPanel = new WorkInProgressPanel();
		// Hidden until a save starts; SaveAction makes it visible right after launching the
		// worker.
		wipPanel.setSize (48, 48);
				
		// Need a panel with both the image and the wip panel displayed
		JPanel pnlImage = new JPanel (new MigLayout ("", "[center]", ""));
		pnlImage.add(imageLabel, "wrap");
		pnlImage.add(wipPanel);
		
		getContentPane().setLayout(new BorderLayout ());
		
		getContentPane().add(pnlImage, BorderLayout.WEST);
		getContentPane().add(pnlDataEntry, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
				
		setIconImage(ResourcesUtility.getSaveIcon(ImageSize.X16).getImage());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		pack ();
		
		setLocationRelativeTo (owner);

		// Set the default button (enter key press) to be OK
		getRootPane().setDefaultButton(btnSave);

		// Give focus to the file type
		cboFileType.requestFocusInWindow();
		
	}

	/**
	 * Takes a look at file name and correct its extension based on the file type.
	 * 
	 */
	private void updateFileName ()
	{
		String oldFile = txtFileName.getText().trim();
		if (oldFile == null || "".compareTo(oldFile) == 0)
		{
			return;
		}
		
		// Extract the file extension that matches the file type
		MediaFileType mfType = (MediaFileType) cboFileType.getSelectedItem();
		String fileExtension = MediaUtility.getMediaFileTypeExtension(mfType);
		
		// Get the file name (w/o path)
		String fileName = oldFile.substring(oldFile.lastIndexOf(File.separatorChar) + 1);

		// Look for extension
		if (fileName.indexOf('.') != -1)
		{
			// Calculate file name
			fileName = fileName.substring(0, fileName.lastIndexOf('.')) + fileExtension;
		}
		else
		{
			// Append extension to file name
			fileName = fileName + fileExtension;
		}

		// No path entered, only the file name
		int separatorIndex = oldFile.lastIndexOf(File.separatorChar);
		// Only a separator equal to File.separatorChar splits off the path, so on Windows a name
		// with "/" keeps that whole text as the file name.
		if (separatorIndex == -1)
		{
			txtFileName.setText (fileName);
			return;
		}

		// Build full file name (path + fileName)
		String dirName = oldFile.substring(0, separatorIndex);
		txtFileName.setText (dirName + File.separator + fileName);
	}
	
	/**
	 * Validate data entry, trigger error messages for non-complying fields.
	 * 
	 * @throws ValidationException If input data is not valid.
	 */
	private void validateDataEntry ()
		throws ValidationException
	{
		FormEntryValidatorUtility.validateAsNotBlank(txtFileName, "error.media.specify.file");
		
		// Make sure user did not enter a directory only
		File file = new File(txtFileName.getText().trim());
		
		if (file.isDirectory())
		{
			FormEntryValidatorUtility.declareInvalid(txtFileName, "error.media.specify.file");
		}		

		updateFileName (); // make sure fields match
	}

	/**
	 * The audio event is required; the owner may be null, which Swing allows for a dialog.
	 */
	public AudioEventSaveAsDialog(JFrame owner, AudioEvent audioEvent)
	{
		super(owner, LanguageBundle.getInstance().getText("dlg.save.as.title"), true); // modal
		
		if (audioEvent == null)
		{
			throw new IllegalArgumentException ("Specify audio event");
		}
		
		this.owner = owner;
		this.audioEvent = audioEvent;
		
		initComponents();
		
		updateFileName (); // make sure fields match
	}

}
