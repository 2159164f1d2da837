/*
 * Shows each dialog modal through DialogDriver.drive, and then reads the result once drive
 * returns. Drive's answers run on the test thread while the dialog's call blocks the event thread.
 * Anonymous or nested subclasses stand in for the abstract settings dialogs and for the actions of
 * FlagDialog and AnnotateDialog. A press therefore lands in test code that records what the dialog
 * holds. A refused entry shows an error pane, which is itself a modal dialog and so takes the next
 * answer. refused() checks that pane and closes it before going on in the dialog behind it.
 */
package com.dorlatro.client.gui;

import static com.dorlatro.client.gui.DialogDriver.await;
import static com.dorlatro.client.gui.DialogDriver.click;
import static com.dorlatro.client.gui.DialogDriver.drive;
import static com.dorlatro.client.gui.DialogDriver.edt;
import static com.dorlatro.client.gui.DialogDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import com.dorlatro.client.db.search.RecordingAttribute;
import com.dorlatro.client.exception.ValidationException;
import com.dorlatro.client.gui.DialogDriver.Answer;
import com.dorlatro.client.recorder.RecorderDTO;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;

/**
 * The dialogs and panels that programs outside the suite use, shown modal as they show them: the
 * test fills them in, has a bad entry refused where they validate and reads what they return.
 */
class LibraryDialogsTest
{
	/**
	 * This is the same bundle DialogDriver uses to find buttons, so expected texts and button
	 * labels come from one language.
	 */
	private static final LanguageBundle LB = LanguageBundle.getInstance();

	/** Types text into c key by key (typed, then released). */
	private static void type(JTextComponent c, String text) throws Exception
	{
		// Events are redispatched straight to c, so typing works without c holding focus. A typed
		// event must carry VK_UNDEFINED as its key code, and the release that follows lets
		// listeners on either event see each character.
		edt(() -> {
			KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			for (char ch : text.toCharArray())
			{
				kfm.redispatchEvent(c, new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
				kfm.redispatchEvent(c, new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(ch), ch));
			}
			return null;
		});
	}

	private static void setText(JTextField field, String text) throws Exception
	{
		// Replaces the whole text at once on the event thread, for fields where only the final
		// value matters.
		edt(() -> { field.setText(text); return null; });
	}

	/**
	 * Answers the error pane of a refused entry: checks that it tells the text of key, closes it and
	 * goes on in the dialog with then.
	 */
	private static Answer refused(String key, Answer then)
	{
		// e is the error dialog. Its owner is the settings dialog still open behind it, which then
		// gets to go on.
		return e -> {
			JOptionPane pane = edt(() -> find(e, JOptionPane.class, x -> true));
			assertEquals(LB.getText(key), pane.getMessage());
			// Setting the pane's value closes the dialog JOptionPane built around it. The modal
			// call inside the settings dialog can then return, so drive sees what happens next.
			edt(() -> { pane.setValue(JOptionPane.OK_OPTION); return null; });
			then.to((JDialog) e.getOwner());
		};
	}

	@Test
	void flagDialogFlagsWithTheTickedBoxesAndNotOnCancel() throws Exception
	{
		List<Boolean> flagged = new ArrayList<Boolean>();
		// flag() is replaced so that it records the three boxes and disposes the dialog, so the
		// test sees what a press of Flag would act on.
		FlagDialog dialog = edt(() -> new FlagDialog(null)
		{
			@Override
			protected void flag()
			{
				flagged.addAll(Arrays.asList(cbTagged.isSelected(), cbLocked.isSelected(), cbArchived.isSelected()));
				dispose();
			}
		});
		// Cancel must not reach flag(). Only the second showing, with Tagged and Archived ticked,
		// adds to flagged, giving true, false, true.
		drive(() -> dialog.setVisible(true), d -> click(d, "btn.cancel"));
		drive(() -> dialog.setVisible(true), d -> {
			edt(() -> { dialog.cbTagged.doClick(); dialog.cbArchived.doClick(); return null; });
			click(d, "btn.flag");
		});
		assertEquals(Arrays.asList(true, false, true), flagged);
	}

	@Test
	void annotateDialogCountsWhatIsTypedAndReturnsANoteOfAtMost255Characters() throws Exception
	{
		AtomicReference<String> note = new AtomicReference<String>();
		AnnotateDialog dialog = edt(() -> new AnnotateDialog(null)
		{
			@Override
			protected void annotate()
			{
				note.set(getNote());
				dispose();
			}
		});
		// 250 characters leave 5 of the 255. Typing bc leaves 3, then only def of defgh fit and
		// the counter reaches 0, so the note ends in bcdef.
		String start = "a".repeat(250);
		drive(() -> { dialog.setNote(start); dialog.setVisible(true); }, d -> {
			type(dialog.txtNote, "bc");
			assertEquals(LB.getText("form.value.count.chars", "3", "255"), edt(dialog.lblCharCnt::getText));
			type(dialog.txtNote, "defgh");
			assertEquals(LB.getText("form.value.count.chars", "0", "255"), edt(dialog.lblCharCnt::getText));
			click(d, "btn.annotate");
		});
		assertEquals(start + "bcdef", note.get());
	}

