package com.dorlatro.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.dorlatro.i18n.LanguageBundle;

/**
 * Test helper that drives Swing as a user does: runs calls on the event thread, finds components
 * and answers the modal dialogs a call shows, from the test thread.
 */
public final class DialogDriver
{
	/** An answer to a modal dialog, given on the test thread. */
	public interface Answer
	{
		void to(JDialog dialog) throws Exception;
	}

	private DialogDriver()
	{
	}

	/** Runs call on the event thread and returns its result. */
	public static <T> T edt(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(call);
		// Never call this on the event thread: the task would queue behind the caller, get would
		// block it, and the call would end only by timing out after 30 s.
		SwingUtilities.invokeLater(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	/** The first component in c (depth first) of type that p accepts; null if none. */
	public static <T> T find(Container c, Class<T> type, Predicate<T> p)
	{
		// Only c's children and their descendants are tested, never c itself.
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && p.test(type.cast(child)))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, p) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** The button in c whose text is that of key. */
	public static JButton button(Container c, String key)
	{
		String text = LanguageBundle.getInstance().getText(key);
		// Null if no button in c has that text.
		return find(c, JButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Presses the button of key in c on the event thread, as a user does, without waiting for what
	 * it does (it may show a modal dialog).
	 */
	public static void click(Container c, String key) throws Exception
	{
		JButton b = edt(() -> button(c, key));
		// This is invokeLater, not edt, because doClick may open a modal dialog, and edt would
		// then wait until that dialog closed.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Waits (up to 60 s) until condition, asked on the event thread, holds. */
	public static void await(Callable<Boolean> condition) throws Exception
	{
		// 1200 polls of 50 ms make the 60 s, and each poll also waits its turn on the event
		// thread.
		for (int i = 0; !edt(condition); i++)
		{
			assertTrue(i < 1200, "no end after 60 s");
			Thread.sleep(50);
		}
	}

	/**
	 * Runs a call on the event thread, as a click does, and gives each modal dialog it shows (but
	 * the self-closing work-in-progress one) the next answer; returns once the call has.
	 */
	public static void drive(Runnable call, Answer... answers) throws Exception
	{
		CountDownLatch returned = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try
			{
				call.run();
			}
			finally
			{
				returned.countDown();
			}
		});
		// Each dialog is answered once, though it stays showing for several polls.
		Set<Window> answered = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
		int next = 0;
		try
		{
			// 1200 waits of 50 ms make the 60 s limit.
			for (int i = 0; !returned.await(50, TimeUnit.MILLISECONDS); i++)
			{
				assertTrue(i < 1200, "no end after 60 s");
				for (Window w : Window.getWindows())
				{
					// The work-in-progress dialog closes itself, so it takes no answer.
					if (w instanceof JDialog && ((JDialog) w).isModal() && w.isShowing() && !(w instanceof WorkInProgressDialog)
							&& answered.add(w))
					{
						// A dialog beyond the given answers fails the test.
						if (next == answers.length)
						{
							JOptionPane pane = find((JDialog) w, JOptionPane.class, x -> true);
							fail("unexpected dialog: " + (pane == null ? ((JDialog) w).getTitle() : pane.getMessage()));
						}
						// Answers run on the test thread, so they must reach Swing through edt or
						// invokeLater.
						answers[next++].to((JDialog) w);
					}
				}
			}
		}
		catch (Exception | Error e)
		{
			// no dialog of a failed test stays open for the next one
			for (Window w : answered)
				SwingUtilities.invokeLater(w::dispose);
			throw e;
		}
		// Fewer dialogs than answers fails too.
		assertEquals(answers.length, next, "dialogs answered");
	}

	/** Every component of type inside c, in depth-first order. */
	public static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> l = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				l.add(type.cast(child));
			if (child instanceof Container)
				l.addAll(all((Container) child, type));
		}
		return l;
	}
}
