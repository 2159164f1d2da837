/*
 * Modal dialog that emails a recording as an attachment in a file type and encoding the user
 * picks. The constructor stores the owner and source file, then builds the form, where the file
 * type combo decides which encodings the format combo offers. Pressing Email validates the fields,
 * then a SwingWorker creates a temporary target file, copies or transcodes the recording into it,
 * and sends it through EmailService. Each step is published as a line in the progress area on the
 * event thread. While the worker runs, both buttons are disabled and window closing is ignored,
 * and done() restores all of them.
 */
package com.dorlatro.client.context.audio.player;

import com.dorlatro.client.exception.ValidationException;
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
import com.dorlatro.email.EmailService;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.medpro.MediaException;
import com.dorlatro.util.FileUtility;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.mail.MessagingException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog to email the recording. The recording is copied or converted to
 * a temporary file of the selected file type and media format, which is
 * then sent as an attachment.
 */
public class AudioFileEmailAsDialog extends JDialog
{
	private static final long serialVersionUID = 2987329131518582256L;
	
	/**
	 * Parent for the dialog's centred placement and for the error box shown when the worker fails.
	 */
	private JFrame owner = null;
	/**
	 * Source recording, never null because the constructor rejects null.
	 */
	private File audioFile = null;
	private JComboBox cboFileType;
	private JComboBox cboMediaFormat;
	private JTextField txtTo;
	private JTextField txtSubject;
	private JTextArea txtMessage;
	private LineLimitedTextArea txtProgress;
	private JPanel wipPanel;
	private JButton btnEmail;
	private JButton btnCancel;

	/**
	 * Created in initComponents and shared by the buttons; the worker disables and re-enables
	 * sending through these fields.
	 */
	private EmailAction emailAction;
	private CancelAction cancelAction;
	
	private class EmailAction extends AbstractAction
	{
		private static final long serialVersionUID = -5299462331579540737L;

		public EmailAction()
		{
			super(LanguageBundle.getInstance().getText("btn.email"));
		}

