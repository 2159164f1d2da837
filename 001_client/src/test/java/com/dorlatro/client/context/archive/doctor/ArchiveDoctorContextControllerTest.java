/*
 * Drives the Archive Doctor view and its controller the way the window's buttons would. Each
 * controller action is started through DialogDriver.drive, and the Answer objects passed with it
 * handle the file chooser, option pane or worker dialog that the action opens. Helpers build real
 * archives of each type in a temporary directory: an H2 database for a folder archive, an archDB
 * for the others, and TRC files written by TrcTestFiles. The tests then read what the view shows
 * or the progress text a dialog ends with. The message and progress fields carry those texts from
 * an Answer to the asserts.
 */
package com.dorlatro.client.context.archive.doctor;

import static com.dorlatro.client.gui.DialogDriver.await;
import static com.dorlatro.client.gui.DialogDriver.button;
import static com.dorlatro.client.gui.DialogDriver.click;
import static com.dorlatro.client.gui.DialogDriver.drive;
import static com.dorlatro.client.gui.DialogDriver.edt;
import static com.dorlatro.client.gui.DialogDriver.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorlatro.client.archive.ArchiveConstants;
import com.dorlatro.client.archive.ArchiveH2DB;
import com.dorlatro.client.archive.ArchiveSqliteDB;
import com.dorlatro.client.archive.ArchiveType;
import com.dorlatro.client.db.RecordingDB;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.gui.DialogDriver.Answer;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.file.TrcTestFiles;
import com.dorlatro.file.trc.TrcHeaderInfo;
import com.dorlatro.i18n.LanguageBundle;

/**
 * The Archive Doctor's jobs, behind the licence check: the test calls the context controller on the
 * event thread as the window's buttons do, and answers its file choosers and dialogs.
 */
class ArchiveDoctorContextControllerTest
{
	@TempDir
	Path tmp;

	private ApplicationProperties props;
	private ArchiveDoctorContextView view;
	private ArchiveDoctorContextController controller;
	/** The message of the option pane answered last. */
	private String message;
	/** The progress text of the check or rebuild dialog answered last. */
	private String progress;

	@BeforeEach
	void createView() throws Exception
	{
		// The properties file lives in the temporary directory; the about test reads the version
		// from it.
		props = new ApplicationProperties(tmp.resolve("app.properties").toString());
		// The view is built on the event thread and placed in a frame that is never shown.
		view = edt(() -> {
			ArchiveDoctorContextView v = new ArchiveDoctorContextView(props);
			new JFrame().add(v);
			return v;
		});
		controller = (ArchiveDoctorContextController) view.getController();
	}

	/** Selects the file in the dialog's file chooser and approves it. */
	private static Answer choose(File file)
	{
		return d -> edt(() -> {
			// Takes the first JFileChooser inside the dialog; approveSelection closes it as its
			// approve button would.
			JFileChooser fc = find(d, JFileChooser.class, x -> true);
			fc.setSelectedFile(file);
			fc.approveSelection();
			return null;
		});
	}

	/** Keeps the option pane's message and answers Yes, or its first option (OK). */
	private Answer yes()
	{
		return d -> edt(() -> {
			JOptionPane pane = find(d, JOptionPane.class, x -> true);
			message = String.valueOf(pane.getMessage());
			// Confirm panes built without an options array get YES_OPTION, and panes with their
			// own buttons get the first one; setting the value closes the pane's dialog.
			pane.setValue(pane.getOptions() == null ? JOptionPane.YES_OPTION : pane.getOptions()[0]);
			return null;
		});
	}

	/**
	 * In the check or rebuild dialog: presses the button of key, waits for its worker to end (the
	 * button is enabled again), keeps the progress text and closes the dialog with Cancel.
	 */
	private Answer work(String key)
	{
		return d -> {
			JButton b = button(d, key);
			// The click runs on the event thread, and the test then polls until the button is
			// enabled again before reading the text area.
			edt(() -> { b.doClick(); return null; });
			await(b::isEnabled);
			progress = edt(() -> find(d, JTextArea.class, x -> true).getText());
			click(d, "btn.cancel");
		};
	}

