/*
 * Drives the Audio Player's Preferences menu item and its About action on the event thread,
 * answering their dialogs through DialogDriver. The properties are backed by a new, empty file in
 * a temp dir that both tests share. The preferences test reads that file back to check the stored
 * values and that the password is encrypted but decrypts to what was typed. answer records the
 * message of the option pane it closes in the static message field, which each test compares with
 * the language bundle's text.
 */
package com.dorlatro.client.app.audio.player;

import static com.dorlatro.client.gui.DialogDriver.click;
import static com.dorlatro.client.gui.DialogDriver.drive;
import static com.dorlatro.client.gui.DialogDriver.edt;
import static com.dorlatro.client.gui.DialogDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.dorlatro.client.context.audio.player.AudioPlayerContextView;
import com.dorlatro.client.gui.DialogDriver.Answer;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.security.PasswordUtility;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Audio Player's File > Preferences, from its context menu, and its Help > About, from its
 * context controller as the window's menu calls it. (No ApplicationFrame: the first one built in
 * the JVM stays the only one with menus.)
 */
class AudioPlayerMenusTest
{
	/**
	 * The static temp dir is shared by both tests and exists before the BeforeAll method runs.
	 */
	@TempDir
	static Path tmp;

	static Path file;
	static AudioPlayerProperties props;
	/** The message of the option pane answered last. */
	static String message;

	@BeforeAll
	static void loadProperties() throws Exception
	{
		// The properties file is created empty before the properties object is built from its
		// path.
		file = Files.createFile(tmp.resolve("app.properties"));
		props = new AudioPlayerProperties(file.toString());
	}

	@Test
	void preferencesAreStoredWithThePasswordEncrypted() throws Exception
	{
		// The menu is built on the event thread, and its first File item is the one under test.
		JMenuItem preferences = edt(() -> new AudioPlayerContextMenu(props).getFileMenu().getItem(0));
		assertEquals(text("menu.file.preferences"), preferences.getText());
		// drive clicks the item, fills and saves the preferences dialog, and then answers the
		// option pane that follows with OK.
		drive(preferences::doClick, d -> {
			edt(() -> {
				// host, user, password, from
				for (String value : new String[] { "127.0.0.1", "player", "secret", "player@example.org" })
					find(d, JTextField.class, f -> f.getText().isEmpty()).setText(value);
				return null;
			});
			click(d, "btn.save");
		}, answer("btn.ok"));
		assertEquals(text("info.properties.restart"), message);

		// The file is read directly rather than through props, so the test checks what actually
		// reached the disk.
		Properties stored = new Properties();
		try (Reader r = Files.newBufferedReader(file))
		{
			stored.load(r);
		}
		assertEquals(List.of("127.0.0.1", "player", "player@example.org"), List.of(stored.getProperty(AudioPlayerProperties.EMAIL_HOST),
			stored.getProperty(AudioPlayerProperties.EMAIL_USER), stored.getProperty(AudioPlayerProperties.EMAIL_FROM)));
		String password = stored.getProperty(AudioPlayerProperties.EMAIL_PASSWORD);
		// The stored password must differ from the typed one, yet decrypt back to it.
		assertNotEquals("secret", password);
		assertEquals("secret", PasswordUtility.decrypt(password));
	}

	@Test
	void aboutNamesTheAudioPlayerAndItsVersion() throws Exception
	{
		AudioPlayerContextView view = edt(() -> new AudioPlayerContextView(props));
		// The controller's aboutContext is called the way the window's menu calls it, and its
		// message pane is closed with OK.
		drive(() -> view.getController().aboutContext(), answer("btn.ok"));
		assertEquals(text("audio.player.app.frame.title") + " " + ApplicationProperties.VERSION_VALUE + "\n" + text("copyright"),
			message);
	}

	static String text(String key)
	{
		return LanguageBundle.getInstance().getText(key);
	}

	/** Keeps the option pane's message and presses the button of key. */
	static Answer answer(String key)
	{
		// The message is read on the event thread; String.valueOf turns a message object that is
		// not a string into text.
		return d -> {
			message = edt(() -> String.valueOf(find(d, JOptionPane.class, x -> true).getMessage()));
			click(d, key);
		};
	}
}
