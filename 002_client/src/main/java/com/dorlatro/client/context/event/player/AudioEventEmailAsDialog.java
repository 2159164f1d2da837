/*
 * Modal dialog that converts one audio event into a chosen file type and encoding, writes it to a
 * temporary file and emails it as an attachment. Changing the file type rebuilds the encoding
 * choices; the user then enters recipient, subject and message. Pressing Email validates the form,
 * disables both actions and window closing, and runs conversion and sending on a SwingWorker that
 * writes each step into the progress area. When the worker ends, done() hides the spinner and
 * restores the buttons and close behaviour, so the dialog can send again.
 */
package com.dorlatro.client.context.event.player;

import com.dorlatro.client.exception.ValidationException;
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
import com.dorlatro.email.EmailService;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.medpro.MediaException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.mail.MessagingException;
import javax.sound.sampled.AudioFormat;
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

import net.miginfocom.swing.MigLayout;

/**
 * Audio Event email as format dialog.
 * <p>
 *
 */
public class AudioEventEmailAsDialog extends JDialog {

	private static final long serialVersionUID = -8762836350762411876L;

	/*
	 * Owner
	 */
	private JFrame owner;

	/*
	 * Audio Event
	 */
	private AudioEvent audioEvent;

	/*
	 * GUI
	 */
	private JComboBox cboFileType;
	/**
	 * Its model is rebuilt by the file type listener, so its entries match the selected file type.
	 */
	private JComboBox cboMediaFormat;
	private JTextField txtTo;
	private JTextField txtSubject;
	private JTextArea txtMessage;
	/**
	 * Read-only log; the worker's process() and done() append to it across repeated sends.
	 */
	private LineLimitedTextArea txtProgress;
	/**
	 * Shown while a send is running and hidden again by done().
	 */
	private JPanel wipPanel;

	private JButton btnEmail;
	private JButton btnCancel;

	/**
	 * Kept as fields so the worker can disable and later re-enable both buttons.
	 */
	private EmailAction emailAction;
	private CancelAction cancelAction;

	/**
	 * Email Action.
	 */
	private class EmailAction extends AbstractAction {
		private static final long serialVersionUID = -5299462331579540737L;