		@Override
		public void actionPerformed(ActionEvent event)
		{		
			try
			{
				// On a ValidationException nothing is disabled and no worker starts, so the form
				// stays editable.
				validateDataEntry();
			}
			catch (ValidationException e)
			{
				return;
			}

			// Field values are read here on the event thread before the worker starts; only the To
			// address is trimmed.
			final String to = txtTo.getText().trim();
			final String subject = txtSubject.getText();
			final String message =txtMessage.getText();
			
			// Disabling both actions and ignoring window close stops a second send, and stops
			// disposal, while the worker still writes to this dialog's components; done() undoes
			// all three.
			emailAction.setEnabled(false);
			cancelAction.setEnabled(false);
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

			SwingWorker<Object,String> emailWorker = new SwingWorker<Object,String>() 
			{
				@Override
				protected Object doInBackground() throws Exception
				{
					MediaFileType mfType = (MediaFileType) cboFileType.getSelectedItem();
					String fileExtension = MediaUtility.getMediaFileTypeExtension(mfType);
					// The selected type's extension becomes the temp file's suffix, so the
					// attachment name reflects its format.
					File toFile = File.createTempFile("msg", fileExtension);
					toFile.deleteOnExit(); // Remove when application closes
					
					// Obtain a transcoder for the selected media format; fails
					// if the conversion is not supported.
					AudioFileTranscoder transcoder = null;
					try
					{
						transcoder = AudioFileTranscoderFactory.getInstance().getAudioFileTranscoder(
								audioFile, toFile, (MediaEncodingType)cboMediaFormat.getSelectedItem());
					}
					catch (MediaException e)
					{
						// Failures inside the worker are reported as progress lines and end it by
						// returning null, so done() sees a normal completion and shows no error
						// box; the copy, transcode and send steps below follow the same pattern.
						publish(LanguageBundle.getInstance().getText(e.getMessageKey(), e.getMessageArgs()));
						return null;
					}							
	
					// If the to and from file have the same audio and file format, then
					// we are dealing with a file copy.
					if ( transcoder.isSameAudioFormat() && transcoder.isSameFileFormat() )
					{
						publish(LanguageBundle.getInstance().getText("info.media.copying", 
								new String[] {audioFile.getAbsolutePath(), toFile.getAbsolutePath()}));
						
						try
						{
					        Path fromPath = audioFile.toPath();
					        Path toPath = toFile.toPath();
					        // The temp file has a freshly generated name, so it normally differs
					        // from the source; the check avoids copying a file onto itself.
					        if ( Files.isSameFile(fromPath, toPath) == false )
					        {
					        	// REPLACE_EXISTING is required because createTempFile already made
					        	// an empty file at toPath, and without it the copy would throw
					        	// FileAlreadyExistsException.
					        	Files.copy(fromPath, toPath, 
					        			StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
					        	
					        	// Remove read-only attribute where the file store has the DOS view (Windows)
					        	FileUtility.clearDosReadOnly(toPath);
					        }
						}
						catch (IOException e)
						{
							publish(LanguageBundle.getInstance().getText("error.media.copy.failed", 
									new String[]{e.getLocalizedMessage()}));
							return null;
						}
					}
					// From and to file differ in audio format or file format,
					// so transcode.
					else
					{
						publish(LanguageBundle.getInstance().getText("info.media.converting", 
								new String[]{audioFile.getAbsolutePath(), toFile.getAbsolutePath()}));
						
						try
						{
							// Writes the converted audio into toFile using the source, target and
							// encoding passed to the factory.
							transcoder.transcode();
						}
						catch (MediaException e)
						{
							// The exception's own message key is translated first and then
							// embedded as the argument of the general conversion-failed text.
							String error = LanguageBundle.getInstance().getText(e.getMessageKey(), e.getMessageArgs());								
							publish(LanguageBundle.getInstance().getText("error.media.conversion.failed", 
									new String[]{error}));
							return null;
						}
					}
					
					publish(LanguageBundle.getInstance().getText("info.media.sending", 
							new String[]{toFile.getAbsolutePath()}));
					
					File[] attachments = new File[] { toFile };
					try
					{
						// Reached only after a successful copy or transcode, so the attachment
						// holds the requested format.
						EmailService.getInstance().send(to, subject, message, attachments);
					}
					catch (MessagingException e)
					{
						publish(LanguageBundle.getInstance().getText("error.email.send", 
							new String[]{e.getMessage()}));	
						return null;
					}
									
					publish(LanguageBundle.getInstance().getText("info.media.done"));
									
					return null;
				}
				
				@Override
				protected void process(List<String> chunks)
				{
					// Runs on the event thread with the strings published since the last call,
					// appending each as its own line.
					for(String s : chunks)
						txtProgress.append(s + "\n");
				}
				
				@Override
				protected void done() 
				{
						// get() rethrows, wrapped in ExecutionException, anything doInBackground
						// let escape, for example an IOException from createTempFile; the cause's
						// message is preferred to the wrapper's.
						try 
						{
							get();
						}
						catch (ExecutionException e)
						{
							JOptionPane.showMessageDialog(owner,
								e.getCause() == null ? e.getLocalizedMessage() : e.getCause().getLocalizedMessage(), 
									LanguageBundle.getInstance().getText("dlg.error.title"), JOptionPane.ERROR_MESSAGE);
							e.printStackTrace();
						} 
						catch (InterruptedException e) { } // ignore

						// A blank line separates this attempt's progress from the next; the dialog
						// stays open so the user can retry or cancel.
						txtProgress.append("\n");
						wipPanel.setVisible(false);
						emailAction.setEnabled(true);
						cancelAction.setEnabled(true);
						setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
					}
			};

			// execute() returns at once. done() runs on the event thread only after this handler
			// returns, so showing the progress panel here always comes before done() hides it.
			emailWorker.execute();
			wipPanel.setVisible(true);
		}
	}
	
	private class CancelAction extends AbstractAction
	{
		private static final long serialVersionUID = 1555742158471898323L;

		public CancelAction()
		{
			super(LanguageBundle.getInstance().getText("btn.cancel"));
		}

		@Override
		public void actionPerformed(ActionEvent event)
		{
			// The button is disabled while a worker runs, so disposal happens only when no send is
			// in progress.
			dispose();			
		}
	}
	
