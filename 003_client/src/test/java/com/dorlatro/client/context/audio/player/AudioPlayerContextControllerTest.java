/*
 * Builds one Audio Player view in a shown frame for the whole class, from a settings file in the
 * temp dir, and calls its controller on the event thread as the window's buttons would, answering
 * file choosers and dialogs through DialogDriver. Every recording is derived from a 2 s A-law TRC
 * tone written once at start: recording() makes each other format from it, and open() loads a file
 * by a simulated drop and waits until its wave form and play range are ready. The view, model and
 * temp dir are shared, so each test that needs a recording loads one first. keep() and
 * answerOptionPane() store what a dialog showed in shown, and tests read that field after drive
 * returns. Playback is skipped when no sound output line exists.
 */
package com.dorlatro.client.context.audio.player;

import static com.dorlatro.client.context.event.player.EventPlayerContextControllerTest.count;
import static com.dorlatro.client.context.event.player.EventPlayerContextControllerTest.hasSoundLine;
import static com.dorlatro.client.context.event.player.EventPlayerContextControllerTest.saveInEachEncoding;
import static com.dorlatro.client.gui.DialogDriver.all;
import static com.dorlatro.client.gui.DialogDriver.await;
import static com.dorlatro.client.gui.DialogDriver.button;
import static com.dorlatro.client.gui.DialogDriver.click;
import static com.dorlatro.client.gui.DialogDriver.drive;
import static com.dorlatro.client.gui.DialogDriver.edt;
import static com.dorlatro.client.gui.DialogDriver.find;
import static com.dorlatro.client.media.medpro.AudioTranscodingTest.getPcmMillis;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlatro.client.context.audio.player.AudioPlayerContextModel.PlayerState;
import com.dorlatro.client.gui.DynamicTableColumnModel;
import com.dorlatro.client.gui.LineLimitedTextArea;
import com.dorlatro.client.gui.RecordingDTOTableModel;
import com.dorlatro.client.media.medpro.AudioFileTranscoderFactory;
import com.dorlatro.client.media.medpro.MediaEncodingType;
import com.dorlatro.client.media.medpro.MediaFileType;
import com.dorlatro.client.media.medpro.MediaUtility;
import com.dorlatro.client.media.spi.ClientFileFormatType;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.email.ConstantFromAddressProvider;
import com.dorlatro.email.EmailService;
import com.dorlatro.file.TrcTestFiles;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.medpro.PcmAudioFormats;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The Audio Player's jobs behind the licence check: the test calls the context controller on the
 * event thread as the window's buttons do, and answers its file choosers and dialogs.
 */
class AudioPlayerContextControllerTest
{
	/**
	 * All tests share this static temp dir, and every file written goes there.
	 */
	@TempDir
	static Path dir;

	static JFrame frame;
	static AudioPlayerContextView view;
	static AudioPlayerContextController controller;
	static AudioPlayerContextModel model;
	/** A 2 s A-law TRC, and the PCM WAV made of it. */
	static File trc;
	static File wav;
	/** What the dialog kept last showed. */
	static String shown;

	@BeforeAll
	static void openWindow() throws Exception
	{
		// Media processing is set up before any recording is written or transcoded.
		MediaUtility.initMediaProcessing();
		// The TRC is the source of every other recording; the PCM WAV is made once here and reused
		// by several tests.
		trc = TrcTestFiles.writeV3Tone(dir.resolve("call.trc"), TrcTestFiles.ALAW, 2000).toFile();
		wav = recording("wav", MediaEncodingType.PCM);
		// The view, context and frame are built on the event thread, and the context must
		// initialise successfully.
		edt(() -> {
			view = new AudioPlayerContextView(new ApplicationProperties(dir.resolve("app.properties").toString()));
			controller = (AudioPlayerContextController) view.getController();
			model = controller.model;
			assertTrue(controller.initContext());
			frame = new JFrame();
			frame.add(view);
			frame.pack();
			frame.setVisible(true);
			return null;
		});
	}

	@AfterAll
	static void closeWindow() throws Exception
	{
		// The context is finished before its frame is disposed.
		edt(() -> { controller.finiContext(); frame.dispose(); return null; });
	}