	/** Rebuilds into dir as type. */
	private Answer rebuildTo(Path dir, ArchiveType type)
	{
		// The work answer is built once, outside the lambda, and is handed the dialog only after
		// the target and type are set.
		Answer work = work("btn.rebuild");
		return d -> {
			edt(() -> {
				// The first text field is the target folder and the first combo box is the archive
				// type.
				find(d, JTextField.class, x -> true).setText(dir.toString());
				find(d, JComboBox.class, x -> true).setSelectedItem(type);
				return null;
			});
			work.to(d);
		};
	}

	/** The view's type, record count, file count and disk space. */
	private List<Object> shown() throws Exception
	{
		return edt(() -> {
			List<Object> shown = new ArrayList<Object>();
			// The archive type comes first, then the text of each text field in the order the
			// view's first child holds them; this order must match expected().
			shown.add(find(view, JComboBox.class, x -> true).getSelectedItem());
			for (Component c : ((Container) view.getComponent(0)).getComponents())
				if (c instanceof JTextField)
					shown.add(((JTextField) c).getText());
			return shown;
		});
	}

	/** The type, counts and disk space the view should show for an archive. */
	private static List<Object> expected(File dbFile, ArchiveType type, long records, long files, long diskSpace)
	{
		// Disk space is bytes divided by 1048576, shown with at most four decimals in the default
		// locale, then 'Mb'; 1572864 bytes gives 1.5Mb where the decimal sign is a point.
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(4);
		return Arrays.asList(type, dbFile.getAbsolutePath(), "" + records, "" + files,
				nf.format(((float) diskSpace) / 1048576) + "Mb");
	}

	/** An empty archive database of type in base, opened (with a counter file beside a network one). */
	private static RecordingDB database(Path base, ArchiveType type) throws Exception
	{
		Files.createDirectories(base);
		RecordingDB db;
		// A folder archive is an H2 database over the directory; the other types share the SQLite
		// archDB with the doctor's schema.
		if (type == ArchiveType.FOLDER)
			db = new ArchiveH2DB(base.toFile());
		else
		{
			File dbFile = Files.createFile(base.resolve(ArchiveConstants.DISC_ARCHIVE_DB_FILE)).toFile();
			ArchiveSqliteDBHelper helper = new ArchiveSqliteDBHelper(dbFile);
			helper.open();
			helper.createSchema();
			helper.close();
			db = new ArchiveSqliteDB(dbFile);
			// A network archive also gets a four-byte counter file beside its archDB.
			if (type == ArchiveType.NETWORK)
				Files.write(base.resolve(ArchiveConstants.NET_ARCHIVE_COUNTER_FILE), new byte[4]);
		}
		// Returned open; the caller inserts records and closes it.
		db.open();
		return db;
	}

	/**
	 * Writes base/REC01/<channel>.trc, a 1 s A-law recording of that channel in TRC version 2 or 3,
	 * and, if db is not null, its record.
	 */
	private static Path recording(RecordingDB db, Path base, int channel, int version) throws Exception
	{
		TrcHeaderInfo hi = TrcTestFiles.headerInfo(TrcTestFiles.ALAW, 1000);
		hi.setChannelNumber(channel);
		hi.setStartDateTimeMs(TrcTestFiles.START_MS + 250); // recorders keep the milliseconds
		// The file is named after its channel, so each recording in one base needs its own channel
		// or it overwrites an earlier file.
		Path file = Files.createDirectories(base.resolve("REC01")).resolve(channel + ".trc");
		byte[] audio = TrcTestFiles.tone(TrcTestFiles.ALAW, 1000);
		if (version == 2)
			TrcTestFiles.writeV2(file, hi, audio);
		else
			TrcTestFiles.writeV3(file, hi, audio);
		// Without a database only the file is written, which the check reports as a file with no
		// record.
		if (db != null)
		{
			// The record is filled from the header, so its times and duration agree with the file.
			RecordingDTO dto = new RecordingDTO();
			dto.baseDir = base.toFile().getAbsolutePath();
			dto.fileName = file.toFile().getAbsolutePath();
			dto.recorderId = hi.getRecorderId();
			dto.channelNo = channel;
			dto.startDateTime = hi.getStartDateTimeMs();
			dto.duration = hi.getDuration();
			dto.startDateLocal = hi.getStartDate();
			dto.startTimeLocal = hi.getStartTime();
			dto.startDateUtc = hi.getStartDateUTC();
			dto.startTimeUtc = hi.getStartTimeUTC();
			db.insert(dto);
		}
		return file;
	}