	private void initComponents()
	{		
		JLabel lblFileFormat = new JLabel(LanguageBundle.getInstance().getText("form.field.file.format"));
		cboFileType = new JComboBox();
		// Only file types that MediaUtility reports as writable are offered, with WAV as the
		// initial choice to match the PCM format list built below.
		cboFileType.setModel(new DefaultComboBoxModel(MediaUtility.getWritableFileTypes()));
		cboFileType.setSelectedItem(MediaFileType.WAV);
		// Registered after the initial setSelectedItem, so it does not fire while cboMediaFormat
		// is still null. Each change installs a new model, which selects its first entry, so the
		// previous encoding choice is not carried over.
		cboFileType.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				MediaFileType mfType = (MediaFileType) cboFileType.getSelectedItem();
				cboMediaFormat.setModel(new DefaultComboBoxModel(MediaUtility.getSupportedMediaTypes(mfType)));
			}
		});
		
		JLabel lblMediaFormat = new JLabel(LanguageBundle.getInstance().getText("form.field.media.format"));
		cboMediaFormat = new JComboBox();
		cboMediaFormat.setModel(new DefaultComboBoxModel(MediaUtility.getSupportedMediaTypes(MediaFileType.WAV)));
		// Pairs with the WAV default so the form opens on a plain copy-compatible choice.
		cboMediaFormat.setSelectedItem(MediaEncodingType.PCM);
				
		JLabel lblTo = new JLabel(LanguageBundle.getInstance().getText("form.field.to"));
		txtTo = new JTextField();
		JLabel lblSubject = new JLabel(LanguageBundle.getInstance().getText("form.field.subject"));
		txtSubject = new JTextField();
		JLabel lblMessage = new JLabel(LanguageBundle.getInstance().getText("form.field.message"));
		txtMessage = new JTextArea();
		txtMessage.setRows(10);
		txtMessage.setColumns(30);
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		JScrollPane spMessage = new JScrollPane(txtMessage);
		spMessage.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		spMessage.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JLabel lblProgress = new JLabel(LanguageBundle.getInstance().getText("form.field.progress"));
		txtProgress = new LineLimitedTextArea();
		txtProgress.setRows(7);
		txtProgress.setColumns(30);
		txtProgress.setEditable(false);
		txtProgress.setFocusable(false);
		JScrollPane spProgress = new JScrollPane(txtProgress);
		spProgress.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		spProgress.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// Two columns, right-aligned labels that never grow and fields that take all extra width;
		// of the eight rows only the last, the progress area, grows vertically.
		JPanel pnlDataEntry = new JPanel(new MigLayout("",
				"[right, grow 0][fill, grow 100]", "[][][][][][][][grow 100]"));
		pnlDataEntry.add(lblFileFormat);
		pnlDataEntry.add(cboFileType, "wrap");
		pnlDataEntry.add(lblMediaFormat);
		pnlDataEntry.add(cboMediaFormat, "wrap");
		// span 2 lets the separator cross both the label and field columns.
		pnlDataEntry.add(new JSeparator(), "gaptop 5, span 2, growx, wrap");
		pnlDataEntry.add(lblTo);
		pnlDataEntry.add(txtTo, "wrap");
		pnlDataEntry.add(lblSubject);
		pnlDataEntry.add(txtSubject, "wrap");
		pnlDataEntry.add(lblMessage, "aligny top");
		pnlDataEntry.add(spMessage, "wrap");
		pnlDataEntry.add(new JSeparator(), "gaptop 5, span 2, growx, wrap");
		pnlDataEntry.add(lblProgress, "aligny top");
		pnlDataEntry.add(spProgress, "growy");
		
		emailAction = new EmailAction();
		cancelAction = new CancelAction();
		btnEmail = new JButton(emailAction);
		btnCancel = new JButton(cancelAction);
			
		JPanel pnlButtons = new JPanel(new MigLayout("", "push[][]", ""));
		// The ok and cancel tags let MigLayout order the buttons by the platform's convention.
		pnlButtons.add(btnEmail, "tag ok");
		pnlButtons.add(btnCancel, "tag cancel");

		JLabel imageLabel = new JLabel(ResourcesUtility.getEmailIcon(ImageSize.X48));
		imageLabel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		wipPanel = new WorkInProgressPanel();
		wipPanel.setSize(48, 48);
		JPanel pnlImage = new JPanel(new MigLayout("", "[center]", ""));
		pnlImage.add(imageLabel, "wrap");
		pnlImage.add(wipPanel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlImage, BorderLayout.WEST);
		getContentPane().add(pnlDataEntry, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);

		setIconImage(ResourcesUtility.getEmailIcon(ImageSize.X16).getImage());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		// Enter in a single-line field triggers Email, which still validates first.
		getRootPane().setDefaultButton(btnEmail);
		cboFileType.requestFocusInWindow();
	}

	private void validateDataEntry() throws ValidationException
	{
		// If any check throws ValidationException, the remaining checks are not run.
		FormEntryValidatorUtility.validateAsEmail(txtTo, "error.email.to.invalid");
		FormEntryValidatorUtility.validateAsNotBlank(txtSubject, "error.email.subject.invalid");
		FormEntryValidatorUtility.validateAsNotBlank(txtMessage, "error.email.message.invalid");
	}
	
	public AudioFileEmailAsDialog(JFrame owner, File audioFile)
	{		
		// The final true makes the dialog modal to its owner.
		super(owner, LanguageBundle.getInstance().getText("dlg.email.as.title"), true);
		
		// Checked before any components are built, so a missing file leaves no half-built dialog.
		if ( audioFile == null )
			throw new IllegalArgumentException("Specify audio file");
					
		this.owner = owner;
		this.audioFile = audioFile;
		
		initComponents();
	}
}
