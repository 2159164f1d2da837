/*
 * Builds the Event Player's application frame once for all tests, off screen, with a temporary
 * properties file and a licence class given as a system property, then clicks its menu items and
 * answers the dialogs they open. menu finds an item by its translated text and hands its click to
 * drive along with the answers. answer records the option pane's message in the shared static
 * field before it presses a button, so each test can assert on what its own dialog said. All tests
 * share one frame and one properties object, so a test that changes a property puts it back.
 */
package com.dorlatro.client.app.event.player;

import static com.dorlatro.client.gui.DialogDriver.click;
import static com.dorlatro.client.gui.DialogDriver.drive;
import static com.dorlatro.client.gui.DialogDriver.edt;
import static com.dorlatro.client.gui.DialogDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.dorlatro.client.app.framework.ApplicationFrame;
import com.dorlatro.client.context.event.player.EventPlayerContextView;
import com.dorlatro.client.gui.DialogDriver.Answer;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.security.PasswordUtility;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The menus of the Event Player's window, built as EventPlayerApplication builds it but not shown
 * (showing it starts the licence check): File > Preferences, Help > About, Help > License and
 * File > Exit.
 */
class EventPlayerMenusTest
{
	@TempDir
	static Path tmp;

	/**
	 * The empty properties file the frame reads and the Preferences dialog writes; the password
	 * test reads it back from disk.
	 */
	static Path file;
	static EventPlayerProperties props;
	static ApplicationFrame frame;
	/** The message of the option pane answered last. */
	static String message;

	@BeforeAll
	static void buildWindow() throws Exception
	{
		file = Files.createFile(tmp.resolve("app.properties"));
		// Set before the properties and the frame are built so they can pick the licence class up;
		// it is cleared again after all tests.
		System.setProperty("product.license.class", EventPlayerProductLicense.class.getName());
		props = new EventPlayerProperties(file.toString());
		// The frame is created through edt so its Swing components are built on the event thread.
		frame = edt(() -> new ApplicationFrame(props, new EventPlayerContextView(props), new EventPlayerContextMenu(props)));
	}

	@AfterAll
	static void disposeWindow() throws Exception
	{
		System.clearProperty("product.license.class");
		edt(() -> { frame.dispose(); return null; });
	}

	@Test
	void preferencesAreStoredWithThePasswordEncrypted() throws Exception
	{
		// Each pass fills the first text field that is still empty, so the four values land in the
		// fields in their order on the dialog.
		menu("menu.file.preferences", d -> {
			edt(() -> {
				// host, user, password, from
				for (String value : new String[] { "127.0.0.1", "player", "secret", "player@example.org" })
					find(d, JTextField.class, f -> f.getText().isEmpty()).setText(value);
				return null;
			});
			click(d, "btn.save");
		}, answer("btn.ok"));
		// Saving answers with an option pane whose message says a restart is needed; answer stored
		// it in message.
		assertEquals(text("info.properties.restart"), message);

		Properties stored = new Properties();
		try (Reader r = Files.newBufferedReader(file))
		{
			stored.load(r);
		}
		// Host, user and sender are stored as typed; only the password differs on disk.
		assertEquals(List.of("127.0.0.1", "player", "player@example.org"), List.of(stored.getProperty(EventPlayerProperties.EMAIL_HOST),
			stored.getProperty(EventPlayerProperties.EMAIL_USER), stored.getProperty(EventPlayerProperties.EMAIL_FROM)));
		String password = stored.getProperty(EventPlayerProperties.EMAIL_PASSWORD);
		// The stored password is not the plain text but decrypts back to it, so saving encrypted
		// it.
		assertNotEquals("secret", password);
		assertEquals("secret", PasswordUtility.decrypt(password));
	}

	@Test
	void aboutNamesTheEventPlayerAndItsVersion() throws Exception
	{
		menu("menu.help.about", answer("btn.ok"));
		assertEquals(text("event.player.app.frame.title") + " " + ApplicationProperties.VERSION_VALUE + "\n" + text("copyright"),
			message);
	}

	@Test
	void licenseShowsTheStatusOfTheLicenceOrOfAnActivationKey() throws Exception
	{
		List<String> shown = new ArrayList<String>();
		// Records which dialog class each click opened, so the two clicks can be told apart.
		Answer ok = d -> {
			shown.add(d.getClass().getSimpleName());
			click(d, "btn.ok");
		};
		menu("menu.help.license", ok);
		// With a 28-character activation key set, the same menu item opens a different dialog than
		// with none.
		props.setProperty(ApplicationProperties.ACTIVATION_KEY, "0".repeat(28));
		try
		{
			menu("menu.help.license", ok);
		}
		finally
		{
			// Put back in finally so the other tests, which share props, see an empty key even if
			// the click fails.
			props.setProperty(ApplicationProperties.ACTIVATION_KEY, "");
		}
		assertEquals(List.of("ProductLicenseStatusDialog", "ActivationLicenseDialog"), shown);
	}

	@Test
	void exitAsksFirstAndNoKeepsTheProgramRunning() throws Exception
	{
		// (Yes would end the JVM)
		menu("menu.file.exit", answer("btn.no"));
		// Only No is answered, since Yes would end the JVM and the whole test run with it.
		assertEquals(text("dlg.exit.message"), message);
	}

	static String text(String key)
	{
		return LanguageBundle.getInstance().getText(key);
	}

	/** Keeps the option pane's message and presses the button of key. */
	static Answer answer(String key)
	{
		return d -> {
			// The message is read on the event thread; String.valueOf turns a non-string message
			// into text as well.
			message = edt(() -> String.valueOf(find(d, JOptionPane.class, x -> true).getMessage()));
			click(d, key);
		};
	}

	/** Clicks the window's menu item of the key and gives the answers. */
	static void menu(String key, Answer... answers) throws Exception
	{
		JMenuItem item = edt(() -> {
			// Scans every menu of the bar and every item of each menu; the first item whose text
			// equals the translated key wins.
			for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++)
			{
				JMenu menu = frame.getJMenuBar().getMenu(m);
				for (int i = 0; i < menu.getItemCount(); i++)
					if (menu.getItem(i) != null && text(key).equals(menu.getItem(i).getText()))
						return menu.getItem(i);
			}
			// Thrown inside edt, so a missing item fails the test rather than returning null.
			throw new AssertionError("no menu item " + key);
		});
		// doClick is handed to drive as the action, together with the answers for the dialogs the
		// click opens.
		drive(item::doClick, answers);
	}
}