	@Test
	void dateTimeSelectorDialogReturnsTheChosenTimeOnOk() throws Exception
	{
		// The time starts at 10:20:30 local time. Setting the hour spinner to 11 must move the
		// result by exactly 3600000 ms.
		long time = new GregorianCalendar(2024, 0, 15, 10, 20, 30).getTimeInMillis();
		DateTimeSelectorDialog dialog = edt(() -> new DateTimeSelectorDialog(null));
		drive(() -> { dialog.setTime(time); dialog.setVisible(true); }, d -> {
			edt(() -> {
				JSpinner hours = find(find(d, TimeSelectorPanel.class, x -> true), JSpinner.class, x -> true);
				JFormattedTextField field = ((JSpinner.DefaultEditor) hours.getEditor()).getTextField();
				// 24 is past the hour range, so commitEdit must throw. Then 11 is committed for
				// real.
				field.setText("24");
				assertThrows(ParseException.class, field::commitEdit);
				field.setText("11");
				field.commitEdit();
				return null;
			});
			click(d, "btn.ok");
		});
		assertEquals(Arrays.asList(true, time + 3600000), edt(() -> Arrays.asList(dialog.isOk(), dialog.getTime())));
		// Showing the dialog again and cancelling turns isOk back to false, so the flag reflects
		// only the last closing.
		drive(() -> dialog.setVisible(true), d -> click(d, "btn.cancel"));
		assertEquals(false, dialog.isOk());
	}

	@Test
	void recordingAttributePanelShowsTheEditorOfTheAttributeAndReturnsWhatIsEntered() throws Exception
	{
		// Each setAttribute puts that attribute's editor in the panel as its only child, as the
		// final count of 1 shows. getComponent(0) is therefore the editor just set.
		RecordingAttributePanel panel = edt(RecordingAttributePanel::new);
		edt(() -> { panel.setAttribute(RecordingAttribute.CHANNEL); return null; });
		type((JTextComponent) panel.getComponent(0), "x567");
		edt(() -> { panel.setAttribute(RecordingAttribute.DTMF); return null; });
		// The test expects the E to be dropped, so getDtmf gives 1*#.
		type((JTextComponent) panel.getComponent(0), "1*E#");
		edt(() -> {
			panel.setAttribute(RecordingAttribute.FLAGS);
			for (String key : new String[] { "form.value.tagged", "form.value.locked" })
				find(panel, JCheckBox.class, c -> LB.getText(key).equals(c.getText())).doClick();
			return null;
		});
		long time = new GregorianCalendar(2024, 0, 15, 10, 20, 30).getTimeInMillis();
		List<Object> entered = edt(() -> {
			panel.setStartAt(time);
			// 3723000 ms is 1 h 2 min 3 s, and getDuration must give it back unchanged as a long.
			panel.setDuration(3723000);
			return Arrays.asList(panel.getChannel(), panel.getDtmf(), panel.getFlags().toString(), panel.getStartAt(),
					panel.getDuration(), panel.getComponentCount());
		});
		// Values entered under earlier attributes must survive the switch to later ones, since all
		// are read after FLAGS is shown.
		assertEquals(Arrays.asList(156, "1*#", "{0, 5}", time, 3723000L, 1), entered);
	}

	/** Edits a number that a stand-in recorder keeps. */
	private static class NumberSettingsDialog extends EditSettingsDialog<String>
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Holds the recorder's stored value. Fetch reads it and apply writes it, possibly from
		 * another thread, hence the AtomicReference.
		 */
		private final AtomicReference<String> recorder;
		/**
		 * Created in getSettingsPanel, so it is null until the superclass asks for the panel.
		 */
		private JTextField txtNumber;

		NumberSettingsDialog(AtomicReference<String> recorder)
		{
			super(null, "Number", new RecorderDTO());
			this.recorder = recorder;
		}

		protected Callable<String> getFetchCallable()
		{
			return recorder::get;
		}

		protected Callable<String> getApplyCallable()
		{
			// The field is read when the callable is built, so the value applied is the one shown
			// at that moment.
			String number = readSettings();
			return () -> { recorder.set(number); return number; };
		}

		protected void validateDataEntry() throws ValidationException
		{
			// Accepts only 1 to 99. A refusal shows the text of form.value.invalid, which the test
			// answers with refused().
			FormEntryValidatorUtility.validateAsRange(txtNumber, 1, 99, "form.value.invalid");
		}

		protected void showSettings(String settings)
		{
			txtNumber.setText(settings);
		}

		protected String readSettings()
		{
			return txtNumber.getText();
		}

		protected ImageIcon getDialogueImage()
		{
			return ResourcesUtility.getClockIcon(ImageSize.X16);
		}

		protected ImageIcon getSettingsImage()
		{
			return ResourcesUtility.getClockIcon(ImageSize.X48);
		}

