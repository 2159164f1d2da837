/*
 * Drives the Event Player's context view and controller in a real, visible frame without the
 * licence check: each test calls a controller method on the event thread as a button would, and
 * answers the file choosers, progress dialogs and option panes it opens through DialogDriver.
 * Events are built in the shared temporary folder from synthetic A-law TRC files, each a tone on
 * one channel starting a given offset after START_MS. Helpers turn the recording table into
 * channel lists and keep the text of the last dialog in shown, which the tests then search. The
 * view, controller and frame live for the whole class, so each test opens its own event folder
 * first.
 */
package com.dorlatro.client.context.event.player;

import static com.dorlatro.client.gui.DialogDriver.all;
import static com.dorlatro.client.gui.DialogDriver.await;
import static com.dorlatro.client.gui.DialogDriver.button;
import static com.dorlatro.client.gui.DialogDriver.click;
import static com.dorlatro.client.gui.DialogDriver.drive;
import static com.dorlatro.client.gui.DialogDriver.edt;
import static com.dorlatro.client.gui.DialogDriver.find;
import static com.dorlatro.client.media.medpro.AudioTranscodingTest.getPcmMillis;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlatro.client.context.event.player.EventPlayerContextModel.PlayerState;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.gui.DialogDriver.Answer;
import com.dorlatro.client.gui.DynamicTableColumnModel;
import com.dorlatro.client.gui.LineLimitedTextArea;
import com.dorlatro.client.gui.RecordingDTOListTransferable;
import com.dorlatro.client.gui.RecordingDTOTableModel;
import com.dorlatro.client.media.gui.EventSegmentWaveFormStackPanel;
import com.dorlatro.client.media.gui.EventTimeLinePanel;
import com.dorlatro.client.media.gui.TimeLineTimeTableModel;
import com.dorlatro.client.media.medpro.AudioEvent;
import com.dorlatro.client.media.medpro.MediaEncodingType;
import com.dorlatro.client.media.medpro.MediaFileType;
import com.dorlatro.client.media.medpro.MediaUtility;
import com.dorlatro.client.recorder.ssh.RecorderScpTestServer;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.email.ConstantFromAddressProvider;
import com.dorlatro.email.EmailService;
import com.dorlatro.file.TrcTestFiles;
import com.dorlatro.file.trc.TrcHeaderInfo;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.medpro.PcmAudioFormats;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The Event Player's jobs behind the licence check: the test calls the context controller on the
 * event thread as the window's buttons do, and answers its file choosers and dialogs.
 */
public class EventPlayerContextControllerTest
{
	/**
	 * One folder for the class; each test works in a subfolder of its own name so the events do
	 * not mix.
	 */
	@TempDir
	static Path tmp;

	static JFrame frame;
	static EventPlayerContextView view;
	static EventPlayerContextController controller;
	/** What the dialog kept last showed. */
	static String shown;

	@BeforeAll
	static void openWindow() throws Exception
	{
		// Media processing is set up before the view is built, since the controller opens and
		// plays audio.
		MediaUtility.initMediaProcessing();
		edt(() -> {
			view = new EventPlayerContextView(new ApplicationProperties(tmp.resolve("app.properties").toString()));
			controller = (EventPlayerContextController) view.getController();
			// The context must initialise before any controller job runs; finiContext undoes it in
			// closeWindow.
			assertTrue(controller.initContext());
			frame = new JFrame();
			frame.add(view);
			frame.pack();
			// The frame is packed and shown so components get real sizes; the play test uses the
			// time line's width.
			frame.setVisible(true);
			return null;
		});
	}

	@AfterAll
	static void closeWindow() throws Exception
	{
		edt(() -> { controller.finiContext(); frame.dispose(); return null; });
	}