	/** Each kind of recording, made of the TRC and chosen in the file chooser; a TRC's header is its metadata. */
	@ParameterizedTest
	@CsvSource({ "trc, G711ALAW, TRC, ALAW", "trcx, G711ALAW, TRCX, ALAW", "wav, PCM, WAVE, PCM_SIGNED",
		"mp3, MPEG1L3, MP3, MPEG2DOT5L3", "spx, SPEEX, SPEEX, SPEEX", "alaw, G711ALAW, ALAW, ALAW",
		"ulaw, G711ULAW, ULAW, ULAW", "au, G711ULAW, AU, ULAW", "aifc, PCM, AIFF-C, PCM_SIGNED",
		"skyrec, G711ALAW, SKYREC, ALAW", "wav, G711ULAW_DUPLEX, WAVE, ULAW", "aifc, G711ULAW_DUPLEX, AIFF-C, ULAW" })
	void opensEachKindOfRecordingWithItsFormatDurationAndWaveForm(String ext, MediaEncodingType encoding, String fileFormat,
		String mediaFormat) throws Exception
	{
		File f = recording(ext, encoding);
		// drive runs openRecording and answers its file chooser by selecting the file and
		// approving, as a user would.
		drive(controller::openRecording, d -> edt(() -> {
			JFileChooser fc = find(d, JFileChooser.class, x -> true);
			fc.setSelectedFile(f);
			fc.approveSelection();
			return null;
		}));
		assertEquals(f.getAbsolutePath(), model.getFileName());
		// a duration the header does not tell is counted by the wave form, which then sets the range
		await(() -> model.getWaveForm().getWaveFormSegments() != null && model.getEndPlayPosition() > 0
			&& model.getMediaDuration() > 0);
		assertEquals(fileFormat, model.getFileFormat());
		// The media format text starts with the encoding name followed by the sample rate, which
		// is 8000 Hz for every kind.
		assertTrue(model.getMediaFormat().startsWith(mediaFormat + " 8000.0 Hz"), model.getMediaFormat());
		// (an MP3 adds its encoder's padding)
		long ms = model.getMediaDuration();
		// 2000 ms, with 50 ms less or 250 ms more allowed; the range end must equal the duration,
		// so a fresh recording plays to its end.
		assertTrue(ms >= 1950 && ms <= 2250 && model.getEndPlayPosition() == ms,
			ms + " ms, played to " + model.getEndPlayPosition());
		// Only TRC and TRCX files carry metadata; for every other kind, null metadata is expected.
		assertEquals(ext.startsWith("trc") ? List.of(TrcTestFiles.START_MS, "Agent Smith") : null, model.getMetaData() == null
			? null : List.of(model.getMetaData().startDateTime, model.getMetaData().agentName));
	}

