/*
 * Shows a modal dialog where the user types a note of up to MAX_NOTE_CHARS characters, with a live
 * count of the characters left. Below it is a read-only progress area. An image column on the left
 * holds an icon and a WorkInProgressPanel. The Annotate button and Enter call annotate(), which
 * does nothing here, so a subclass supplies the real work. Cancel, or closing the window, disposes
 * the dialog. Callers fill and read the text with setNote and getNote.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog to Annotate a recording.
 *
 */
public class AnnotateDialog extends JDialog {

	private static final long serialVersionUID = 6028991890042452873L;
	
	/**
	 * Passed to CharLimitedTextArea as its limit and used as the total in the counter label, so
	 * the two stay in step.
	 */
	protected static final int MAX_NOTE_CHARS = 255;

	protected JFrame owner;
	protected CharLimitedTextArea txtNote;
	protected JLabel lblCharCnt;
	protected LineLimitedTextArea txtProgress;
	protected JPanel wipPanel;
	protected JButton btnAnnotate;
	protected JButton btnCancel;

	/*
	 * Actions
	 */

	protected class AnnotateAction extends AbstractAction {

		private static final long serialVersionUID = -1244209516604008527L;

		public AnnotateAction() {
			super(LanguageBundle.getInstance().getText("btn.annotate"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			annotate();
		}
	}
	protected AnnotateAction annotateAction;

	protected class CancelAction extends AbstractAction {

		private static final long serialVersionUID = 6088477247398108123L;

		public CancelAction() {
			super(LanguageBundle.getInstance().getText("btn.cancel"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}
	protected CancelAction cancelAction;

	/**
	 * Initialise the components.
	 */
	private void initComponents() {

		/*
		 * The data entry.
		 */

		JLabel lblNote = new JLabel(LanguageBundle.getInstance().getText("form.field.note"));

		// Five rows with word wrapping keep a full-length note visible without a horizontal scroll
		// bar.
		txtNote = new CharLimitedTextArea(MAX_NOTE_CHARS);
		txtNote.setRows(5);
		txtNote.setLineWrap(true);
		txtNote.setWrapStyleWord(true);
		txtNote.setBackground(new Color(255, 255, 180));
		txtNote.setBorder(BorderFactory.createLoweredBevelBorder());
		// Counted on keyReleased, after the typed character is in the text (keyTyped comes before).
		txtNote.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				updateAvailable();
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		// The first argument is the number of characters left and the second is the maximum. The
		// dialog opens with both set to 255 because the note starts empty.
		lblCharCnt = new JLabel(LanguageBundle.getInstance().getText("form.value.count.chars", new String[] { "" + MAX_NOTE_CHARS, "" + MAX_NOTE_CHARS }));

		JLabel lblProgress = new JLabel(LanguageBundle.getInstance().getText("form.field.progress"));

		txtProgress = new LineLimitedTextArea();
		txtProgress.setRows(7);
		txtProgress.setColumns(30);
		// The progress area is neither editable nor focusable, so only code writes to it and
		// tabbing skips it.
		txtProgress.setEditable(false);
		txtProgress.setFocusable(false);

		JScrollPane spProgress = new JScrollPane(txtProgress);
		spProgress.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		spProgress.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// The first column holds the right-aligned labels and does not grow; the second fills the
		// extra width. The third row grows, so extra height goes to the progress area.
		JPanel pnlDataEntry = new JPanel(new MigLayout("", "[right, grow 0][fill, grow 100]", "[][][grow 100]"));
		pnlDataEntry.add(lblNote);
		pnlDataEntry.add(txtNote, "wrap");
		// This empty label fills the label column so that the counter lines up under the note
		// field.
		pnlDataEntry.add(new JLabel());
		pnlDataEntry.add(lblCharCnt, "wrap");
		pnlDataEntry.add(new JSeparator(), "gaptop 5, span 3, growx, wrap");
		pnlDataEntry.add(lblProgress, "aligny top");
		pnlDataEntry.add(spProgress, "span 2, growy");

		/*
		 * The buttons.
		 */

		annotateAction = new AnnotateAction();
		cancelAction = new CancelAction();
		btnAnnotate = new JButton(annotateAction);
		btnCancel = new JButton(cancelAction);

		JPanel pnlButtons = new JPanel(new MigLayout("", "push[][]", ""));
		// The ok and cancel tags let MigLayout order the two buttons by the platform's
		// button-order rules.
		pnlButtons.add(btnAnnotate, "tag ok");
		pnlButtons.add(btnCancel, "tag cancel");

		/*
		 * The image.
		 */

		JLabel imageLabel = new JLabel(ResourcesUtility.getAnnotateIcon(ImageSize.X48));
		imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		wipPanel = new WorkInProgressPanel();
		wipPanel.setSize(48, 48);

		JPanel pnlImage = new JPanel(new MigLayout("", "[center]", ""));
		pnlImage.add(imageLabel, "wrap");
		pnlImage.add(wipPanel);

		/*
		 * Dialog layout
		 */
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlImage, BorderLayout.WEST);
		getContentPane().add(pnlDataEntry, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);

		setIconImage(ResourcesUtility.getAnnotateIcon(ImageSize.X16).getImage());

		// Closing the window does the same as Cancel, so the dialog is released in both cases.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// pack() comes before setLocationRelativeTo so that the dialog is centred using its final
		// size.
		pack();
		setLocationRelativeTo(owner);
		// With the Annotate button as default, pressing Enter where the focused component does not
		// use the key itself triggers annotate().
		getRootPane().setDefaultButton(btnAnnotate);
		txtNote.requestFocusInWindow();
	}

	/**
	 * Update the number of characters available.
	 */
	protected void updateAvailable() {
		// Worked example: after 10 characters are typed the label receives "245" and "255". Empty
		// text gives "255" and "255".
		lblCharCnt.setText(LanguageBundle.getInstance().getText("form.value.count.chars", new String[] { 
				"" + (MAX_NOTE_CHARS - txtNote.getText().length()),
				"" + MAX_NOTE_CHARS }));
	}

	/**
	 * Annotate the recording; does nothing here, subclasses provide the behaviour.
	 */
	protected void annotate() {
	}

	/*
	 * Public interface.
	 */

	/**
	 * Constructor
	 * 
	 * @param owner The owning frame.
	 */
	public AnnotateDialog(JFrame owner) {
		// The last argument true makes the dialog modal, so setVisible blocks the caller until the
		// dialog closes.
		super(owner, LanguageBundle.getInstance().getText("dlg.annotate.title"), true);
		// owner is set before initComponents because setLocationRelativeTo(owner) inside it reads
		// this field.
		this.owner = owner;
		initComponents();
	}

	public void setNote(String note) {
		txtNote.setText(note);
		// setText fires no key events, so the counter is refreshed here by hand. Without this call
		// it would still show the old count.
		updateAvailable();
	}

	public String getNote() {
		return (txtNote.getText());
	}

}