	/** An archive of type in base with a version 3 and a version 2 recording; returns its database file. */
	private static File archive(Path base, ArchiveType type) throws Exception
	{
		RecordingDB db = database(base, type);
		recording(db, base, 1, 3);
		recording(db, base, 2, 2);
		db.close();
		// Folder archives have their own database file name; disc, USB and network archives all
		// use the disc archive file name.
		return base.resolve(type == ArchiveType.FOLDER ? ArchiveConstants.FOLDER_ARCHIVE_DB_FILE
				: ArchiveConstants.DISC_ARCHIVE_DB_FILE).toFile();
	}

	private static long trcBytes(Path dir) throws Exception
	{
		try (Stream<Path> s = Files.walk(dir))
		{
			// Sums the sizes of every .trc file at any depth under dir; together with the database
			// file's length this gives the expected disk space.
			return s.filter(p -> p.toString().endsWith(".trc")).mapToLong(p -> p.toFile().length()).sum();
		}
	}

	@Test
	void opensDiscUsbNetworkAndFolderArchivesShowingTypeCountsAndDiskSpace() throws Exception
	{
		Path[] bases = { tmp.resolve("disc"), tmp.resolve("usb").resolve(ArchiveConstants.USB_ARCHIVE_DIR),
				tmp.resolve("net").resolve("202401011200"), tmp.resolve("folder") };
		ArchiveType[] types = { ArchiveType.DISC, ArchiveType.USB, ArchiveType.NETWORK, ArchiveType.FOLDER };
		for (int i = 0; i < types.length; i++)
		{
			File dbFile = archive(bases[i], types[i]);
			drive(controller::open, choose(dbFile));
			// Each archive holds two records and two files; the type name labels a failing
			// assertion.
			assertEquals(expected(dbFile, types[i], 2, 2, trcBytes(bases[i]) + dbFile.length()), shown(), types[i].toString());
		}
	}

	@Test
	void openShowsTheArchiveOnTheEventThread() throws Exception
	{
		File dbFile = archive(tmp.resolve("folder"), ArchiveType.FOLDER);
		List<Boolean> onEdt = Collections.synchronizedList(new ArrayList<Boolean>());
		edt(() -> {
			// For each selection event, the listener notes whether it fired on the event thread.
			find(view, JComboBox.class, x -> true).addItemListener(e -> onEdt.add(SwingUtilities.isEventDispatchThread()));
			return null;
		});
		drive(controller::open, choose(dbFile));
		assertEquals(Arrays.asList(true, true), onEdt); // DISC deselected, FOLDER selected
	}

	@Test
	void checkReportsAMissingFileAFileWithNoRecordAndADamagedFile() throws Exception
	{
		Path base = tmp.resolve("disc");
		// Recording 1 is sound, 2 keeps its record but loses its file, 3 has a file but no record,
		// and 4 has a record and a damaged file.
		RecordingDB db = database(base, ArchiveType.DISC);
		recording(db, base, 1, 3);
		Path missing = recording(db, base, 2, 3);
		Files.delete(missing);
		Path unrecorded = recording(null, base, 3, 3);
		Path damaged = recording(db, base, 4, 3);
		db.close();
		try (RandomAccessFile raf = new RandomAccessFile(damaged.toFile(), "rw"))
		{
			raf.seek(TrcTestFiles.HEADER_SIZE + 100); // in the first packet's audio
			int audio = raf.read();
			raf.seek(TrcTestFiles.HEADER_SIZE + 100);
			// XOR with 0xFF flips all eight bits, so the written byte always differs from the one
			// read.
			raf.write(audio ^ 0xFF);
		}

		drive(controller::open, choose(base.resolve(ArchiveConstants.DISC_ARCHIVE_DB_FILE).toFile()));
		// yes() answers the confirmation, and then the check button runs the check in its dialog.
		drive(controller::check, yes(), work("btn.check"));
		LanguageBundle lb = LanguageBundle.getInstance();
		// Each expected line is the bundle's message with the file's path filled in.
		for (String line : new String[] { lb.getText("error.archive.db.check.file.missing", missing.toString()),
				lb.getText("error.archive.file.check.db.missing", unrecorded.toString()),
				lb.getText("error.archive.db.check.file.corrupt", damaged.toString()) })
			assertTrue(progress.contains(line), line + " not in\n" + progress);
		// the sound file with its record is not reported
		assertTrue(!progress.contains(base.resolve("REC01").resolve("1.trc").toString()), progress);
	}

