package com.dorlatro.client.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common part of the network share, public folder and MEGA archive managers. Each definition is
 * one properties file (*.properties) in a definition folder; it is attached while its file and the
 * local folder it names are there, and detached when either goes. The folder is polled on a daemon
 * thread of its own between start() and stop().
 *
 * @param <D> the definition class
 * @param <L> the listener class
 */
public abstract class ArchiveDefinitionManager<D, L>
{
	/**
	 * System property with the delay in milliseconds between two polls of the definition folder.
	 */
	public static final String POLL_INTERVAL_PROPERTY = "archive.definition.poll.ms";

	/**
	 * Used when the system property is absent or not a valid number.
	 */
	private static final long POLL_INTERVAL = 3000; // In milliseconds

	private static Logger logger = LoggerFactory.getLogger(ArchiveDefinitionManager.class);

	private final String dirProperty;
	private final String defaultDir;
	private final String folderKey;
	/**
	 * Copy-on-write, so the polling thread can iterate while listeners are added from another
	 * thread.
	 */
	private final List<L> listenerList;
	/**
	 * Touched by poll on the polling thread, and by stop after that thread has been told to end.
	 */
	private final Map<String, D> attachedMap;
	private ScheduledExecutorService scheduler;

	/**
	 * @param dirProperty system property that overrides the definition folder
	 * @param defaultDir definition folder, relative to the working directory
	 * @param folderKey key of the local folder in each definition file
	 */
	protected ArchiveDefinitionManager(final String dirProperty, final String defaultDir, final String folderKey) {
		this.dirProperty = dirProperty;
		this.defaultDir = defaultDir;
		this.folderKey = folderKey;
		this.listenerList = new CopyOnWriteArrayList<L>();
		this.attachedMap = new HashMap<String, D>();
		this.scheduler = null;
	}

	/**
	 * Build a definition from its properties
	 * @param props
	 * @return D
	 */
	protected abstract D createDefinition(final Properties props);

	/**
	 * Tell one listener of an attached (true) or detached (false) definition
	 * @param listener
	 * @param definition
	 * @param folder the local folder as reported to the listeners
	 * @param attached
	 */
	protected abstract void notifyListener(final L listener, final D definition, final String folder, final boolean attached);

	/**
	 * The local folder as reported to the listeners
	 * @param folder the folder named in the definition file
	 * @return String
	 */
	protected String toReportedFolder(final String folder) {
		return folder;
	}

	/**
	 * Add a listener
	 * @param listener
	 */
	public void addListener(final L listener) {
		// A listener equal to one already registered is not added again, so it receives each event
		// once.
		if (!this.listenerList.contains(listener)) {
			this.listenerList.add(listener);
		}
	}

	/**
	 * Start polling the definition folder. Returns at once; events come from the polling thread.
	 */
	public synchronized void start() {
		// A second start does nothing. The interval is read here only, so a changed property takes
		// effect after stop and start.
		if (this.scheduler != null) {
			return;
		}
		long interval = Long.getLong(POLL_INTERVAL_PROPERTY, POLL_INTERVAL);
		this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
			// Daemon, so polling never keeps the JVM alive. The thread carries the subclass's
			// simple name.
			Thread t = new Thread(r, getClass().getSimpleName());
			t.setDaemon(true);
			return t;
		});
		// The first poll runs at once. With a fixed delay on one thread, polls never overlap: each
		// waits the interval after the previous one ends.
		this.scheduler.scheduleWithFixedDelay(this::poll, 0, interval, TimeUnit.MILLISECONDS);
	}

	/**
	 * Stop polling and end the polling thread. Nothing is reported as detached.
	 */
	public synchronized void stop() {
		if (this.scheduler == null) {
			return;
		}
		// Interrupts a poll in progress and waits up to 5 seconds for it to end.
		this.scheduler.shutdownNow();
		try {
			this.scheduler.awaitTermination(5, TimeUnit.SECONDS);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		this.scheduler = null;
		// Cleared without events, so after a new start every definition present is reported as
		// attached again.
		this.attachedMap.clear();
	}

	/**
	 * Read the definitions that are there now, keyed by their reported folder
	 * @return Map
	 */
	private Map<String, D> readDefinitions() {
		final Map<String, D> definitionMap = new LinkedHashMap<String, D>();
		final File dir = new File(System.getProperty(this.dirProperty, this.defaultDir));
		// The suffix check is case-sensitive, so "a.PROPERTIES" is not read.
		final File[] files = dir.listFiles((d, name) -> name.endsWith(".properties"));
		// Null when the folder is missing or cannot be listed. The empty map then detaches every
		// attached definition on this poll.
		if (files == null) {
			return definitionMap;
		}
		for (File f : files) {
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(f)) {
				props.load(in);
				String folder = props.getProperty(this.folderKey, "").trim();
				// A file without the key, or naming something that is not a directory, counts as
				// absent.
				if (folder.isEmpty() || !new File(folder).isDirectory()) {
					continue;
				}
				// Definitions are keyed by reported folder. When two files name the same folder
				// the first one listed wins, and listFiles gives no fixed order.
				definitionMap.putIfAbsent(toReportedFolder(folder), createDefinition(props));
			}
			catch (IOException | RuntimeException e) {
				// A file that cannot be read or built is skipped, so it counts as absent on this
				// poll.
				ArchiveDefinitionManager.logger.warn("Cannot read definition " + f + ": " + e.getMessage());
			}
		}
		return definitionMap;
	}

	/**
	 * Compare the definitions there now with those attached and report the differences
	 */
	private void poll() {
		// Only keys are compared, so a file edited while still naming the same folder is not
		// reported again. Detachments are reported before attachments.
		try {
			final Map<String, D> definitionMap = readDefinitions();

			Iterator<Entry<String, D>> attachedIterator = this.attachedMap.entrySet().iterator();
			while (attachedIterator.hasNext()) {
				Entry<String, D> me = attachedIterator.next();
				if (!definitionMap.containsKey(me.getKey())) {
					attachedIterator.remove();
					fire(me.getValue(), me.getKey(), false);
				}
			}

			for (Entry<String, D> me : definitionMap.entrySet()) {
				if (!this.attachedMap.containsKey(me.getKey())) {
					this.attachedMap.put(me.getKey(), me.getValue());
					fire(me.getValue(), me.getKey(), true);
				}
			}
		}
		catch (Throwable t) {
			// Caught so that one failing poll does not cancel the schedule. An exception escaping
			// a task run by scheduleWithFixedDelay stops all later runs.
			ArchiveDefinitionManager.logger.error("Unexpected problem", t);
		}
	}

	private void fire(final D definition, final String folder, final boolean attached) {
		for (L l : this.listenerList) {
			try {
				notifyListener(l, definition, folder, attached);
			}
			catch (Throwable t) {
				// One failing listener does not keep the others from hearing of the change.
				ArchiveDefinitionManager.logger.error("Unexpected problem", t);
			}
		}
	}
}