	@Test
	void opensAnEventFolderLeavingOutAnUnreadableFileAndShowsItInTheTableAndTimeLine() throws Exception
	{
		Path dir = Files.createDirectories(tmp.resolve("open"));
		// Segments a (channel 1, 0 ms), b (channel 2, 500 ms) and c (channel 3, 200 ms), each 1000
		// ms unless noted.
		trc(dir.resolve("a.trc"), 1, 0, 1000);
		trc(dir.resolve("b.trc"), 2, 500, 1000);
		// A header without duration (a recording cut short) plays as 1 ms
		TrcTestFiles.writeV3(dir.resolve("c.trc"), header(3, 200, 0), TrcTestFiles.tone(TrcTestFiles.ALAW, 500));
		// 100 zero bytes, which the open must report as a corrupt segment and leave out.
		Path bad = Files.write(dir.resolve("bad.trc"), new byte[100]);
		open(dir, ok());
		assertEquals(text("error.event.segment.corrupt", bad.toString()), shown);
		// Rows come ordered by start: offsets 0, 200 and 500 ms give channels 1, 3, 2.
		assertEquals(List.of(1, 3, 2), channels());
		AudioEvent event = controller.model.getAudioEvent();
		assertEquals(TrcTestFiles.START_MS, event.getEventStartTime());
		// From a's start at 0 to b's end at 500 + 1000, so 1500 ms; c's 1 ms ends well inside.
		assertEquals(1500, event.getEventDuration());
		// a strip a segment, and the times of the event and the selection
		assertEquals(3, (int) edt(() -> find(view, EventSegmentWaveFormStackPanel.class, x -> true).getComponentCount()));
		assertEquals(2, (int) edt(() -> find(view, JTable.class, t -> t.getModel() instanceof TimeLineTimeTableModel).getRowCount()));

		Path created = tmp.resolve("created");
		// Choosing a folder that does not exist creates it and opens an empty event.
		open(created);
		assertTrue(Files.isDirectory(created));
		assertEquals(0, (int) edt(() -> table().getRowCount()));
	}

	@Test
	void addsSegmentsFromTheChooserByDroppingFilesAndByDroppingRecordingsAlsoFromARecorder() throws Exception
	{
		Path src = Files.createDirectories(tmp.resolve("add-src"));
		Path recorder = Files.createDirectories(tmp.resolve("recorder"));
		Path event = tmp.resolve("add");
		open(event);
		// The chooser picks one file, then OK closes the progress dialog of the copy.
		drive(controller::addSegments, choose(trc(src.resolve("1.trc"), 1, 0, 1000).toFile()), ok());
		// the text file is left out
		drop(files(trc(src.resolve("2.trc"), 2, 100, 1000).toFile(), Files.write(src.resolve("notes.txt"), new byte[1]).toFile()));

		// The SCP server serves the recorder folder as its root, so this file is
		// /var/calls/r1/4.trc in the second recording's URL.
		trc(Files.createDirectories(recorder.resolve("var/calls/r1")).resolve("4.trc"), 4, 300, 1000);
		SshServer sshd = RecorderScpTestServer.start(recorder);
		try
		{
			RecordingDTOListTransferable recordings = new RecordingDTOListTransferable();
			// One recording is a local file, the other lies on the recorder and must be fetched
			// over SCP.
			recordings.add(List.of(dto(trc(src.resolve("3.trc"), 3, 200, 1000).toString(), 3, 200),
				dto("scp://127.0.0.1:" + sshd.getPort() + "/var/calls/r1/4.trc", 4, 300)));
			drop(recordings);
			await(() -> sshd.getActiveSessions().isEmpty()); // the drop closed its connection
		}
		finally
		{
			RecorderScpTestServer.stop(sshd);
		}
		// Starts 0, 100, 200 and 300 ms give channels 1 to 4 in order.
		assertEquals(List.of(1, 2, 3, 4), channels());
		for (RecordingDTO dto : rows())
			assertEquals(event, Path.of(dto.fileName).getParent());
		assertEquals(4, trcFiles(event).size());
	}