		protected JPanel getSettingsPanel()
		{
			txtNumber = new JTextField(5);
			JPanel panel = new JPanel();
			panel.add(txtNumber);
			return panel;
		}
	}

	@Test
	void editSettingsDialogFetchesRefusesABadEntryAndAppliesAGoodOne() throws Exception
	{
		AtomicReference<String> recorder = new AtomicReference<String>("42");
		NumberSettingsDialog dialog = edt(() -> new NumberSettingsDialog(recorder));
		drive(() -> dialog.setVisible(true), d -> {
			// The fetched 42 may not be in the field yet when the dialog appears, so the test
			// waits for it and for Apply to be enabled before typing.
			await(() -> "42".equals(dialog.txtNumber.getText()) && dialog.btnApply.isEnabled());
			setText(dialog.txtNumber, "100");
			click(d, "btn.apply");
		}, refused("form.value.invalid", d -> {
			// The refused 100 never reached the recorder.
			assertEquals("42", recorder.get());
			setText(dialog.txtNumber, "7");
			click(d, "btn.apply");
			// applied, then fetched again
			await(() -> "7".equals(recorder.get()) && dialog.btnApply.isEnabled());
			click(d, "btn.cancel");
		}));
		// Cancelling after a successful apply keeps the applied 7.
		assertEquals("7", recorder.get());
	}

	/** Edits a number. */
	private static class NumberUpdateDialog extends UpdateSettingsDialog<String>
	{
		private static final long serialVersionUID = 1L;
		private JTextField txtNumber;

		NumberUpdateDialog(String number)
		{
			// The initial settings are the plain String 42, which is also the settingsDto type.
			super((JFrame) null, "Number", number);
		}

		protected ImageIcon getSettingsImage()
		{
			return ResourcesUtility.getClockIcon(ImageSize.X48);
		}

		protected JPanel getSettingsPanel()
		{
			txtNumber = new JTextField(5);
			JPanel panel = new JPanel();
			panel.add(txtNumber);
			return panel;
		}

		protected void validateDataEntry() throws ValidationException
		{
			FormEntryValidatorUtility.validateAsRange(txtNumber, 1, 99, "form.value.invalid");
		}

		protected void readSettings()
		{
			// Writes the edited text into the superclass's settingsDto, which getDto returns.
			settingsDto = txtNumber.getText();
		}

		protected void showSettings()
		{
			txtNumber.setText(settingsDto);
		}
	}

	@Test
	void updateSettingsDialogReturnsTheEditedSettingsOnlyWhenValidAndConfirmed() throws Exception
	{
		List<Object> results = new ArrayList<Object>();
		// Each button gets a fresh dialog. Both first have 0 refused, as it is below 1, then 7
		// typed, and only OK keeps it.
		for (String button : new String[] { "btn.cancel", "btn.ok" })
		{
			NumberUpdateDialog dialog = edt(() -> new NumberUpdateDialog("42"));
			drive(() -> dialog.setVisible(true), d -> {
				await(() -> "42".equals(dialog.txtNumber.getText()));
				setText(dialog.txtNumber, "0");
				click(d, "btn.ok");
			}, refused("form.value.invalid", d -> {
				setText(dialog.txtNumber, "7");
				click(d, button);
			}));
			results.addAll(Arrays.asList(dialog.isOk(), dialog.getDto()));
		}
		// Cancel gives false and the original 42 even though 7 was typed. OK gives true and 7.
		assertEquals(Arrays.asList(false, "42", true, "7"), results);
	}

	@Test
	void focusSequenceFindsNoComponentWhenNoneIsEnabled() throws Exception
	{
		List<Object> found = edt(() -> {
			FocusSequence sequence = new FocusSequence();
			JTextField a = new JTextField(), b = new JTextField();
			// Both fields are disabled, so every lookup, from either end or on either side of a,
			// must return null rather than a disabled field.
			a.setEnabled(false);
			b.setEnabled(false);
			sequence.add(a);
			sequence.add(b);
			return Arrays.asList(sequence.getComponentAfter(null, a), sequence.getComponentBefore(null, a),
					sequence.getFirstComponent(null), sequence.getLastComponent(null));
		});
		assertEquals(Collections.nCopies(4, null), found);
	}

	/** A held button fires repeatedly, on the event thread and from its model. */
	@Test
	void multiTriggerButtonModelFiresOnTheEventThreadWhileHeld() throws Exception
	{
		MultiTriggerButtonModel model = new MultiTriggerButtonModel();
		// The list is synchronized because the listener adds to it on the event thread while the
		// test thread reads it.
		List<Boolean> fired = Collections.synchronizedList(new ArrayList<Boolean>());
		// Each firing records whether it came on the event thread with the model itself as its
		// source.
		model.addActionListener(e -> fired.add(SwingUtilities.isEventDispatchThread() && e.getSource() == model));
		// The model is armed, then pressed, as a mouse press on a button does, to start the
		// repeat.
		edt(() -> { model.setArmed(true); model.setPressed(true); return null; });
		await(() -> fired.size() >= 2);
		edt(() -> { model.setPressed(false); return null; });
		// Only the first two firings are checked, as more may come between the await and the
		// release.
		assertEquals(Arrays.asList(true, true), fired.subList(0, 2));
	}
}