	/** A PCM WAV, and recordings decoded to PCM as they play. */
	@ParameterizedTest
	@CsvSource({ "wav, PCM", "trc, G711ALAW", "mp3, MPEG1L3" })
	void playsPausesResumesStopsAndRepeatsARange(String ext, MediaEncodingType encoding) throws Exception
	{
		Assumptions.assumeTrue(hasSoundLine(), "no sound output line");
		// The file is first made in the chosen encoding and then loaded by drop.
		open(recording(ext, encoding));
		// Listeners add to these lists while the test thread reads them, so both are synchronized;
		// the min and max below hold the lock while iterating.
		List<PlayerState> states = Collections.synchronizedList(new ArrayList<PlayerState>());
		List<Long> positions = Collections.synchronizedList(new ArrayList<Long>());
		edt(() -> {
			model.addPropertyChangeListener("playerState", e -> states.add((PlayerState) e.getNewValue()));
			model.addPropertyChangeListener("playPosition", e -> positions.add((Long) e.getNewValue()));
			// The range as the time line sets it
			model.setStartPlayPosition(200);
			model.setEndPlayPosition(500);
			return null;
		});
		// drive with no answers only runs repeat, which plays the range and starts it again after
		// it ends.
		drive(controller::repeat);
		// The range ends and plays again
		await(() -> states.size() >= 3);
		// The IDLE between the two PLAYING states marks the end of the first pass.
		assertEquals(List.of(PlayerState.PLAYING, PlayerState.IDLE, PlayerState.PLAYING), states.subList(0, 3));
		synchronized (positions)
		{
			// Every reported position lies within the range, with up to 60 ms allowed past its 500
			// ms end.
			assertTrue(Collections.min(positions) >= 200 && Collections.max(positions) <= 560, positions.toString());
		}

		// pause toggles: the first call pauses and the second resumes.
		edt(() -> { controller.pause(); return null; });
		await(() -> model.getPlayerState() == PlayerState.PAUSED);
		edt(() -> { controller.pause(); return null; });
		await(() -> model.getPlayerState() == PlayerState.PLAYING);
		edt(() -> { controller.stop(); return null; });
		await(() -> model.getPlayerState() == PlayerState.IDLE);
		// After stop, a further 700 ms shows that repeat does not start playing again.
		Thread.sleep(700);
		assertEquals(PlayerState.IDLE, model.getPlayerState());

		// Play without repeat ends by itself at the end of the range
		states.clear();
		// A 1700 to 2000 ms range up to the end of the 2 s recording, played without repeat.
		edt(() -> { model.setStartPlayPosition(1700); model.setEndPlayPosition(2000); controller.play(); return null; });
		await(() -> states.size() >= 2);
		// The extra wait shows that no further state follows the IDLE.
		Thread.sleep(700);
		assertEquals(List.of(PlayerState.PLAYING, PlayerState.IDLE), states);
	}

	/**
	 * The file types that can be made from a WAV, one test run each.
	 */
	static MediaFileType[] fileTypesOfAWav()
	{
		return MediaUtility.getSupportedFileTypes(MediaFileType.WAV);
	}

	@ParameterizedTest
	@MethodSource("fileTypesOfAWav")
	void savesTheRecordingInEachEncodingOfTheFileType(MediaFileType type) throws Exception
	{
		open(wav);
		MediaEncodingType[] encodings = MediaUtility.getSupportedMediaTypes(type);
		List<File> saved = new ArrayList<File>();
		for (MediaEncodingType encoding : encodings)
			saved.add(dir.resolve(type + "-" + encoding + MediaUtility.getMediaFileTypeExtension(type)).toFile());
		// The shared helper saves the recording once per encoding in the same dialog; the progress
		// text is kept before Cancel closes it.
		drive(controller::saveRecordingAs, d -> {
			saveInEachEncoding(d, type, encodings, saved);
			keep(d);
			click(d, "btn.cancel");
		});
		// One done line per encoding shows that every save finished.
		assertEquals(encodings.length, count(shown, text("info.media.done")), shown);
		for (int i = 0; i < encodings.length; i++)
		{
			// Each saved file is read back as the encoding it was saved in, in the same order.
			assertEquals(encodings[i], MediaUtility.getMediaType(saved.get(i)));
			// The duration is measured after decoding to PCM, within the same bounds as the
			// source.
			long ms = getPcmMillis(saved.get(i));
			assertTrue(ms >= 1950 && ms <= 2250, saved.get(i) + " lasts " + ms + " ms");
		}
	}

	@Test
	void refusesToSaveTheRecordingOntoItselfOrAsAFolder() throws Exception
	{
		open(wav);
		byte[] source = Files.readAllBytes(wav.toPath());
		List<String> errors = new ArrayList<String>();
		// the name starts as the recording itself; then a folder is typed
		drive(controller::saveRecordingAs, d -> {
			// The first save keeps the name of the recording itself and should raise the same-file
			// error.
			click(d, "btn.save");
			answerOptionPane("btn.ok");
			errors.add(shown);
			// The name is replaced by the folder's path ending in a separator, which should raise
			// the specify-file error.
			edt(() -> { find(d, JTextField.class, x -> true).setText(dir + File.separator); return null; });
			click(d, "btn.save");
			answerOptionPane("btn.ok");
			errors.add(shown);
			click(d, "btn.cancel");
		});
		assertEquals(List.of(text("error.media.same.file"), text("error.media.specify.file")), errors);
		// The source bytes are unchanged, so neither refused save wrote to the recording.
		assertArrayEquals(source, Files.readAllBytes(wav.toPath()));
	}

