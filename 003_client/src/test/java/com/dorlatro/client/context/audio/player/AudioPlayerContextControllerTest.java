package com.dorlatro.client.context.audio.player;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlatro.client.context.audio.player.AudioPlayerContextModel.PlayerState;
import com.dorlatro.client.gui.LineLimitedTextArea;
import com.dorlatro.client.gui.StatusProgressDialog;
import com.dorlatro.client.media.medpro.MediaEncodingType;
import com.dorlatro.client.media.medpro.MediaFileType;
import com.dorlatro.client.media.medpro.MediaUtility;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.email.ConstantFromAddressProvider;
import com.dorlatro.email.EmailService;
import com.dorlatro.file.TrcTestFiles;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.medpro.PcmAudioFormats;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Component;
import java.awt.Container;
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Audio Player's jobs behind the licence check: the controller is called on the event thread
 * as the window calls it, its dialogs are filled in and their buttons pressed.
 */
class AudioPlayerContextControllerTest
{
	@TempDir
	static Path dir;

	static JFrame frame;
	static AudioPlayerContextController controller;
	static AudioPlayerContextModel model;
	static File wav;
	static File trc;

	@BeforeAll
	static void openWindow() throws Exception
	{
		MediaUtility.initMediaProcessing();
		wav = writeWav(dir.resolve("call.wav"), 2000);
		trc = TrcTestFiles.writeV3Tone(dir.resolve("call.trc"), TrcTestFiles.ALAW, 1000).toFile();
		onEdt(() -> {
			AudioPlayerContextView view = new AudioPlayerContextView(
				new ApplicationProperties(dir.resolve("app.properties").toString()));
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
		onEdt(() -> {
			controller.finiContext();
			frame.dispose();
			return null;
		});
	}

	@Test
	void opensAWavAndATrcWithFormatDurationWaveFormAndHeader() throws Exception
	{
		open(wav);
		assertEquals("WAVE", model.getFileFormat());
		assertEquals(2000, model.getMediaDuration());
		assertTrue(model.getMediaFormat().startsWith("PCM_SIGNED 8000.0 Hz, 16 bit, mono"));
		assertNull(model.getMetaData());
		assertEquals(2000, model.getEndPlayPosition());

		open(trc);
		waitFor(() -> model.getMediaDuration() > 0);
		assertEquals("REC01", model.getMetaData().recorderId);
		assertEquals(TrcTestFiles.START_MS, model.getMetaData().startDateTime);
		assertEquals("Agent Smith", model.getMetaData().agentName);
		assertEquals(1000, model.getMediaDuration(), 40);
		assertEquals(trc, model.getMetadataFile());
	}

	@Test
	void playsPausesResumesStopsAndRepeatsARange() throws Exception
	{
		Assumptions.assumeTrue(hasSoundLine(), "no sound output line");
		open(wav);
		List<PlayerState> states = Collections.synchronizedList(new ArrayList<PlayerState>());
		List<Long> positions = Collections.synchronizedList(new ArrayList<Long>());
		onEdt(() -> {
			model.addPropertyChangeListener("playerState", e -> states.add((PlayerState) e.getNewValue()));
			model.addPropertyChangeListener("playPosition", e -> positions.add((Long) e.getNewValue()));
			// The range as the time line sets it
			model.setStartPlayPosition(200);
			model.setEndPlayPosition(500);
			controller.repeat();
			return null;
		});
		// The range ends and plays again
		waitFor(() -> states.size() >= 3);
		assertEquals(List.of(PlayerState.PLAYING, PlayerState.IDLE, PlayerState.PLAYING), states.subList(0, 3));
		synchronized (positions)
		{
			assertTrue(Collections.min(positions) >= 200 && Collections.max(positions) <= 560, positions.toString());
		}

		onEdt(() -> { controller.pause(); return null; });
		waitFor(() -> model.getPlayerState() == PlayerState.PAUSED);
		onEdt(() -> { controller.pause(); return null; });
		waitFor(() -> model.getPlayerState() == PlayerState.PLAYING);
		onEdt(() -> { controller.stop(); return null; });
		waitFor(() -> model.getPlayerState() == PlayerState.IDLE);
		Thread.sleep(700);
		assertEquals(PlayerState.IDLE, model.getPlayerState());

		// Play without repeat ends by itself at the end of the range
		states.clear();
		onEdt(() -> { model.setStartPlayPosition(1700); model.setEndPlayPosition(2000); controller.play(); return null; });
		waitFor(() -> states.size() >= 2);
		Thread.sleep(700);
		assertEquals(List.of(PlayerState.PLAYING, PlayerState.IDLE), states);
	}

	@Test
	void savesAsAnotherFileTypeButNotOntoItself() throws Exception
	{
		open(wav);
		byte[] source = Files.readAllBytes(wav.toPath());
		SwingUtilities.invokeLater(() -> controller.saveRecordingAs());
		AudioFileSaveAsDialog dlg = waitForWindow(AudioFileSaveAsDialog.class);

		// The name starts as the recording itself: saving there is refused
		SwingUtilities.invokeLater(() -> button(dlg, text("btn.save")).doClick());
		optionPane(JOptionPane.OK_OPTION);
		assertArrayEquals(source, Files.readAllBytes(wav.toPath()));

		File au = dir.resolve("saved.au").toFile();
		onEdt(() -> {
			List<JComboBox> combos = find(dlg, JComboBox.class);
			combos.get(0).setSelectedItem(MediaFileType.AU);
			combos.get(1).setSelectedItem(MediaEncodingType.G711ULAW);
			find(dlg, JTextField.class).get(0).setText(au.getAbsolutePath());
			button(dlg, text("btn.save")).doClick();
			return null;
		});
		waitFor(() -> progress(dlg).contains(text("info.media.done")));
		onEdt(() -> { dlg.dispose(); return null; });

		AudioFileFormat aff = AudioSystem.getAudioFileFormat(au);
		assertEquals(AudioFileFormat.Type.AU, aff.getType());
		assertEquals("ULAW", aff.getFormat().getEncoding().toString());
		assertEquals(16000, aff.getFrameLength(), 160);
	}

	@Test
	void emailsTheRecordingAndSaysDoneOnlyWhenSent() throws Exception
	{
		GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		greenMail.start();
		try
		{
			EmailService.getInstance().setOutgoingHost("127.0.0.1:" + greenMail.getSmtp().getPort(), "", "");
			EmailService.getInstance().setFromAddressProvider(new ConstantFromAddressProvider("player@example.org"));
			open(wav);
			SwingUtilities.invokeLater(() -> controller.emailRecordingAs());
			optionPane(JOptionPane.YES_OPTION);
			AudioFileEmailAsDialog dlg = waitForWindow(AudioFileEmailAsDialog.class);
			JButton email = button(dlg, text("btn.email"));
			onEdt(() -> {
				List<JTextField> fields = find(dlg, JTextField.class);
				fields.get(0).setText("boss@example.org");
				fields.get(1).setText("Call");
				find(dlg, JTextArea.class).get(0).setText("The call");
				email.doClick();
				return null;
			});
			waitFor(() -> progress(dlg).contains(text("info.media.done")));
			MimeMessage[] received = greenMail.getReceivedMessages();
			assertEquals(1, received.length);
			String attachment = ((MimeMultipart) received[0].getContent()).getBodyPart(1).getFileName();
			assertTrue(attachment.endsWith(".wav"), attachment);

			// A failed send is not done
			greenMail.stop();
			onEdt(() -> { email.doClick(); return null; });
			waitFor(() -> progress(dlg).contains(text("error.email.send", "")));
			waitFor(() -> email.isEnabled());
			assertEquals(progress(dlg).indexOf(text("info.media.done")), progress(dlg).lastIndexOf(text("info.media.done")));
			onEdt(() -> { dlg.dispose(); return null; });
		}
		finally
		{
			greenMail.stop();
			EmailService.getInstance().setOutgoingHost("", "", "");
		}
	}

	@Test
	void checksATrcRecording() throws Exception
	{
		open(trc);
		SwingUtilities.invokeLater(() -> controller.checkRecording());
		StatusProgressDialog dlg = waitForWindow(StatusProgressDialog.class);
		waitFor(() -> button(dlg, text("btn.ok")) != null);
		String text = progress(dlg);
		assertTrue(text.startsWith(text("info.media.checking", trc.getAbsolutePath())), text);
		assertTrue(text.trim().endsWith(text("info.media.done")), text);
		onEdt(() -> { button(dlg, text("btn.ok")).doClick(); return null; });
	}

	//----- Helpers -----

	/** Opens a recording by dropping it, as onto the window, and waits for its wave form. */
	static void open(File f) throws Exception
	{
		onEdt(() -> {
			Transferable files = new Transferable()
			{
				public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }

				public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }

				public Object getTransferData(DataFlavor flavor) { return List.of(f); }
			};
			assertTrue(controller.importData(new TransferHandler.TransferSupport(frame, files)));
			return null;
		});
		assertEquals(f.getAbsolutePath(), model.getFileName());
		waitFor(() -> model.getWaveForm().getWaveFormSegments() != null);
	}

