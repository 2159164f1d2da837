/*
 * Shows a modal dialog that saves a copy of one audio file to a path the user picks, in a chosen
 * file type and encoding. `initComponents` builds the form. Picking a file type refills the
 * encoding list, and `updateFileName` rewrites the extension in the name field. `SaveAction`
 * validates the name, asks before overwriting, locks the dialog, then runs a `SwingWorker` off the
 * event thread. The worker either copies the file unchanged or transcodes it, and publishes
 * progress lines into the log area. The worker's `done()` unlocks the dialog again.
 */
package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.exception.ValidationException;
import com.dorlatro.client.gui.AudioFileFilter;
import com.dorlatro.client.gui.FormEntryValidatorUtility;
import com.dorlatro.client.gui.LineLimitedTextArea;
import com.dorlatro.client.gui.WorkInProgressPanel;
import com.dorlatro.client.media.medpro.AudioFileTranscoder;
import com.dorlatro.client.media.medpro.AudioFileTranscoderFactory;
import com.dorlatro.client.media.medpro.MediaEncodingType;
import com.dorlatro.client.media.medpro.MediaFileType;
import com.dorlatro.client.media.medpro.MediaUtility;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.medpro.MediaException;
import com.dorlatro.util.FileUtility;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ExecutionException;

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
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

/**
 * The third argument to super in the constructor is true, so the dialog is modal and blocks its
 * owner frame until it is disposed.
 */
public class AudioFileSaveAsDialog extends JDialog {
	
	/**
	 * Version ID.
	 */
	private static final long serialVersionUID = -1002424392646528418L;
	
	/**
	 * Parent for the file chooser and the error box, and the frame the dialog is centred on.
	 */
	private JFrame owner;
	/**
	 * Source of the save; the constructor rejects null. Its path is also the initial value of the
	 * name field.
	 */
	private File   audioFile;
	
	/**
	 * The selected file type decides which encodings `cboMediaFormat` offers and which extension
	 * `updateFileName` applies.
	 */
	private JComboBox      cboFileType;
	private JComboBox      cboMediaFormat;
	private JTextField     txtFileName;
	private JButton        btnSaveAs;
	/**
	 * Log area for the text lines the save worker publishes.
	 */
	private LineLimitedTextArea txtProgress;
	/**
	 * Shown only while a save worker runs.
	 */
	private JPanel         wipPanel;
	
	private JButton btnSave;
	private JButton btnCancel;
	
	/**
	 * Both actions are turned off during a save and turned back on in the worker's `done()`.
	 */
	private SaveAction    saveAction;
	private CancelAction  cancelAction;
	
	/**
	 * Class to save as the given Audio file.
	 */
	private class SaveAction extends AbstractAction {

		/**
		 * Version ID
		 */
		private static final long serialVersionUID = -1159378908569059205L;

		public SaveAction() {
			super(LanguageBundle.getInstance().getText("btn.save"));
		}