	@Test
	void rebuildsIntoAnEmptyFolderAsEachTypeWhichOpensWithTheSameCounts() throws Exception
	{
		File source = archive(tmp.resolve("disc"), ArchiveType.DISC);
		for (ArchiveType type : new ArchiveType[] { ArchiveType.DISC, ArchiveType.USB, ArchiveType.NETWORK, ArchiveType.FOLDER })
		{
			// The source is opened again each round, because the previous round left the rebuilt
			// archive open.
			drive(controller::open, choose(source));
			// Each rebuild goes into its own new, empty folder.
			Path target = Files.createDirectories(tmp.resolve("to-" + type));
			drive(controller::rebuild, yes(), rebuildTo(target, type));
			assertTrue(progress.contains(LanguageBundle.getInstance().getText("info.archive.rebuild.done")), progress);

			File dbFile;
			try (Stream<Path> s = Files.walk(target))
			{
				// Path.endsWith compares whole name elements, so this finds a file named archDB,
				// or the folder archive's file, at any depth; get() fails the test if none was
				// written.
				dbFile = s.filter(p -> p.endsWith("archDB") || p.endsWith(ArchiveConstants.FOLDER_ARCHIVE_DB_FILE))
						.findFirst().get().toFile();
			}
			drive(controller::open, choose(dbFile));
			List<Object> shown = shown();
			// Only the type, record count and file count are compared; the path is new, and disk
			// space is left out.
			assertEquals(Arrays.asList(type, "2", "2"), Arrays.asList(shown.get(0), shown.get(2), shown.get(3)), type.toString());
		}
	}

	@Test
	void rebuildOfAFolderArchiveKeepsTheNotesHeldOnlyInItsDatabase() throws Exception
	{
		Path base = tmp.resolve("folder");
		File source = archive(base, ArchiveType.FOLDER);
		// Both records get notes through the H2 database after their TRC files were written.
		RecordingDB db = new ArchiveH2DB(base.toFile());
		db.open();
		db.annotate(db.find(null, null), "kept");
		db.close();
		drive(controller::open, choose(source));
		Path target = Files.createDirectories(tmp.resolve("to"));
		drive(controller::rebuild, yes(), rebuildTo(target, ArchiveType.DISC));
		// The rebuilt disc archive is read directly, without the view.
		db = new ArchiveSqliteDB(target.resolve(ArchiveConstants.DISC_ARCHIVE_DB_FILE).toFile());
		db.open();
		List<RecordingDTO> rebuilt = db.find(null, null);
		db.close();
		// The progress text serves as the failure message, so a failed rebuild shows its log.
		assertEquals(Arrays.asList("kept", "kept"), Arrays.asList(rebuilt.get(0).notes, rebuilt.get(1).notes), progress);
	}

	@Test
	void helpAboutNamesTheArchiveDoctorAndItsVersion() throws Exception
	{
		drive(controller::aboutContext, yes());
		// The message must begin with the frame title, a space and the version from the
		// properties.
		assertTrue(message.startsWith(LanguageBundle.getInstance().getText("archdoc.app.frame.title") + " "
				+ props.getProperty(ApplicationProperties.VERSION)), message);
	}
}