		public EmailAction() {
			super(LanguageBundle.getInstance().getText("btn.email"));
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			try {
				validateDataEntry();
			} catch (ValidationException ex) {
				// A failed check stops the send; this handler shows nothing itself.
				return;
			}

			// Obtain values
			final String to = txtTo.getText().trim();
			// The text is read on the event thread and captured in finals for the worker; only the
			// recipient is trimmed, subject and message are sent as typed.
			final String subject = txtSubject.getText();
			final String message = txtMessage.getText();

			// Disable our controls
			emailAction.setEnabled(false);
			cancelAction.setEnabled(false);
			// Blocking window close means the dialog cannot be disposed while the worker runs;
			// done() puts DISPOSE_ON_CLOSE back.
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

			// Execute email in background
			SwingWorker<Object, String> emailWorker = new SwingWorker<Object, String>() {
				// Each expected failure publishes a localized message and returns null, so done()
				// sees a normal finish and shows no error box; only uncaught exceptions, such as
				// an IOException from createTempFile, reach done() as an ExecutionException.
				@Override
				protected Object doInBackground() throws Exception {
					// Create temp file
					final MediaFileType mfType = (MediaFileType) cboFileType.getSelectedItem();
					// The extension of the chosen type becomes the temp file suffix, so the
					// attachment name is "msg", generated characters, then that extension.
					final String fileExtension = MediaUtility.getMediaFileTypeExtension(mfType);
					
					// Create unique tmp file
					File toFile = File.createTempFile("msg", fileExtension);
					// The file is removed only when the JVM exits, so each send leaves its temp
					// file on disk until then.
					toFile.deleteOnExit();

					// Determine audio media
					// TODO: What about other attributes?
					AudioFormat toFormat = null;
					try {
						// The selected encoding decides the target AudioFormat; an encoding it
						// cannot map ends the send with the exception's localized message.
						toFormat = AudioTranscoderUtility
								.getEncodeAudioFormat((MediaEncodingType) cboMediaFormat
										.getSelectedItem());
					} catch (MediaException ex) {
						publish(LanguageBundle.getInstance().getText(
								ex.getMessageKey(), ex.getMessageArgs()));
						return null;
					}

					// Transcode
					final AudioEventTranscoder at = new AudioEventTranscoder(
							audioEvent, toFile, toFormat);

					// Transcode the file
					publish(LanguageBundle.getInstance().getText("info.event.converting",
							new String[] { toFile.getAbsolutePath() }));
					try {
						// Writes the whole audio event into toFile in the chosen format before any
						// email is attempted.
						at.transcode();
					} catch (MediaException ex) {
						String error = LanguageBundle.getInstance().getText(
								ex.getMessageKey(), ex.getMessageArgs());
						publish(LanguageBundle.getInstance().getText(
								"error.media.conversion.failed",
								new String[] { error }));
						return null;
					}

					// Now send the email
					publish(LanguageBundle.getInstance().getText("info.event.sending",
							new String[] { toFile.getAbsolutePath() }));
					// The converted temp file is the only attachment.
					File[] attachments = { toFile };
					try {
						EmailService.getInstance().send(to, subject, message, attachments);
					} catch (MessagingException ex) {
						// A send failure is reported and ends here, without "done".
						publish(LanguageBundle.getInstance().getText(
								"error.email.send",
								new String[] { ex.getMessage() }));
						return null;
					}

					// Finished
					publish(LanguageBundle.getInstance().getText("info.event.done"));
					return null;
				}

				@Override
				protected void process(List<String> chunks) {
					// Runs on the event thread with a batch of published strings; each one becomes
					// its own line.
					for (String s : chunks)
						txtProgress.append(s + "\n");
				}

				@Override
				protected void done() {
					// get() rethrows any exception that escaped doInBackground, wrapped in an
					// ExecutionException.
					try {
						get();
					} catch (ExecutionException e) {
						// The cause's localized message is preferred, falling back to the
						// wrapper's own message when there is no cause.
						JOptionPane.showMessageDialog(
								owner,
								e.getCause() == null ? e.getLocalizedMessage()
										: e.getCause().getLocalizedMessage(),
								LanguageBundle.getInstance().getText(
										"dlg.error.title"),
								JOptionPane.ERROR_MESSAGE);
						e.printStackTrace();
					} catch (InterruptedException ignore) {
						/* Exception we don't care about */
					}

					// Add a separating gap before next time
					txtProgress.append("\n");

					// Turn off progress and re-enable our buttons
					wipPanel.setVisible(false);
					emailAction.setEnabled(true);
					cancelAction.setEnabled(true);
					// The dialog can be closed again once the worker has finished.
					setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				}
			};
			// execute returns at once; done() also runs on the event thread, so it cannot run
			// before this handler returns and shows the progress panel, and the panel is always
			// hidden again at the end.
			emailWorker.execute();

			// Turn on progress panel
			wipPanel.setVisible(true);
		}
	}

	/**
	 * Cancel Action.
	 */
	private class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1555742158471898323L;