		/**
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent event) {
			// A failed validation ends the action without saving, so the user can correct the name
			// in the still-open dialog.
			try {
				validateDataEntry();
			} catch (ValidationException e) {
				return;
			}
			
			// Re-read after validation, because `updateFileName` inside `validateDataEntry` may
			// have replaced the extension.
			final File toFile = new File(txtFileName.getText().trim());
			
			if (toFile.exists()) {
				int option = JOptionPane.showConfirmDialog(AudioFileSaveAsDialog.this, 
					LanguageBundle.getInstance().getText("confirm.media.overwrite.file"),
					LanguageBundle.getInstance().getText("dlg.confirm.title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

				// Only Yes overwrites; No and closing the confirm box go back to the name.
				if (option != JOptionPane.YES_OPTION) {
					txtFileName.requestFocusInWindow();
					return;
				}
			}
			
			// Disabling both actions and the window close stops a second save or a dispose while
			// the worker still writes. `done()` undoes all three steps.
			saveAction.setEnabled(false);
			cancelAction.setEnabled(false);
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			
			// The result type is unused (every path returns null). The String chunks are progress
			// lines for the log area.
			SwingWorker<Object, String> saveWorker = new SwingWorker<Object, String>() {
				protected Object doInBackground() throws Exception {
					AudioFileTranscoder transcoder = null;
					
					try {
						transcoder = AudioFileTranscoderFactory.getInstance().getAudioFileTranscoder(AudioFileSaveAsDialog.this.audioFile, 
							toFile, (MediaEncodingType) AudioFileSaveAsDialog.this.cboMediaFormat.getSelectedItem());
					} catch (MediaException e) {
						// A factory failure is reported as a localized log line. Returning null
						// normally means `done()` shows no error box and only unlocks the dialog.
						publish(LanguageBundle.getInstance().getText(e.getMessageKey(), e.getMessageArgs()));
						return null;
					}
					
					// Only when both the encoding and the container already match is the file
					// copied byte for byte. Otherwise it goes through the transcoder.
					if (transcoder.isSameAudioFormat() && transcoder.isSameFileFormat()) {
						publish(LanguageBundle.getInstance().getText("info.media.copying", 
							new String[] { AudioFileSaveAsDialog.this.audioFile.getAbsolutePath(), toFile.getAbsolutePath() }));
						
						try {
							Path fromPath = AudioFileSaveAsDialog.this.audioFile.toPath();
							Path toPath = toFile.toPath();
							Files.copy(fromPath, toPath, 
									StandardCopyOption.REPLACE_EXISTING,
									StandardCopyOption.COPY_ATTRIBUTES);
							
							// COPY_ATTRIBUTES also carries a read-only flag from the source, which
							// would block a later overwrite of this file. The "dos" view exists
							// only on DOS-style file stores, so the flag is cleared only there.
							FileUtility.clearDosReadOnly(toPath);
						} catch (IOException e) {
							// Removes whatever the failed copy wrote so no partial file is left at
							// the target.
							toFile.delete();
							publish(LanguageBundle.getInstance().getText("error.media.copy.failed", new String[] { e.getLocalizedMessage() }));
							return null;
						}
						
						publish(LanguageBundle.getInstance().getText("info.media.done"));
						return null;
					} else {
						publish(LanguageBundle.getInstance().getText("info.media.converting", 
							new String[] { AudioFileSaveAsDialog.this.audioFile.getAbsolutePath(), toFile.getAbsolutePath() }));
						
						try {
							transcoder.transcode();
						} catch (MediaException e) {
							// Same clean-up as a failed copy, then the transcoder's localized
							// message is wrapped in the conversion-failed text.
							toFile.delete();
							String error = LanguageBundle.getInstance().getText(e.getMessageKey(), e.getMessageArgs());
							publish(LanguageBundle.getInstance().getText("error.media.conversion.failed", new String[] { error } ));
							return null;
						}
						
						publish(LanguageBundle.getInstance().getText("info.media.done"));
						return null;
					}
				}

				// Runs on the event thread with the batch of lines published since the last call,
				// one log line each.
				protected void process(List<String> chunks) {
					for (String s : chunks) {
						AudioFileSaveAsDialog.this.txtProgress.append(s + "\n");
					}
				}
				
				// Runs on the event thread. `get()` rethrows any exception that escaped
				// `doInBackground` as an `ExecutionException`, and its cause's message is
				// preferred for the error box.
				protected void done() {
					try {
						get();
					} catch (ExecutionException e) {
						JOptionPane.showMessageDialog(AudioFileSaveAsDialog.this.owner, 
							(e.getCause() == null ? e.getLocalizedMessage() : e.getCause().getLocalizedMessage()), 
							LanguageBundle.getInstance().getText("dlg.error.title"),
							JOptionPane.ERROR_MESSAGE);
						e.printStackTrace();
					} catch (InterruptedException e) {
						;
					}
					
					// The blank line separates the log output of successive saves.
					AudioFileSaveAsDialog.this.txtProgress.append("\n");
					AudioFileSaveAsDialog.this.wipPanel.setVisible(false);
					AudioFileSaveAsDialog.this.saveAction.setEnabled(true);
					AudioFileSaveAsDialog.this.cancelAction.setEnabled(true);
					AudioFileSaveAsDialog.this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				}
			};
			// `done()` is queued on the event thread and cannot run before this handler returns,
			// so the progress panel is always shown before it is hidden.
			saveWorker.execute();
			AudioFileSaveAsDialog.this.wipPanel.setVisible(true);
		}		
	}
	
	/**
	 * Class to cancel the save operation.
	 */
	private class CancelAction extends AbstractAction {

		/**
		 * Version ID.
		 */
		private static final long serialVersionUID = -3296179507622743980L;

		public CancelAction() {
			super(LanguageBundle.getInstance().getText("btn.cancel"));
		}
		