	@Test
	void removesOnlyTheSelectedSegmentsAndTheirFiles() throws Exception
	{
		Path event = Files.createDirectories(tmp.resolve("remove"));
		trc(event.resolve("a.trc"), 1, 0, 1000);
		Path b = trc(event.resolve("b.trc"), 2, 100, 1000);
		trc(event.resolve("c.trc"), 3, 200, 1000);
		open(event);
		// Rows 0 and 2 are channels 1 and 3, since rows follow start order 0, 100, 200 ms.
		edt(() -> { table().setRowSelectionInterval(0, 0); table().addRowSelectionInterval(2, 2); return null; });
		// Yes confirms the removal; OK closes its progress dialog.
		drive(controller::removeSegments, d -> click(d, "btn.yes"), ok());
		assertEquals(List.of(2), channels());
		assertEquals(List.of(b), trcFiles(event));
		// The cached WAV of each removed segment goes too, leaving only b's in the cache folder.
		assertEquals(List.of("b.trc.wav"), List.of(event.resolve("cache").toFile().list()));
	}

	@Test
	void checksTheEventReportingADamagedAndAnOldSegment() throws Exception
	{
		Path event = Files.createDirectories(tmp.resolve("check"));
		trc(event.resolve("a.trc"), 1, 0, 1000);
		try (RandomAccessFile raf = new RandomAccessFile(trc(event.resolve("b.trc"), 2, 100, 1000).toFile(), "rw"))
		{
			// Overwrites one byte past the header so b's audio no longer matches what its file
			// says.
			raf.seek(TrcTestFiles.HEADER_SIZE + 100); // audio of the first packet
			raf.write(0x55);
		}
		// Written in the older version 2 format, which the check can only report as having no
		// integrity data.
		Path old = TrcTestFiles.writeV2(event.resolve("c.trc"), header(3, 200, 1000), TrcTestFiles.tone(TrcTestFiles.ALAW, 1000));
		open(event);
		drive(controller::checkEvent, ok());
		// count checks one done line and one failed line; the message text is the assertion's
		// detail on failure.
		assertEquals(1, count(shown, text("info.media.done")), shown);
		assertEquals(1, count(shown, text("error.media.check.failed")), shown);
		assertTrue(shown.contains(text("info.media.check.no.integrity", old.toString())), shown);
	}