		public CancelAction() {
			super(LanguageBundle.getInstance().getText("btn.cancel"));
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			// Only reachable while no send is running, because the action is disabled during a
			// send.
			AudioEventEmailAsDialog.this.dispose();
		}
	}

	/**
	 * Initialize GUI.
	 */
	private void initComponents() {
		// GUI - File type (format)
		JLabel lblFileFormat = new JLabel(LanguageBundle.getInstance().getText("form.field.file.format"));
		cboFileType = new JComboBox();
		// The file type list is the set of writable types; WAV is then preselected to match the
		// initial encoding list.
		cboFileType.setModel(new DefaultComboBoxModel(MediaUtility
				.getWritableFileTypes()));
		cboFileType.setSelectedItem(MediaFileType.WAV);
		// The listener is attached after WAV is selected, so it cannot run while cboMediaFormat is
		// still null.
		cboFileType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Set media format based on file format
				final MediaFileType mfType = (MediaFileType) cboFileType
						.getSelectedItem();
				// A fresh model selects its first entry, so changing the file type discards the
				// previous encoding choice.
				cboMediaFormat.setModel(new DefaultComboBoxModel(MediaUtility
						.getSupportedMediaTypes(mfType)));
			}
		});

		// GUI - Format type
		JLabel lblMediaFormat = new JLabel(LanguageBundle.getInstance().getText("form.field.media.format"));
		cboMediaFormat = new JComboBox();
		cboMediaFormat.setModel(new DefaultComboBoxModel(MediaUtility
				.getSupportedMediaTypes(MediaFileType.WAV)));
		// PCM is the default encoding for the default WAV file type.
		cboMediaFormat.setSelectedItem(MediaEncodingType.PCM);

		// GUI - TO:
		JLabel lblTo = new JLabel(LanguageBundle.getInstance().getText("form.field.to"));
		txtTo = new JTextField();

		// GUI - Subject:
		JLabel lblSubject = new JLabel(LanguageBundle.getInstance().getText("form.field.subject"));
		txtSubject = new JTextField();

		// GUI - Message:
		JLabel lblMessage = new JLabel(LanguageBundle.getInstance().getText("form.field.message"));
		txtMessage = new JTextArea();
		txtMessage.setRows(10);
		txtMessage.setColumns(30);
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		JScrollPane spMessage = new JScrollPane(txtMessage);
		spMessage.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		spMessage.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// GUI - Progress text area
		JLabel lblProgress = new JLabel(LanguageBundle.getInstance().getText("form.field.progress"));
		txtProgress = new LineLimitedTextArea();
		txtProgress.setRows(7);
		txtProgress.setColumns(30);
		txtProgress.setEditable(false);
		// Not focusable, so tabbing skips the log.
		txtProgress.setFocusable(false);
		JScrollPane spProgress = new JScrollPane(txtProgress);
		spProgress.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		spProgress.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// GUI - Data entry panel
		JPanel pnlDataEntry = new JPanel(new MigLayout("", "[right, grow 0]"
				// label
				+ "[fill, grow 100]", // field
				"[][][][][][][][grow 100]"));
		// Eight rows in order: file type, encoding, separator, to, subject, message, separator,
		// progress; only the last row takes extra height, and labels sit right-aligned in a fixed
		// column.
		pnlDataEntry.add(lblFileFormat);
		pnlDataEntry.add(cboFileType, "wrap");
		pnlDataEntry.add(lblMediaFormat);
		pnlDataEntry.add(cboMediaFormat, "wrap");
		// The separator spans both columns so it runs under labels and fields.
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

		// GUI - Buttons
		emailAction = new EmailAction();
		cancelAction = new CancelAction();
		btnEmail = new JButton(emailAction);
		btnCancel = new JButton(cancelAction);
		JPanel pnlButtons = new JPanel(new MigLayout("", "push[][]", ""));
		// The ok and cancel tags let MigLayout order the buttons by platform convention, and push
		// keeps them at the right.
		pnlButtons.add(btnEmail, "tag ok");
		pnlButtons.add(btnCancel, "tag cancel");

		// GUI - Image & WorkInProgress spinner
		JLabel imageLabel = new JLabel(
				ResourcesUtility.getEmailIcon(ImageSize.X48));
		imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.wipPanel = new WorkInProgressPanel();
		this.wipPanel.setSize(48, 48);
		JPanel pnlImage = new JPanel(new MigLayout("", "[center]", ""));
		pnlImage.add(imageLabel, "wrap");
		pnlImage.add(this.wipPanel);

		// Overall layout
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlImage, BorderLayout.WEST);
		getContentPane().add(pnlDataEntry, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		setIconImage(ResourcesUtility.getEmailIcon(ImageSize.X16).getImage());
		// The normal close behaviour, switched to DO_NOTHING_ON_CLOSE only while a send runs.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
		// Packing first gives the dialog its final size, so centring on the owner uses the right
		// bounds.
		setLocationRelativeTo(this.owner);
		// Enter in a field triggers Email.
		getRootPane().setDefaultButton(btnEmail);

		// Set focus to first field
		cboFileType.requestFocusInWindow();
	}

	/**
	 * Validate controls and display errors as appropriate.
	 *
	 * @throws ValidationException
	 *             if validation errors occurred
	 */
	private void validateDataEntry() throws ValidationException {
		// If a check throws, the later checks are skipped, so the recipient is checked first, then
		// subject, then message.
		FormEntryValidatorUtility.validateAsEmail(txtTo, "error.email.to.invalid");
		FormEntryValidatorUtility.validateAsNotBlank(txtSubject, "error.email.subject.invalid");
		FormEntryValidatorUtility.validateAsNotBlank(txtMessage, "error.email.message.invalid");
	}

	/**
	 * Constructor.
	 *
	 * @param owner
	 *            parent
	 * @param audioEvent
	 *            audio event to email
	 */
	public AudioEventEmailAsDialog(final JFrame owner, final AudioEvent audioEvent) {
		// The true flag makes the dialog modal, so showing it blocks input to the owner.
		super(owner, LanguageBundle.getInstance().getText("dlg.email.as.title"), true);

		// Validate input
		if (audioEvent == null) {
			// A null event is rejected before any GUI is built.
			throw new IllegalArgumentException("Specify audio event");
		}

		// Save input(s)
		this.owner = owner;
		// Both fields are saved before initComponents, which needs owner to position the dialog.
		this.audioEvent = audioEvent;

		// Create dialog
		initComponents();
	}
}