	static File writeWav(Path file, int ms) throws Exception
	{
		ByteBuffer pcm = ByteBuffer.allocate(ms * 16).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < ms * 8; i++)
			pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), PcmAudioFormats.NB_MONO, ms * 8),
			AudioFileFormat.Type.WAVE, file.toFile());
		return file.toFile();
	}

	static boolean hasSoundLine()
	{
		try
		{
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

	static String text(String key, String... args)
	{
		return LanguageBundle.getInstance().getText(key, args);
	}

	static <T> T onEdt(Callable<T> c) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(c.call());
			}
			catch (Exception e)
			{
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	/** Waits up to 20 s for the condition, read on the event thread. */
	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 400; i++)
		{
			if (onEdt(condition))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static <T extends Window> T waitForWindow(Class<T> c) throws Exception
	{
		AtomicReference<T> found = new AtomicReference<T>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing())
					found.set(c.cast(w));
			return found.get() != null;
		});
		return found.get();
	}

	/** Answers the showing option pane (a message or confirm dialog). */
	static void optionPane(int value) throws Exception
	{
		AtomicReference<JOptionPane> pane = new AtomicReference<JOptionPane>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !find((JDialog) w, JOptionPane.class).isEmpty())
					pane.set(find((JDialog) w, JOptionPane.class).get(0));
			return pane.get() != null;
		});
		onEdt(() -> { pane.get().setValue(value); return null; });
	}

	static <T extends Component> List<T> find(Container root, Class<T> c)
	{
		List<T> l = new ArrayList<T>();
		for (Component child : root.getComponents())
		{
			if (c.isInstance(child))
				l.add(c.cast(child));
			if (child instanceof Container)
				l.addAll(find((Container) child, c));
		}
		return l;
	}

	static JButton button(Container root, String text)
	{
		for (JButton b : find(root, JButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	static String progress(Container root)
	{
		return find(root, LineLimitedTextArea.class).get(0).getText();
	}
}