	@Test
	void playsPausesResumesStopsAndRepeatsARangeChosenOnTheTimeLine() throws Exception
	{
		// Skipped, not failed, on machines with no sound output line.
		Assumptions.assumeTrue(hasSoundLine(), "no sound output line");
		Path event = Files.createDirectories(tmp.resolve("play"));
		trc(event.resolve("a.trc"), 1, 0, 2000);
		open(event);
		EventPlayerContextModel model = controller.model;
		// dragged from a quarter to half the time line's width
		long[] range = edt(() -> {
			EventTimeLinePanel timeLine = find(view, EventTimeLinePanel.class, x -> true);
			int w = timeLine.getWidth();
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED })
				timeLine.dispatchEvent(new MouseEvent(timeLine, id, 0, 0, id == MouseEvent.MOUSE_PRESSED ? w / 4 : w / 2, 5, 1, false));
			return new long[] { w / 4 * 2000L / w, w / 2 * 2000L / w };
		});
		assertEquals(range[0], model.getStartPlayPosition());
		assertEquals(range[1], model.getEndPlayPosition());

		// Synchronized lists, since the listeners may be called on another thread than the one
		// that reads them.
		List<Object> states = Collections.synchronizedList(new ArrayList<Object>());
		List<Long> positions = Collections.synchronizedList(new ArrayList<Long>());
		model.addPropertyChangeListener("playerState", e -> states.add(e.getNewValue()));
		model.addPropertyChangeListener("playPosition", e -> positions.add((Long) e.getNewValue()));
		edt(() -> { controller.repeat(); return null; });
		await(() -> states.size() >= 3);
		// With repeat on, the range plays, goes idle at its end and plays again.
		assertEquals(List.of(PlayerState.PLAYING, PlayerState.IDLE, PlayerState.PLAYING), states.subList(0, 3));
		synchronized (positions)
		{
			// Every reported position stays inside the range, allowing up to 60 ms past its end.
			assertTrue(Collections.min(positions) >= range[0] && Collections.max(positions) <= range[1] + 60, positions.toString());
		}
		// The first pause pauses; calling it again resumes.
		edt(() -> { controller.pause(); return null; });
		await(() -> model.getPlayerState() == PlayerState.PAUSED);
		edt(() -> { controller.pause(); return null; });
		await(() -> model.getPlayerState() == PlayerState.PLAYING);
		edt(() -> { controller.stop(); return null; });
		await(() -> model.getPlayerState() == PlayerState.IDLE);
		// After stop, waiting well past the range shows that repeat does not start playing again.
		Thread.sleep(700);
		assertEquals(PlayerState.IDLE, model.getPlayerState());

		// without repeat, play ends at the end of the range
		states.clear();
		edt(() -> { controller.play(); return null; });
		await(() -> states.size() >= 2);
		// The wait lets any further change arrive, so exactly PLAYING then IDLE proves play ended
		// once.
		Thread.sleep(700);
		assertEquals(List.of(PlayerState.PLAYING, PlayerState.IDLE), states);
	}

	@Test
	void showsAndHidesTableColumns() throws Exception
	{
		DynamicTableColumnModel columns = edt(() -> (DynamicTableColumnModel) table().getColumnModel());
		// Finds the model index of the first hidden column; the loop assumes the table has at
		// least one.
		int hidden = edt(() -> {
			for (int i = 0;; i++)
				if (!columns.isColumnVisible(columns.getColumnByModelIndex(i)))
					return i;
		});
		JButton show = edt(() -> find(view, JButton.class,
			b -> b.getAction() != null && b.getAction().getClass().getSimpleName().equals("ShowColumnsAction")));
		drive(show::doClick, d -> {
			edt(() -> {
				// The dialog has a check box per model column in that order: column 0 is hidden
				// and the hidden one shown.
				all(d, JCheckBox.class).get(0).setSelected(false);
				all(d, JCheckBox.class).get(hidden).setSelected(true);
				return null;
			});
			click(d, "btn.ok");
		});
		assertEquals(List.of(false, true), edt(() -> List.of(columns.isColumnVisible(columns.getColumnByModelIndex(0)),
			columns.isColumnVisible(columns.getColumnByModelIndex(hidden)))));
	}

	static MediaFileType[] writableFileTypes()
	{
		// Source of the parameterized save test: one run per writable file type.
		return MediaUtility.getWritableFileTypes();
	}

	@ParameterizedTest
	@MethodSource("writableFileTypes")
	void savesTheEventInEachEncodingOfTheFileType(MediaFileType type) throws Exception
	{
		Path event = eventOfTwoSegments("save-" + type);
		MediaEncodingType[] encodings = MediaUtility.getSupportedMediaTypes(type);
		List<File> saved = new ArrayList<File>();
		for (MediaEncodingType encoding : encodings)
			saved.add(tmp.resolve(type + "-" + encoding + MediaUtility.getMediaFileTypeExtension(type)).toFile());
		drive(controller::saveEventAs, d -> {
			saveInEachEncoding(d, type, encodings, saved);
			keep(d);
			click(d, "btn.cancel");
		});
		// One done line per encoding, so every save of the one dialog finished.
		assertEquals(encodings.length, count(shown, text("info.event.done")), shown);
		for (int i = 0; i < encodings.length; i++)
		{
			assertEquals(encodings[i], MediaUtility.getMediaType(saved.get(i)));
			long ms = getPcmMillis(saved.get(i));
			// The event lasts 1500 ms (0 to 500 + 1000); the range allows for each encoding's
			// rounding and framing.
			assertTrue(ms >= 1450 && ms <= 1750, saved.get(i) + " lasts " + ms + " ms");
		}
	}

	@Test
	void savesOverAFileOnlyWhenToldToRefusesAFolderAndKeepsTheFileWhenSavingFails() throws Exception
	{
		Path event = eventOfTwoSegments("save-over");
		// a folder typed as the name is refused, not saved as <folder>/.wav
		drive(controller::saveEventAs, d -> {
			// A path ending in the separator names the temporary folder itself; OK dismisses the
			// error pane.
			edt(() -> { find(d, JTextField.class, x -> true).setText(tmp + File.separator); return null; });
			click(d, "btn.save");
			answerOptionPane("btn.ok");
			click(d, "btn.cancel");
		});
		assertTrue(Files.notExists(tmp.resolve(".wav")));
		Path old = Files.writeString(tmp.resolve("old.wav"), "old");
		Answer save = d -> {
			edt(() -> { find(d, JTextField.class, x -> true).setText(old.toString()); return null; });
			click(d, "btn.save");
		};
		drive(controller::saveEventAs, d -> {
			save.to(d);
			// Closing the overwrite question without an answer must not overwrite, so old.wav
			// keeps its text.
			answerOptionPane(null); // closed
			click(d, "btn.cancel");
		});
		assertEquals("old", new String(Files.readAllBytes(old), StandardCharsets.ISO_8859_1));

		// the audio of a segment has gone: saving fails, says why and leaves the file
		Path audio = event.resolve("cache/a.trc.wav");
		// With both the TRC and its cached WAV gone, segment a has no audio left to read.
		Files.delete(event.resolve("a.trc"));
		Files.delete(audio);
		drive(controller::saveEventAs, d -> {
			save.to(d);
			// Yes agrees to overwrite; the save then fails on the missing audio.
			answerOptionPane("btn.yes");
			// Waits until the job is over, when Cancel is enabled again and the dialog shows its
			// text.
			await(() -> button(d, "btn.cancel").isEnabled() && !textOf(d).isEmpty());
			keep(d);
			click(d, "btn.cancel");
		});
		assertEquals("old", new String(Files.readAllBytes(old), StandardCharsets.ISO_8859_1));
		// The error names the missing WAV and has its placeholder filled in.
		assertTrue(shown.contains(audio.toString()) && !shown.contains("{0}"), shown);
	}

	@Test
	void emailsTheEventAsAnAttachmentAndSaysDoneOnlyWhenSent() throws Exception
	{
		// Port 0 with dynamicPort lets the server take a free port, read back by
		// getSmtp().getPort().
		GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		greenMail.start();
		AtomicReference<MimeMessage[]> received = new AtomicReference<MimeMessage[]>();
		try
		{
			// Points the shared email service at the local server; the finally block clears the
			// host again.
			EmailService.getInstance().setOutgoingHost("127.0.0.1:" + greenMail.getSmtp().getPort(), "", "");
			EmailService.getInstance().setFromAddressProvider(new ConstantFromAddressProvider("player@example.org"));
			eventOfTwoSegments("email");
			// Yes answers the dialog that comes before the email dialog; the second answer fills
			// and sends the email.
			drive(controller::emailEventAs, d -> click(d, "btn.yes"), d -> {
				edt(() -> {
					all(d, JTextField.class).get(0).setText("boss@example.org");
					all(d, JTextField.class).get(1).setText("Event");
					find(d, JTextArea.class, x -> true).setText("The event");
					return null;
				});
				click(d, "btn.email");
				await(() -> button(d, "btn.email").isEnabled());
				// Taken after the first send while the server still runs, so later failures cannot
				// change it.
				received.set(greenMail.getReceivedMessages());
				// the second send fails
				greenMail.stop();
				click(d, "btn.email");
				await(() -> button(d, "btn.email").isEnabled());
				keep(d);
				click(d, "btn.cancel");
			});
		}
		finally
		{
			greenMail.stop();
			EmailService.getInstance().setOutgoingHost("", "", "");
		}
		// Only the first send arrived, with the WAV as its second body part.
		assertEquals(1, received.get().length);
		assertTrue(((MimeMultipart) received.get()[0].getContent()).getBodyPart(1).getFileName().endsWith(".wav"));
		assertTrue(shown.contains(text("error.email.send", "")), shown);
		// The failed send added an error but no second done line.
		assertEquals(1, count(shown, text("info.event.done")), shown);
	}

	//----- Helpers -----

	static String text(String key, String... args)
	{
		return LanguageBundle.getInstance().getText(key, args);
	}

	static TrcHeaderInfo header(int channel, long offset, long duration)
	{
		// Starts from an A-law header of the duration, then sets channel and start.
		TrcHeaderInfo hi = TrcTestFiles.headerInfo(TrcTestFiles.ALAW, duration);
		hi.setChannelNumber(channel);
		hi.setStartDateTimeMs(TrcTestFiles.START_MS + offset);
		return hi;
	}

	/** Writes a version 3 A-law TRC of ms on the channel, starting offset ms after START_MS. */
	static Path trc(Path file, int channel, long offset, int ms) throws IOException
	{
		// The header's duration and the tone's length are the same ms, unlike the cut-short file
		// in the open test.
		return TrcTestFiles.writeV3(file, header(channel, offset, ms), TrcTestFiles.tone(TrcTestFiles.ALAW, ms));
	}

	/** Opens (or creates) the event folder through the file chooser, then gives the answers. */
	static void open(Path dir, Answer... answers) throws Exception
	{
		// The chooser answer goes first, as the chooser is the first dialog openEvent shows.
		drive(controller::openEvent, Stream.concat(Stream.of(choose(dir.toFile())), Stream.of(answers)).toArray(Answer[]::new));
		// Every open is checked to have reached the model, so later steps run on the right event.
		assertEquals(dir.toString(), controller.model.getEventDirName());
	}

	/** Opens a new event of two 1 s segments, the second starting 500 ms after the first. */
	static Path eventOfTwoSegments(String name) throws Exception
	{
		Path event = Files.createDirectories(tmp.resolve(name));
		trc(event.resolve("a.trc"), 1, 0, 1000);
		trc(event.resolve("b.trc"), 2, 500, 1000);
		open(event);
		return event;
	}

	static Answer choose(File file)
	{
		return d -> edt(() -> {
			JFileChooser fc = find(d, JFileChooser.class, x -> true);
			fc.setSelectedFiles(new File[] { file });
			// Approving the chooser acts as if its open or save button were pressed.
			fc.approveSelection();
			return null;
		});
	}

	/** What the dialog shows: an option pane's message, else its progress text. */
	static String textOf(JDialog d)
	{
		JOptionPane pane = find(d, JOptionPane.class, x -> true);
		// A dialog without an option pane is taken to be a progress dialog with a text area.
		return pane != null ? String.valueOf(pane.getMessage()) : find(d, LineLimitedTextArea.class, x -> true).getText();
	}

	static void keep(JDialog d) throws Exception
	{
		shown = edt(() -> textOf(d));
	}

	/** Presses OK once there is one (a progress dialog has it when done), keeping what it shows. */
	static Answer ok()
	{
		return d -> {
			// A progress dialog only gets OK when its job ends, so this wait is what waits for the
			// job.
			await(() -> button(d, "btn.ok") != null);
			keep(d);
			click(d, "btn.ok");
		};
	}

	/** Presses the button of key in the option pane over a dialog, or closes it if key is null. */
	static void answerOptionPane(String key) throws Exception
	{
		AtomicReference<Window> pane = new AtomicReference<Window>();
		// Scans all windows for a showing dialog that holds an option pane, as the pane opens over
		// the dialog being driven.
		await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && find((JDialog) w, JOptionPane.class, x -> true) != null)
					pane.set(w);
			return pane.get() != null;
		});
		if (key == null)
			edt(() -> { pane.get().dispatchEvent(new WindowEvent(pane.get(), WindowEvent.WINDOW_CLOSING)); return null; });
		else
			click((JDialog) pane.get(), key);
		// Returns only once the pane is gone, so the next click reaches the dialog under it.
		await(() -> !pane.get().isShowing());
	}

	static void drop(Transferable t) throws Exception
	{
		AtomicBoolean imported = new AtomicBoolean();
		// importData runs as the action drive is given, and OK closes the progress dialog of the
		// import.
		drive(() -> imported.set(controller.importData(new TransferHandler.TransferSupport(table(), t))), ok());
		assertTrue(imported.get());
	}

	static Transferable files(File... files)
	{
		// Offers only the Java file list flavor, the way a drag of files from a file manager does.
		return new Transferable()
		{
			public DataFlavor[] getTransferDataFlavors()
			{
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor)
			{
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor)
			{
				return List.of(files);
			}
		};
	}

	/** A recording as an archive search lists it. */
	static RecordingDTO dto(String fileName, int channel, long offset)
	{
		RecordingDTO dto = new RecordingDTO();
		dto.fileName = fileName;
		dto.channelNo = channel;
		dto.startDateTime = TrcTestFiles.START_MS + offset;
		// Start and duration come from the DTO, as from an archive search, not from the file.
		dto.duration = 1000;
		return dto;
	}

	static JTable table()
	{
		// The recording table is the one whose model is a RecordingDTOTableModel, unlike the time
		// line's table.
		return find(view, JTable.class, t -> t.getModel() instanceof RecordingDTOTableModel);
	}

	static List<RecordingDTO> rows() throws Exception
	{
		// Copied on the event thread so the test reads a snapshot.
		return edt(() -> new ArrayList<RecordingDTO>(((RecordingDTOTableModel) table().getModel()).getDtoList()));
	}

	static List<Integer> channels() throws Exception
	{
		return rows().stream().map(dto -> dto.channelNo).collect(Collectors.toList());
	}

	static List<Path> trcFiles(Path dir) throws IOException
	{
		try (Stream<Path> s = Files.list(dir))
		{
			// Sorted so the comparison does not depend on the order the folder lists files in.
			return s.filter(p -> p.toString().endsWith(".trc")).sorted().collect(Collectors.toList());
		}
	}

	/** Saves in the Save As dialog d as each encoding of the file type, to the file of its index. */
	public static void saveInEachEncoding(JDialog d, MediaFileType type, MediaEncodingType[] encodings, List<File> saved)
		throws Exception
	{
		// Sets file type, encoding and file name for each save, then waits for Save to be enabled
		// again before the next.
		for (int i = 0; i < encodings.length; i++)
		{
			int e = i;
			edt(() -> {
				all(d, JComboBox.class).get(0).setSelectedItem(type);
				all(d, JComboBox.class).get(1).setSelectedItem(encodings[e]);
				find(d, JTextField.class, x -> true).setText(saved.get(e).getPath());
				return null;
			});
			click(d, "btn.save");
			await(() -> button(d, "btn.save").isEnabled());
		}
	}

	public static int count(String text, String part)
	{
		// The -1 limit keeps trailing empty parts: "a,b," split on "," gives 3 parts, so 2
		// matches.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	public static boolean hasSoundLine()
	{
		try
		{
			// Opens and closes a line in the narrowband mono format; any failure means there is no
			// usable output.
			SourceDataLine line = AudioSystem.getSourceDataLine(PcmAudioFormats.NB_MONO);
			line.open();
			line.close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