	@Test
	void emailsTheRecordingAndSaysDoneOnlyWhenSent() throws Exception
	{
		// A local SMTP server on the loopback address, with its port picked at start.
		GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		greenMail.start();
		AtomicReference<MimeMessage[]> received = new AtomicReference<MimeMessage[]>();
		try
		{
			// The email service is a shared singleton, pointed here at the local server with an
			// empty user and password.
			EmailService.getInstance().setOutgoingHost("127.0.0.1:" + greenMail.getSmtp().getPort(), "", "");
			EmailService.getInstance().setFromAddressProvider(new ConstantFromAddressProvider("player@example.org"));
			open(wav);
			// Two dialogs are answered: Yes to the first, then the email dialog is filled and sent
			// twice.
			drive(controller::emailRecordingAs, d -> click(d, "btn.yes"), d -> {
				edt(() -> {
					// The first text field takes the recipient and the second the subject.
					all(d, JTextField.class).get(0).setText("boss@example.org");
					all(d, JTextField.class).get(1).setText("Call");
					find(d, JTextArea.class, x -> true).setText("The call");
					return null;
				});
				click(d, "btn.email");
				// The send button is enabled again once an attempt has finished.
				await(() -> button(d, "btn.email").isEnabled());
				// The received messages are taken before the server stops.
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
			// The empty host is restored so the singleton no longer points at the stopped server.
			EmailService.getInstance().setOutgoingHost("", "", "");
		}
		// Only the first send reached the server.
		assertEquals(1, received.get().length);
		// Body part 1 is the attachment, a .wav because the opened recording is a WAV.
		assertTrue(((MimeMultipart) received.get()[0].getContent()).getBodyPart(1).getFileName().endsWith(".wav"));
		// The error text is formatted with an empty argument and then searched for in the kept
		// text.
		assertTrue(shown.contains(text("error.email.send", "")), shown);
		// Exactly one done line, from the send that succeeded.
		assertEquals(1, count(shown, text("info.media.done")), shown);
	}

	@Test
	void checksATrcRecording() throws Exception
	{
		open(trc);
		drive(controller::checkRecording, d -> {
			// The check runs until the dialog offers an OK button; only then is its text complete
			// enough to keep.
			await(() -> button(d, "btn.ok") != null);
			keep(d);
			click(d, "btn.ok");
		});
		// The kept text starts with the checking message for the file's path and ends with done.
		assertTrue(shown.startsWith(text("info.media.checking", trc.getAbsolutePath())), shown);
		assertTrue(shown.trim().endsWith(text("info.media.done")), shown);
	}

	@Test
	void showsAndHidesTableColumns() throws Exception
	{
		// The recording table is found by its model type, and its column model is the dynamic one.
		DynamicTableColumnModel columns = edt(() -> (DynamicTableColumnModel) find(view, JTable.class,
			t -> t.getModel() instanceof RecordingDTOTableModel).getColumnModel());
		// The first model index whose column is hidden; the loop has no bound, so it relies on at
		// least one column being hidden.
		int hidden = edt(() -> {
			for (int i = 0;; i++)
				if (!columns.isColumnVisible(columns.getColumnByModelIndex(i)))
					return i;
		});
		// The button is found by the simple class name of its action.
		JButton show = edt(() -> find(view, JButton.class,
			b -> b.getAction() != null && b.getAction().getClass().getSimpleName().equals("ShowColumnsAction")));
		drive(show::doClick, d -> {
			edt(() -> {
				// Check box 0 is cleared and the one at the hidden index is set, assuming the
				// boxes follow model index order.
				all(d, JCheckBox.class).get(0).setSelected(false);
				all(d, JCheckBox.class).get(hidden).setSelected(true);
				return null;
			});
			click(d, "btn.ok");
		});
		// Column 0 is now hidden and the one that was hidden is now shown.
		assertEquals(List.of(false, true), edt(() -> List.of(columns.isColumnVisible(columns.getColumnByModelIndex(0)),
			columns.isColumnVisible(columns.getColumnByModelIndex(hidden)))));
	}

	//----- Helpers -----

	static String text(String key, String... args)
	{
		return LanguageBundle.getInstance().getText(key, args);
	}

	/**
	 * The TRC as a recording of the extension: the TRC itself, the same tone as a .trcx, a Skyrec
	 * file written by Java Sound from the TRC (whose 20 ms packets fill the writer's 100 ms
	 * frames), else transcoded by the project's transcoder to the encoding; duplex mu-law is a
	 * quiet hiss, whose bytes look like MP3 frames.
	 */
	static File recording(String ext, MediaEncodingType encoding) throws Exception
	{
		// Duplex mu-law is made from a hiss instead of the tone.
		boolean hiss = encoding == MediaEncodingType.G711ULAW_DUPLEX;
		File f = dir.resolve((hiss ? "hiss." : "call.") + ext).toFile();
		if (hiss)
		{
			// 32000 bytes hold 16000 little-endian 16-bit samples, matching the frame length
			// passed to the stream below.
			ByteBuffer pcm = ByteBuffer.allocate(32000).order(ByteOrder.LITTLE_ENDIAN);
			// The fixed seed gives the same hiss on every run, and the factor 20 keeps it quiet.
			for (Random r = new Random(0); pcm.hasRemaining();)
				pcm.putShort((short) (20 * r.nextGaussian()));
			File source = dir.resolve("hiss-pcm.wav").toFile();
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), PcmAudioFormats.NB_MONO, 16000),
				AudioFileFormat.Type.WAVE, source);
			// The project's transcoder turns the PCM hiss into duplex mu-law in the target file.
			AudioFileTranscoderFactory.getInstance().getAudioFileTranscoder(source, f, encoding).transcode();
		}
		else if (ext.equals("trcx"))
			TrcTestFiles.writeV3Tone(f.toPath(), TrcTestFiles.ALAW, 2000);
		else if (ext.equals("skyrec"))
		{
			// Java Sound reads the TRC and writes it in the project's Skyrec file type.
			try (AudioInputStream ais = AudioSystem.getAudioInputStream(trc))
			{
				AudioSystem.write(ais, ClientFileFormatType.SKYREC, f);
			}
		}
		else if (!ext.equals("trc") && !f.exists())
			AudioFileTranscoderFactory.getInstance().getAudioFileTranscoder(trc, f, encoding).transcode();
		return f;
	}

	/** Opens a recording by dropping it on the window and waits for its wave form. */
	static void open(File f) throws Exception
	{
		// A transfer that offers only a file list holding the one file, as a dropped file would.
		Transferable files = new Transferable()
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
				return List.of(f);
			}
		};
		// importData must accept the drop and make the file the current recording.
		assertTrue(edt(() -> controller.importData(new TransferHandler.TransferSupport(view, files))));
		assertEquals(f.getAbsolutePath(), model.getFileName());
		// and the range end, set once the duration is known
		await(() -> model.getWaveForm().getWaveFormSegments() != null && model.getEndPlayPosition() > 0);
	}

	/** Keeps what the dialog shows: an option pane's message, else its progress text. */
	static void keep(JDialog d) throws Exception
	{
		// An option pane's message is kept if present, otherwise the progress text area's text.
		shown = edt(() -> {
			JOptionPane pane = find(d, JOptionPane.class, x -> true);
			return pane != null ? String.valueOf(pane.getMessage()) : find(d, LineLimitedTextArea.class, x -> true).getText();
		});
	}

	/** Keeps the message of the option pane shown over a dialog and presses its button of key. */
	static void answerOptionPane(String key) throws Exception
	{
		AtomicReference<JDialog> pane = new AtomicReference<JDialog>();
		// All windows are polled for a showing dialog that holds an option pane; if several match,
		// the last one found wins.
		await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && find((JDialog) w, JOptionPane.class, x -> true) != null)
					pane.set((JDialog) w);
			return pane.get() != null;
		});
		keep(pane.get());
		click(pane.get(), key);
		// Waiting for the pane to close keeps the next click from landing on it.
		await(() -> !pane.get().isShowing());
	}
}
