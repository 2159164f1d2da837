/*
 * Checks that DialogFrame and InternalFrame drive a hosted ContextView's lifecycle. The hosted
 * view wraps the real Archive Doctor view and puts a recording proxy in front of its controller,
 * so every controller call and every focus request lands in one shared list. Each test opens a
 * frame, waits until the expected entries arrive and compares the whole list in order, then closes
 * the frame and checks that finiContext alone was added.
 */
package com.dorlatro.client.app.framework;

import static com.dorlatro.client.gui.DialogDriver.await;
import static com.dorlatro.client.gui.DialogDriver.drive;
import static com.dorlatro.client.gui.DialogDriver.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorlatro.client.context.archive.doctor.ArchiveDoctorContextView;
import com.dorlatro.config.ApplicationProperties;

/**
 * A dialog frame and an internal frame host the Archive Doctor's view: opening runs its
 * controller's init stages and sets the initial focus, closing runs its fini stage.
 */
class ContextFrameTest
{
	@TempDir
	Path tmp;

	/** The controller calls and the focus request (made on the event thread), in order. */
	private final List<String> stages = Collections.synchronizedList(new ArrayList<String>());
	private ArchiveDoctorContextView doctor;
	/** The doctor's view with its controller, noting the calls it gets. */
	private ContextView hosted;

	@BeforeEach
	void createView() throws Exception
	{
		// The doctor view is built on the event thread, with its settings file in the JUnit temp
		// directory.
		doctor = edt(() -> new ArchiveDoctorContextView(new ApplicationProperties(tmp.resolve("app.properties").toString())));
		// The dynamic proxy records the name of each ContextController method and then forwards
		// the call to the doctor's real controller. It unwraps InvocationTargetException so that
		// callers see the controller's own exception rather than the reflection wrapper.
		ContextController controller = (ContextController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ContextController.class }, (proxy, method, args) -> {
					stages.add(method.getName());
					try
					{
						return method.invoke(doctor.getController(), args);
					}
					catch (InvocationTargetException e)
					{
						throw e.getCause();
					}
				});
		hosted = new ContextView()
		{
			public ContextController getController()
			{
				return controller;
			}

			public JComponent getView()
			{
				return doctor.getView();
			}

			public void setInitialFocus()
			{
				// The entry also notes the thread, so a focus request made off the event dispatch
				// thread changes the text and fails the order check.
				stages.add(SwingUtilities.isEventDispatchThread() ? "setInitialFocus" : "setInitialFocus off the event thread");
				doctor.setInitialFocus();
			}
		};
	}

	private void assertStages(String... expected) throws Exception
	{
		// Stages arrive asynchronously, so await first waits for at least as many entries. The
		// assertEquals then also fails when more entries than expected have arrived, or when they
		// are out of order.
		await(() -> stages.size() >= expected.length);
		assertEquals(Arrays.asList(expected), stages);
	}

	@Test
	void dialogFrameInitialisesTheViewWhenOpenedAndFinalisesItWhenClosed() throws Exception
	{
		DialogFrame frame = edt(() -> new DialogFrame(null, "Doctor", hosted));
		// The frame is expected to use, as its content pane, the very doctor object that getView
		// hands over.
		assertSame(doctor, frame.getContentPane());
		drive(() -> frame.setVisible(true));
		assertStages("preInitContext", "initContext", "postInitContext", "setInitialFocus");
		// closed by its close button
		edt(() -> { frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)); return null; });
		assertStages("preInitContext", "initContext", "postInitContext", "setInitialFocus", "finiContext");
	}

	@Test
	void internalFrameInitialisesTheViewWhenOpenedAndFinalisesItWhenClosed() throws Exception
	{
		// An internal frame needs a desktop pane inside a shown window, so one 800 by 600 JFrame
		// with a JDesktopPane is made for it.
		JFrame main = edt(() -> {
			JFrame f = new JFrame();
			f.setContentPane(new JDesktopPane());
			f.setSize(800, 600);
			f.setVisible(true);
			return f;
		});
		InternalFrame frame = edt(() -> new InternalFrame("archdoc.app.frame.title", hosted));
		assertSame(doctor, frame.getContentPane());
		drive(() -> {
			main.getContentPane().add(frame);
			frame.setVisible(true);
		});
		assertStages("preInitContext", "initContext", "postInitContext", "setInitialFocus");
		// closed by its close button
		edt(() -> { frame.doDefaultCloseAction(); return null; });
		assertStages("preInitContext", "initContext", "postInitContext", "setInitialFocus", "finiContext");
		// The host window is disposed so no visible frame outlives the test.
		edt(() -> { main.dispose(); return null; });
	}
}
