/*
 * Starts each desktop program in a child JVM whose main class is this test, which invokes the
 * program's main and then answers its dialogs like a user, printing each dialog's message to the
 * captured output. The parent waits up to 120 s for the child, expects exit status 0, and looks in
 * the output for the licence activation error and the abort message. It also checks that no .log
 * file written to the temp dir holds the encrypted password. The static set seen is used only
 * inside the child JVM.
 */
package com.dorlatro.client.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.dorlatro.client.app.framework.ProductLicenseActivationDialog;
import com.dorlatro.client.gui.DialogDriver;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.security.PasswordUtility;

/**
 * Each program started as its README command starts it, from the repository root, in a JVM of
 * its own: the licence activation dialog appears, a trial activation is refused, and Cancel ends
 * the program after the abort message.
 */
class ProgramStartTest
{
	/** The dialogs answered so far in the program's JVM. */
	private static final Set<Window> seen = new HashSet<Window>();

	@ParameterizedTest
	@ValueSource(strings = { "com.dorlatro.client.app.event.player.EventPlayerApplication",
			"com.dorlatro.client.app.archive.doctor.ArchiveDoctorApplication",
			"com.dorlatro.client.app.audio.player.AudioPlayerApplication" })
	void opensAtTheLicenceDialogWhichRefusesAndCancelEnds(String program, @TempDir Path dir) throws Exception
	{
		// The child's stdout and stderr both go to this file, so its dialog lines and any stack
		// trace become the assertion messages below.
		File log = File.createTempFile("start", ".log");
		log.deleteOnExit();
		// Settings with both players' e-mail passwords stored, which no log may show
		String password = PasswordUtility.encrypt("secret");
		// The same encrypted value is stored under both keys, and the final scan searches the logs
		// for that exact string.
		Path settings = Files.write(dir.resolve("app.properties"), Arrays.asList("event.player.email.password=" + password,
				"audio.player.email.password=" + password));
		// The child runs with this JVM's java binary and classpath; cfg.app and dir.log point the
		// program at the temp settings file and log folder, and the program's class name is the
		// only argument.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dcfg.app=" + settings, "-Ddir.log=" + dir,
				ProgramStartTest.class.getName(), program)
				.redirectErrorStream(true).redirectOutput(log).start();
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		// A child that ended is unaffected; one that timed out is killed. ended is asserted before
		// exitValue, which throws for a process still running.
		p.destroyForcibly();
		String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(ended, out);
		assertEquals(0, p.exitValue(), out);
		LanguageBundle lb = LanguageBundle.getInstance();
		assertTrue(out.contains("dialog: " + lb.getText("error.license.activation")), out);
		assertTrue(out.contains("dialog: " + lb.getText("dlg.abort.message")), out);
		try (Stream<Path> logs = Files.list(dir))
		{
			// Casting the method reference to Iterable lets the stream be walked with for-each;
			// only files ending in .log are read.
			for (Path l : (Iterable<Path>) logs.filter(f -> f.toString().endsWith(".log"))::iterator)
				assertFalse(new String(Files.readAllBytes(l), StandardCharsets.UTF_8).contains(password), l.toString());
		}
	}

	/** In the program's JVM: starts it and answers its dialogs as a user does. */
	public static void main(String[] args)
	{
		try
		{
			start(args[0]);
		}
		catch (Throwable e)
		{
			// The trace goes to the redirected output, so the parent's failure message shows it.
			e.printStackTrace();
		}
		// Reached only when start returns or throws, so the test passes only if the program ends
		// the JVM with status 0 before this line.
		System.exit(1);
	}

	private static void start(String program) throws Exception
	{
		// The program's main is invoked reflectively with no arguments; its dialogs are then found
		// by polling in next().
		Class.forName(program).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		JDialog activation = next();
		List<JTextField> fields = DialogDriver.edt(() -> {
			List<JTextField> l = new ArrayList<JTextField>();
			// l.add returns true, so the negated add keeps the predicate false for every field.
			// The search therefore never stops on a match and visits all fields, collecting each
			// editable, enabled one in dialog order.
			DialogDriver.find(activation, JTextField.class, f -> f.isEditable() && f.isEnabled() && !l.add(f));
			return l;
		});
		// The first four collected fields get these values in order; fewer than four fields would
		// throw.
		String[] values = { "Tester", "Dorlatro", "Test User", "tester@example.com" };
		DialogDriver.edt(() -> {
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
			return null;
		});
		DialogDriver.click(activation, "btn.activate");
		// Activation is expected to be refused by two dialogs in turn, each closed with OK; the
		// parent then expects the licence error among the printed messages.
		for (int refusals = 0; refusals < 2; refusals++)
			DialogDriver.click(next(), "btn.ok");
		// Cancel on the activation dialog should bring up the abort message, and its OK should end
		// the program.
		DialogDriver.click(activation, "btn.cancel");
		DialogDriver.click(next(), "btn.ok");
		// The program has 60 s to exit on its own before main exits with status 1.
		Thread.sleep(60000);
	}

	/** The next modal dialog to show, its message printed. */
	private static JDialog next() throws Exception
	{
		// 1200 polls, 50 ms apart, give the next dialog about 60 s to appear.
		for (int i = 0; i < 1200; i++)
		{
			// A window qualifies only if it is a showing, modal JDialog not answered before that
			// is either the activation dialog or holds an option pane.
			JDialog d = DialogDriver.edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && !seen.contains(w)
							&& (w instanceof ProductLicenseActivationDialog || DialogDriver.find((JDialog) w, JOptionPane.class, x -> true) != null))
						return (JDialog) w;
				return null;
			});
			if (d != null)
			{
				// Marking it seen stops the same dialog from being returned again while it is
				// still closing.
				seen.add(d);
				JOptionPane pane = DialogDriver.edt(() -> DialogDriver.find(d, JOptionPane.class, x -> true));
				// The parent searches for this prefix; an option pane's message is printed,
				// otherwise the dialog's title.
				System.out.println("dialog: " + (pane == null ? d.getTitle() : pane.getMessage()));
				return d;
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no dialog");
	}

}