		/**
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			AudioFileSaveAsDialog.this.dispose();
		}		
	}
	
	/**
	 * Class to select a file.
	 */
	private class SaveAsAction extends AbstractAction {
		
		/**
		 * Version ID.
		 */
		private static final long serialVersionUID = -7939907436580689978L;

		public SaveAsAction() {
			super(null, ResourcesUtility.getOpenIcon(ImageSize.X16));
		}

		/**
		 * 
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The chooser starts at the current name, accepts only files, and lists only what
			// `AudioFileFilter` allows.
			JFileChooser fc = new JFileChooser();
			
			fc.setDialogTitle(LanguageBundle.getInstance().getText("dlg.save.as.title"));
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setAcceptAllFileFilterUsed(false);
			fc.setFileFilter(new AudioFileFilter());
			fc.setSelectedFile(new File(txtFileName.getText().trim()));
			
			int selection = fc.showDialog(AudioFileSaveAsDialog.this.owner, LanguageBundle.getInstance().getText("btn.select"));
			
			if (selection != JFileChooser.APPROVE_OPTION) {
				return;
			}
			
			// After a selection the extension is forced to match the chosen file type.
			txtFileName.setText(fc.getSelectedFile().getAbsolutePath());
			updateFileName();
		}
	}

	/*
	 * Method to initialize all the components.
	 */
	private void initComponents() {
		JLabel lblFileFormat = new JLabel(LanguageBundle.getInstance().getText("form.field.file.format"));
			cboFileType = new JComboBox();
			// The offered file types depend on the type of the source file; WAV is preselected.
			cboFileType.setModel(new DefaultComboBoxModel(MediaUtility.getSupportedFileTypes(MediaUtility.getMediaFileType(audioFile)))); 
			cboFileType.setSelectedItem(MediaFileType.WAV);
			// Added after `setSelectedItem`, so the initial selection does not fire it while
			// `cboMediaFormat` is still null.
			cboFileType.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MediaFileType mfType = (MediaFileType) cboFileType.getSelectedItem();
					cboMediaFormat.setModel(new DefaultComboBoxModel(MediaUtility.getSupportedMediaTypes(mfType)));					
					updateFileName();
				}
			});
		JLabel lblMediaFormat = new JLabel(LanguageBundle.getInstance().getText("form.field.media.format"));
			cboMediaFormat = new JComboBox();
			// The initial encoding list matches the WAV default, with PCM preselected.
			cboMediaFormat.setModel(new DefaultComboBoxModel(MediaUtility.getSupportedMediaTypes(MediaFileType.WAV)));
			cboMediaFormat.setSelectedItem(MediaEncodingType.PCM);
		JLabel lblFileName = new JLabel(LanguageBundle.getInstance().getText("form.field.file.name"));
			txtFileName = new JTextField(audioFile.getAbsolutePath());
			// Leaving the name field re-applies the extension of the selected file type.
			txtFileName.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {}
				public void focusLost(FocusEvent e) {
					updateFileName();
				}
			});
			btnSaveAs = new JButton(new SaveAsAction());
		
		JLabel lblProgress = new JLabel(LanguageBundle.getInstance().getText("form.field.progress"));
		    txtProgress = new LineLimitedTextArea();
		    txtProgress.setRows(7);
		    txtProgress.setColumns(30);
		    txtProgress.setEditable(false);
		    txtProgress.setFocusable(false);
		JScrollPane spProgress = new JScrollPane(txtProgress);
		    spProgress.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		    spProgress.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// The columns are a right-aligned label, a growing field, and a fixed third column for the
		// browse button. Only the last row, the log, grows vertically.
		JPanel pnlDataEntry = new JPanel(new MigLayout("", "[right, grow 0][fill, grow 100][grow 0]", "[][][][][grow 100]"));
		    pnlDataEntry.add(lblFileFormat);
		    pnlDataEntry.add(cboFileType, "span 2, wrap");
		    pnlDataEntry.add(lblMediaFormat);
		    pnlDataEntry.add(cboMediaFormat, "span 2, wrap");
		    pnlDataEntry.add(lblFileName);
		    pnlDataEntry.add(txtFileName);
		    pnlDataEntry.add(btnSaveAs, "wrap");
		    pnlDataEntry.add(new JSeparator(), "gaptop 5, span 3, growx, wrap");
		    pnlDataEntry.add(lblProgress, "aligny top");
		    pnlDataEntry.add(spProgress, "span 2, growy");
		
		saveAction = new SaveAction();
		cancelAction = new CancelAction();
		btnSave = new JButton(saveAction);
		btnCancel = new JButton(cancelAction);
		
		JPanel pnlButtons = new JPanel(new MigLayout("", "push[][]", ""));
		    pnlButtons.add(btnSave, "tag ok");
		    pnlButtons.add(btnCancel, "tag cancel");
		
		JLabel imageLabel = new JLabel(ResourcesUtility.getSaveIcon(ImageSize.X48));
		    imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		wipPanel = new WorkInProgressPanel();
		    wipPanel.setSize(48, 48);
		
		JPanel pnlImage = new JPanel(new MigLayout("", "[center]", ""));
		    pnlImage.add(imageLabel, "wrap");
		    pnlImage.add(wipPanel);
		
		this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(pnlImage, BorderLayout.WEST);
			this.getContentPane().add(pnlDataEntry, BorderLayout.CENTER);
			this.getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		
		this.setIconImage(ResourcesUtility.getSaveIcon(ImageSize.X16).getImage());
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		this.pack();
		this.setLocationRelativeTo(owner);
		
		// Enter anywhere in the dialog triggers Save.
		this.getRootPane().setDefaultButton(btnSave);
		
		cboFileType.requestFocusInWindow();
	}
	
	/*
	 * Update file name based on file type from the text box.
	 */
	private void updateFileName() {
		// For example, with an extension of ".wav", "/tmp/a.b.mp3" becomes "/tmp/a.b.wav" and
		// "take1" becomes "take1.wav". Only the text after the last dot is replaced.
		String oldFile = txtFileName.getText().trim();
		
		// Check that there is something in the file box.
		if (oldFile == null || "".compareTo(oldFile) == 0) { 
			// A blank field is left untouched.
			return;
		}

		MediaFileType mfType = (MediaFileType) cboFileType.getSelectedItem();
		String fileExtension = MediaUtility.getMediaFileTypeExtension(mfType);
		// When there is no separator, `lastIndexOf` gives -1, the start index becomes 0, and the
		// whole text is the file name.
		String fileName = oldFile.substring(oldFile.lastIndexOf(File.separatorChar)+ 1);
		
		if (fileName.indexOf('.') != -1) {
			fileName = fileName.substring(0, fileName.lastIndexOf('.')) + fileExtension;
		} else {
			fileName += fileExtension;
		}
		
		// A bare file name has no directory part.
		int separatorIndex = oldFile.lastIndexOf(File.separatorChar);
		if (separatorIndex < 0) {
			txtFileName.setText(fileName);
			return;
		}
		
		// The directory part is kept as typed and joined back with the platform separator.
		String dirName = oldFile.substring(0, separatorIndex);
		txtFileName.setText(dirName + File.separator + fileName);
	}
	
	/*
	 * Method to validate selected file name. 
	 */
	private void validateDataEntry() throws ValidationException {
		// Check if file is specified.
		FormEntryValidatorUtility.validateAsNotBlank(txtFileName, "error.media.specify.file");
		
		// Checks run in order: blank, directory, extension correction, then the same-file
		// comparison on the corrected name.
		File file = new File(txtFileName.getText().trim());
		
		// Ensure the file is not a directory.
		if (file.isDirectory()) {
			FormEntryValidatorUtility.declareInvalid(txtFileName, "error.media.specify.file");
		}
		
		// Update file name to ensure extension is correct.
		updateFileName();
		file = new File(txtFileName.getText().trim());
		
		// The name starts as the source path: saving onto the source would overwrite it in place.
		if (file.toPath().toAbsolutePath().normalize().equals(audioFile.toPath().toAbsolutePath().normalize())) {
			FormEntryValidatorUtility.declareInvalid(txtFileName, "error.media.same.file");
		}
	}
	
	/**
	 * Validates the argument, builds the form, then applies the default type's extension to the
	 * initial source path.
	 */
	public AudioFileSaveAsDialog(JFrame owner, File audioFile) {
		super(owner, LanguageBundle.getInstance().getText("dlg.save.as.title"), true);
		
		if (audioFile == null) {
			throw new IllegalArgumentException("Specify audio file");
		}
		
		this.owner = owner;
		this.audioFile = audioFile;
		
		initComponents();
		
		updateFileName();
	}
	
}
