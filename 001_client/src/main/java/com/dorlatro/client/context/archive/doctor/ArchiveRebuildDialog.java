/*
 * Rebuilds an archive into a new, empty directory chosen by the user, in one of four archive
 * layouts. Each TRC file named in the lister's list file is copied or converted to version 3 under
 * the target, and one recording row per file is inserted into a fresh database. Notes and flags
 * are carried over from a matching row in the old database. The work runs in a SwingWorker whose
 * published messages are appended to the progress area on the event thread. The volatile
 * processing and cancelled flags are shared by the Rebuild action, the worker, the Cancel action
 * and the window-close listener: the worker polls cancelled at fixed points, and done() resets
 * both flags.
 */
package com.dorlatro.client.context.archive.doctor;

import com.dorlatro.client.archive.ArchiveConstants;
import com.dorlatro.client.archive.ArchiveH2DB;
import com.dorlatro.client.archive.ArchiveSqliteDB;
import com.dorlatro.client.archive.ArchiveType;
import com.dorlatro.client.db.RecordingDB;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.db.search.RecordingAttribute;
import com.dorlatro.client.db.search.RecordingAttributeCriterion;
import com.dorlatro.client.db.search.RecordingCriteria;
import com.dorlatro.client.db.search.RecordingCriteriaUtility;
import com.dorlatro.client.db.search.RecordingCriterionGroup;
import com.dorlatro.client.db.search.RecordingIntegerAttributeCriterion;
import com.dorlatro.client.db.search.RecordingLongAttributeCriterion;
import com.dorlatro.client.exception.ValidationException;
import com.dorlatro.client.gui.DirectoryFilter;
import com.dorlatro.client.gui.FormEntryValidatorUtility;
import com.dorlatro.client.gui.LineLimitedTextArea;
import com.dorlatro.client.gui.WorkInProgressPanel;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.db.DBCodec;
import com.dorlatro.db.DBException;
import com.dorlatro.file.TrcFileLister;
import com.dorlatro.file.TrcFileUtility;
import com.dorlatro.file.trc.TrcFileHeader;
import com.dorlatro.file.trc.TrcHeaderInfo;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;
import com.dorlatro.util.FileUtility;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog holding the form, its actions and the run state; the constructor stores its
 * collaborators before building the UI, because initComponents reads the model and openDir.
 */
public class ArchiveRebuildDialog extends JDialog {
	private static final long serialVersionUID = -5018437637323842355L;

	/*
	 * Instance variables.
	 */
	private JFrame owner;
	/**
	 * Source database, read only through find to recover user-set properties; the worker opens it
	 * and closes it on every exit path after it opened.
	 */
	private RecordingDB archiveDb;
	/**
	 * Supplies the list file of TRC paths, the file count and the start directory; the start
	 * directory's text is stripped from each path to get the relative file name.
	 */
	private TrcFileLister fileLister;
	private ArchiveDoctorContextModel model;

	private JTextField txtDirName;
	private JButton btnSelectDir;
	private JComboBox cboArchiveType;
	private LineLimitedTextArea txtProgress;
	private JPanel wipPanel;
	private JButton btnRebuild;
	private JButton btnCancel;

	private RebuildAction rebuildAction;
	private CancelAction cancelAction;

	/**
	 * Last directory picked in the chooser, used as the chooser's starting folder; null at
	 * construction, so the field starts blank.
	 */
	private File openDir;
	/**
	 * True from a started rebuild until done(); Cancel uses it to choose between closing the
	 * dialog and requesting a stop.
	 */
	private volatile boolean processing;
	/**
	 * Set by Cancel or by the window closing, polled by the worker, and cleared both when a run
	 * starts and in done().
	 */
	private volatile boolean cancelled;

	private class RebuildAction extends AbstractAction {
		private static final long serialVersionUID = 1615495106610156077L;

		public RebuildAction() {
			super(LanguageBundle.getInstance().getText("btn.rebuild"));
		}

		/**
		 * A failed validation returns before the flags or the action state change, so the form
		 * stays usable for another try.
		 */
		public void actionPerformed(ActionEvent event) {
			try {
				validateDataEntry();
			} catch (ValidationException e) {
				return;
			}
			// These flags are shared with the worker thread and the cancel action.
			processing = true;
			cancelled = false;
			// Disabling the action blocks a second worker from starting; done() re-enables it
			// whatever the outcome.
			rebuildAction.setEnabled(false);

			/*
			 * Note: All data entry is captured from the form before the task to rebuild the archive is started, since
			 * the form should not be read from a separate thread.
			 */
			final String rebuildDirName = txtDirName.getText().trim();
			final ArchiveType rebuildArchiveType = (ArchiveType) cboArchiveType.getSelectedItem();

			SwingWorker<Object, String> saveWorker = new SwingWorker<Object, String>() {
				// Creates the parent directories, then an empty file, then opens a helper on it to
				// create the schema, closing the helper even if that fails. Files.createFile
				// throws when the file already exists, so a target holding the db file ends the
				// rebuild. Any failure publishes two messages and returns false, and the caller
				// then returns at once.
				private boolean createSqliteDB(Path rebuildDbPath) {
					try {
						Path parentDbPath = Paths.get(rebuildDbPath.getParent().toString());
						if (!Files.exists(parentDbPath, LinkOption.NOFOLLOW_LINKS)) {
							Files.createDirectories(parentDbPath);
						}
						Files.createFile(rebuildDbPath);
					} catch (IOException e) {
						publish(e.getLocalizedMessage());
						publish(LanguageBundle.getInstance().getText("error.archive.rebuild.db.create"));
						return false;
					}
					try {
						ArchiveSqliteDBHelper dbHelper = new ArchiveSqliteDBHelper(rebuildDbPath.toFile());
						dbHelper.open();
						try {
							dbHelper.createSchema();
						} finally {
							dbHelper.close();
						}
					} catch (DBException e) {
						publish(e.getLocalizedMessage());
						publish(LanguageBundle.getInstance().getText("error.archive.rebuild.db.create"));
						return false;
					}
					return true;
				}

				@Override
				protected Object doInBackground() throws Exception {
					publish(LanguageBundle.getInstance().getText(
							"info.archive.rebuild.start",
							new String[] { rebuildArchiveType.toString(), rebuildDirName }));

					// Prepare to save the archive data to the specified directory.
					RecordingDB rebuildDb = null;
					Path rebuildDbPath = null;
					// rebuildPath is where the TRC files go and rebuildDbPath where the database
					// goes. DISC puts both in the chosen directory; USB keeps the db there but the
					// files in a subdirectory; NETWORK puts both in a further subdirectory.
					Path rebuildPath = Paths.get(rebuildDirName);
					switch (rebuildArchiveType) {
						case DISC:
							rebuildDbPath = Paths.get(rebuildPath.toString(), ArchiveConstants.DISC_ARCHIVE_DB_FILE);
							if (!createSqliteDB(rebuildDbPath)) {
								return null;
							}
							break;
						case USB:
							rebuildDbPath = Paths.get(rebuildPath.toString(), ArchiveConstants.USB_ARCHIVE_DB_FILE);
							rebuildPath = Paths.get(rebuildPath.toString(), ArchiveConstants.USB_ARCHIVE_DIR);
							if (!createSqliteDB(rebuildDbPath)) {
								return null;
							}
							break;
						case FOLDER:
							// For FOLDER the database path is the chosen directory itself and no
							// SQLite file is made; ArchiveH2DB is opened on it below.
							rebuildDbPath = Paths.get(rebuildDirName);
							break;
						case NETWORK:
							/*
							 * The network archive is placed in a sub directory of the chosen directory:
							 * <archive_network>/<parent_dir>/<db>. The parent directory is a timestamp, or the name of the
							 * current archive directory when the current archive is a network archive.
							 */
							String parentDir = null;
							switch (model.getArchiveType()) {
								case DISC:
								case USB:
								case FOLDER:
									// Builds year, month, day, hour and minute with each two-digit
									// field zero-padded; month gets plus one because Calendar
									// months start at zero, so March gives "03".
									Calendar cal = Calendar.getInstance();
									StringBuffer sb = new StringBuffer();
									sb.append(cal.get(Calendar.YEAR));
									if (cal.get(Calendar.MONTH) + 1 < 10) {
										sb.append(0);
									}
									sb.append(cal.get(Calendar.MONTH) + 1);
									if (cal.get(Calendar.DAY_OF_MONTH) < 10) {
										sb.append(0);
									}
									sb.append(cal.get(Calendar.DAY_OF_MONTH));
									if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
										sb.append(0);
									}
									sb.append(cal.get(Calendar.HOUR_OF_DAY));
									if (cal.get(Calendar.MINUTE) < 10) {
										sb.append(0);
									}
									sb.append(cal.get(Calendar.MINUTE));
									parentDir = sb.toString();
									break;
								case NETWORK:
									// The substring starts at the last separator, so the name
									// keeps that separator character at its front.
									String archiveDir = fileLister.getStartDir().toString();
									parentDir = archiveDir.substring(archiveDir.lastIndexOf(File.separatorChar));
									break;
								default:
									break;
							}
							rebuildPath = Paths.get(rebuildPath.toString(), parentDir);
							rebuildDbPath = Paths.get(rebuildPath.toString(), ArchiveConstants.NET_ARCHIVE_DB_FILE);
							if (!createSqliteDB(rebuildDbPath)) {
								return null;
							}
							break;
						default:
							publish(LanguageBundle.getInstance().getText("info.archive.rebuild.cancelled"));
							return null;
					}
					// A cancel during setup stops here, before either database is opened.
					if (cancelled) {
						publish(LanguageBundle.getInstance().getText("info.archive.rebuild.cancelled"));
						return null;
					}

					// Get handles to the databases.
					try {
						// If opening the new database fails below, archiveDb is closed right
						// there, because the try whose finally closes both databases has not been
						// entered yet.
						archiveDb.open();
					} catch (DBException e) {
						publish(e.getLocalizedMessage());
						publish(LanguageBundle.getInstance().getText("error.archive.db.access"));
						return null;
					}
					try {
						if (rebuildArchiveType != ArchiveType.FOLDER) {
							rebuildDb = new ArchiveSqliteDB(rebuildDbPath.toFile());
						} else {
							rebuildDb = new ArchiveH2DB(rebuildDbPath.toFile());
						}
						rebuildDb.open();
					} catch (DBException e) {
						publish(e.getLocalizedMessage());
						publish(LanguageBundle.getInstance().getText("error.archive.rebuild.db.create"));
						archiveDb.close();
						return null;
					}

					// Go through the input file a row (a TRC file) at a time and create a RecordingDTO for each TRC
					// file found in the input file.
					long startRow = 0L;
					// Progress is reported once per page of at most 500 rows; for 1200 files,
					// messages appear at rows 0, 500 and 1000 with ranges 0–500, 500–1000 and
					// 1000–1200.
					int pageSize = (fileLister.getFileCnt() < 500L ? (int) fileLister.getFileCnt() : 500);
					BufferedReader br = null;
					try {
						br = new BufferedReader(new FileReader(fileLister.getListFile()));
						String fileName = null;
						// Each line of the list file is one full TRC path.
						while ((fileName = br.readLine()) != null) {
							// Cancellation is checked once per line, so the file already in
							// progress finishes before the loop stops.
							if (cancelled) {
								break;
							}

							if (startRow % pageSize == 0) {
								long endRow =
										(startRow + pageSize) < fileLister.getFileCnt() ? startRow + pageSize
												: fileLister.getFileCnt();
								publish(LanguageBundle.getInstance().getText("info.archive.rebuild.cnt",
										new String[] { "" + startRow, "" + endRow }));
							}
							startRow++;

							// A header that can't be read skips the file entirely: nothing is
							// copied and no row is written.
							TrcFileHeader trcFileHeader = null;
							try {
								trcFileHeader = TrcFileUtility.getHeader(fileName);
							} catch (IOException e) {
								/*
								 * If there is a bad TRC file, log the bad file and move on to the next in the list.
								 */
								publish(e.getLocalizedMessage());
								publish(LanguageBundle.getInstance().getText("error.archive.rebuild.trc.skip",
										new String[] { fileName }));
								continue;
							}
							TrcHeaderInfo trcFileHeaderInfo = new TrcHeaderInfo(trcFileHeader.getHeaderInfo());

							RecordingDTO oldRecordingDto = null;
							// Matches on start time AND duration AND channel, all equal. Only
							// exactly one hit is used; no hit, several hits or a database error
							// leave oldRecordingDto null, so the row is built from the header
							// alone.
							RecordingCriteria rc = new RecordingCriteria();
							RecordingCriterionGroup rcg = new RecordingCriterionGroup();
							rc.getCriterionGroupList().add(rcg);
							RecordingAttributeCriterion racStartAt =
									new RecordingLongAttributeCriterion(RecordingAttribute.START_AT, ComparatorType.IS,
											trcFileHeaderInfo.getStartDateTimeMs());
							rcg.getCriterionList().add(racStartAt);
							RecordingAttributeCriterion racDuration =
									new RecordingLongAttributeCriterion(ConjunctionType.AND, RecordingAttribute.DURATION,
											ComparatorType.IS, trcFileHeaderInfo.getDuration());
							rcg.getCriterionList().add(racDuration);
							RecordingAttributeCriterion racChannel =
									new RecordingIntegerAttributeCriterion(ConjunctionType.AND,
											RecordingAttribute.CHANNEL, ComparatorType.IS,
											trcFileHeaderInfo.getChannelNumber());
							rcg.getCriterionList().add(racChannel);
							try {
								List<RecordingDTO> dtoList =
										archiveDb.find(rc, RecordingCriteriaUtility.getMatchAllRecordingCriteria());
								if (dtoList != null && dtoList.size() == 1) {
									oldRecordingDto = dtoList.get(0);
								}
							} catch (DBException e) {
								oldRecordingDto = null;
							}

							// Copy the TRC file from the old location to the new location. Version 3 files are copied,
							// version 2 files are converted to version 3.
							Path fromPath = Paths.get(fileName);
							// String.replace drops every occurrence of the start directory text.
							// With start dir /arc and file /arc/a/b/x.trc the result is
							// /a/b/x.trc; in the disc version 2 case below, channel 7 turns it
							// into /7/b/x.trc.
							String relativeFileName = fileName.replace(fileLister.getStartDir().toString(), "");
							// Version 2 files on disc: the second path component is replaced by the channel number.
							if (model.getArchiveType() == ArchiveType.DISC && trcFileHeader.getVersion() == 2) {
								int firstSlash = relativeFileName.indexOf(File.separatorChar);
								int secondSlash = relativeFileName.indexOf(File.separatorChar, firstSlash + 1);
								relativeFileName =
										relativeFileName.substring(0, firstSlash + 1)
												+ trcFileHeaderInfo.getChannelNumber()
												+ relativeFileName.substring(secondSlash);
							}
							// When a non-folder archive is rebuilt as a folder archive, files are
							// grouped under a directory named by the header's recorder id.
							Path toPath = Paths.get(rebuildPath.toString(), relativeFileName);
							if (model.getArchiveType() != ArchiveType.FOLDER
											&& rebuildArchiveType == ArchiveType.FOLDER) {
								toPath =
										Paths.get(rebuildPath.toString(), trcFileHeaderInfo.getRecorderId(),
												relativeFileName);
							}

							try {
								Path toPathParent = toPath.getParent();
								if (!Files.exists(toPathParent, LinkOption.NOFOLLOW_LINKS)) {
									Files.createDirectories(toPathParent);
								}
								// Version 3 files are copied over any existing target file;
								// version 2 files are written through the converter instead.
								if (trcFileHeader.getVersion() == 3) {
									Files.copy(fromPath, toPath, StandardCopyOption.REPLACE_EXISTING);
								} else if (trcFileHeader.getVersion() == 2) {
									TrcFileUtility.convertV2toV3TrcFile(fromPath.toString(), toPath.toString());
								}
								// The read-only attribute is cleared on the copy. A copy from
								// read-only media such as a disc would otherwise keep it. This DOS
								// attribute view only exists on file systems that support it, so
								// the flag is cleared only there.
								FileUtility.clearDosReadOnly(toPath);
							} catch (IOException e) {
								// A failed copy or conversion skips the insert, so the new
								// database gets no row for that file.
								publish(e.getLocalizedMessage());
								publish(LanguageBundle.getInstance().getText("error.archive.rebuild.trc.copy",
										new String[] { fromPath.toString(), toPath.toString() }));
								continue;
							}

							// Populate the RecordingDTO object from the TRC file header information.
							RecordingDTO dto = new RecordingDTO();
							dto.db = rebuildDb.toString();
							dto.dbId = -1;
							dto.baseDir = rebuildPath.toString();
							dto.fileName = toPath.toString();
							dto.recorderId = trcFileHeaderInfo.getRecorderId();
							dto.channelNo = trcFileHeaderInfo.getChannelNumber();
							dto.fromNumber = trcFileHeaderInfo.getMapFromCli();
							dto.toNumber = trcFileHeaderInfo.getMapToCli();
							dto.fromExtension = trcFileHeaderInfo.getFromExtension();
							dto.toExtension = trcFileHeaderInfo.getToExtension();
							dto.startDateTime = trcFileHeaderInfo.getStartDateTimeMs();
							dto.duration = trcFileHeaderInfo.getDuration();
							dto.direction = trcFileHeaderInfo.getCallDirection();
							dto.dtmfDigits = trcFileHeaderInfo.getDtmfDigits();
							dto.agentName = trcFileHeaderInfo.getAgentName();
							// Header notes are decoded with DBCodec before storing, while notes
							// carried over from the old row are used as stored.
							dto.notes = DBCodec.decode(trcFileHeaderInfo.getNotes());
							dto.tagged = trcFileHeaderInfo.isTagged();
							dto.archived = trcFileHeaderInfo.isArchived();
							dto.damaged = trcFileHeaderInfo.isDamaged();
							dto.continued = trcFileHeaderInfo.isContinued();
							dto.timedout = trcFileHeaderInfo.isTimedout();
							dto.locked = trcFileHeaderInfo.isLocked();
							dto.emergency = trcFileHeaderInfo.isEmergency();
							dto.broadcast = trcFileHeaderInfo.isBroadcast();
							dto.multicast = trcFileHeaderInfo.isGroup();
							dto.fromCli = trcFileHeaderInfo.getRawFromCli();
							dto.toCli = trcFileHeaderInfo.getRawToCli();
							dto.startDateLocal = trcFileHeaderInfo.getStartDate();
							dto.startTimeLocal = trcFileHeaderInfo.getStartTime();
							dto.startDateUtc = trcFileHeaderInfo.getStartDateUTC();
							dto.startTimeUtc = trcFileHeaderInfo.getStartTimeUTC();
							dto.lables = trcFileHeaderInfo.getLabels();
							dto.audioEncoding = trcFileHeaderInfo.getAudioEncoding();

							// If the recording matches one in the old database, carry over its notes and its tagged,
							// archived and locked flags.
							if (oldRecordingDto != null) {
								// Non-empty old notes replace the header's notes. The three flags
								// act as an OR: true in either source ends true, and a false old
								// value never clears a true header value.
								if (oldRecordingDto.notes != null && "".compareTo(oldRecordingDto.notes) != 0) {
									dto.notes = oldRecordingDto.notes;
								}
								if (!dto.tagged && oldRecordingDto.tagged) {
									dto.tagged = true;
								}
								if (!dto.archived && oldRecordingDto.archived) {
									dto.archived = true;
								}
								if (!dto.locked && oldRecordingDto.locked) {
									dto.locked = true;
								}
							}

							// Insert the new RecordingDTO into the new database. If the insert fails, log the error and
							// move on to the next file in the listing.
							try {
								// A failed insert is only reported; the copied file stays on disk
								// without a row and the loop continues.
								rebuildDb.insert(dto);
							} catch (DBException e) {
								publish(e.getLocalizedMessage());
								publish(LanguageBundle.getInstance().getText("error.archive.rebuild.trc.db",
										new String[] { toPath.toString() }));
							}
						}
					} catch (FileNotFoundException e) {
						publish(e.getLocalizedMessage());
						publish(LanguageBundle.getInstance().getText("error.archive.rebuild.trc.read"));
						return null;
					} catch (IOException e) {
						publish(e.getLocalizedMessage());
						publish(LanguageBundle.getInstance().getText("error.archive.rebuild.trc.read"));
						return null;
					} finally {
						// Runs on every exit from the loop, including the cancel break and the
						// early returns, closing the reader and both databases.
						if (br != null) {
							try {
								br.close();
							} catch (IOException e) {
							}
						}
						if (rebuildDb != null) {
							rebuildDb.close();
						}
						archiveDb.close();
					}
					// A cancel that broke the loop stops here, so the cache step and the counter
					// file are never reached for that run.
					if (cancelled) {
						publish(LanguageBundle.getInstance().getText("info.archive.rebuild.cancelled"));
						return null;
					}

					// Create the cache of the rebuilt SQLite databases.
					switch (rebuildArchiveType) {
						case DISC:
						case USB:
						case NETWORK:
							try {
								ArchiveSqliteDBHelper dbHelper = new ArchiveSqliteDBHelper(rebuildDbPath.toFile());
								dbHelper.open();
								try {
									dbHelper.createCache();
								} finally {
									dbHelper.close();
								}
							} catch (DBException e) {
								rebuildDb = null;
								publish(e.getLocalizedMessage());
								publish(LanguageBundle.getInstance().getText("error.archive.rebuild.db.create"));
								return null;
							}
							break;
						case FOLDER:
							break;
						default:
							return null;
					}

					// For NETWORK archives, write a hint file holding the number of TRC files in the archive.
					if (rebuildArchiveType == ArchiveType.NETWORK) {
						// Writes the lister's file count as one 4-byte big-endian int via
						// DataOutputStream, not the number of files actually copied. The count is
						// cast from long, and createFile fails if the counter file already exists.
						Path counterFilePath = Paths.get(rebuildPath.toString(), ArchiveConstants.NET_ARCHIVE_COUNTER_FILE);
						try {
							Files.createFile(counterFilePath);
							DataOutputStream dos = new DataOutputStream(new FileOutputStream(counterFilePath.toFile()));
							dos.writeInt((int) fileLister.getFileCnt());
							dos.close();
						} catch (IOException e) {
							publish(e.getLocalizedMessage());
							publish(LanguageBundle.getInstance().getText("error.archive.rebuild.counter"));
							publish(LanguageBundle.getInstance().getText("info.archive.rebuild.cancelled"));
							return null;
						}
					}

					// Reached only when every stage has completed without cancellation.
					publish(LanguageBundle.getInstance().getText("info.archive.rebuild.done"));
					return null;
				}

				@Override
				protected void process(List<String> chunks) {
					for (String s : chunks) {
						txtProgress.append(s + "\n");
					}
				}

				@Override
				protected void done() {
					try {
						get();
					} catch (ExecutionException e) {
						JOptionPane
								.showMessageDialog(owner,
										(e.getCause() == null ? e.getLocalizedMessage() : e.getCause()
												.getLocalizedMessage()), LanguageBundle.getInstance().getText(
												"dlg.error.title"), JOptionPane.ERROR_MESSAGE);
						e.printStackTrace();
					} catch (InterruptedException e) {
						// Ignore.
					}
					txtProgress.append("\n");
					wipPanel.setVisible(false);
					rebuildAction.setEnabled(true);
					processing = false;
					cancelled = false;
				}
			};
			// The work-in-progress panel is shown once the worker is launched and hidden again in
			// done().
			saveWorker.execute();
			wipPanel.setVisible(true);
		}
	}

	private class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 2952263618600713288L;

		public CancelAction() {
			super(LanguageBundle.getInstance().getText("btn.cancel"));
		}

		/**
		 * When idle, Cancel closes the dialog. During a run it only sets the flag; the worker
		 * stops at its next check and the dialog stays open.
		 */
		public void actionPerformed(ActionEvent e) {
			if (!processing) {
				dispose();
			} else {
				cancelled = true;
			}
		}
	}

	private class SelectDirAction extends AbstractAction {
		private static final long serialVersionUID = 5629819730934203125L;

		public SelectDirAction() {
			super(null, ResourcesUtility.getOpenIcon(ImageSize.X16));
		}

		/**
		 * Closing the chooser without approving leaves both the field and openDir unchanged.
		 */
		public void actionPerformed(ActionEvent e) {
			JFileChooser fc = new JFileChooser();
			fc.setDialogTitle(LanguageBundle.getInstance().getText("dlg.save.in.title"));
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fc.setAcceptAllFileFilterUsed(false);
			fc.setFileFilter(new DirectoryFilter());
			fc.setCurrentDirectory(openDir);
			int selection = fc.showDialog(owner, LanguageBundle.getInstance().getText("btn.select"));
			if (selection != JFileChooser.APPROVE_OPTION) {
				return;
			}
			openDir = fc.getSelectedFile();
			txtDirName.setText(fc.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * Builds the form, buttons and image column. The archive-type combo offers the four
	 * rebuildable types and preselects the current archive's type.
	 */
	private void initComponents() {
		// Build the data entry panel.
		JLabel lblDirName = new JLabel(LanguageBundle.getInstance().getText("form.field.rebuild.to"));
		txtDirName = new JTextField();
		if (openDir != null) {
			txtDirName.setText(openDir.getAbsolutePath());
		}
		btnSelectDir = new JButton(new SelectDirAction());

		JLabel lblArchiveType = new JLabel(LanguageBundle.getInstance().getText("form.field.rebuild.as"));
		cboArchiveType = new JComboBox();
		ArchiveType[] supportedArchives =
				new ArchiveType[] { ArchiveType.DISC, ArchiveType.USB, ArchiveType.NETWORK, ArchiveType.FOLDER };
		cboArchiveType.setModel(new DefaultComboBoxModel(supportedArchives));
		cboArchiveType.setSelectedItem(model.getArchiveType());

		JLabel lblProgress = new JLabel(LanguageBundle.getInstance().getText("form.field.progress"));
		txtProgress = new LineLimitedTextArea();
		txtProgress.setRows(7);
		txtProgress.setColumns(30);
		txtProgress.setEditable(false);
		txtProgress.setFocusable(false);
		JScrollPane spProgress = new JScrollPane(txtProgress);
		spProgress.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		spProgress.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Three columns: a right-aligned label, a growing field and a fixed button column; the
		// last row grows to give the progress area the extra height.
		JPanel pnlDataEntry =
				new JPanel(new MigLayout("", "[right, grow 0][fill, grow 100][grow 0]", "[][][][grow 100]"));
		pnlDataEntry.add(lblDirName);
		pnlDataEntry.add(txtDirName);
		pnlDataEntry.add(btnSelectDir, "wrap");
		pnlDataEntry.add(lblArchiveType);
		pnlDataEntry.add(cboArchiveType, "span 2, wrap");
		pnlDataEntry.add(new JSeparator(), "gaptop 5, span 3, growx, wrap");
		pnlDataEntry.add(lblProgress, "aligny top");
		pnlDataEntry.add(spProgress, "span 2, growy");

		// Build the button panel.
		rebuildAction = new RebuildAction();
		cancelAction = new CancelAction();
		btnRebuild = new JButton(rebuildAction);
		btnCancel = new JButton(cancelAction);
		JPanel pnlButtons = new JPanel(new MigLayout("", "push[][]", ""));
		pnlButtons.add(btnRebuild, "tag ok");
		pnlButtons.add(btnCancel, "tag cancel");

		// Build the image panel.
		JLabel imageLabel = new JLabel(ResourcesUtility.getRebuildIcon(ImageSize.X48));
		imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		wipPanel = new WorkInProgressPanel();
		wipPanel.setSize(48, 48);
		JPanel pnlImage = new JPanel(new MigLayout("", "[center]", ""));
		pnlImage.add(imageLabel, "wrap");
		pnlImage.add(wipPanel);

		/*
		 * Add panels to the content pane.
		 */
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlImage, BorderLayout.WEST);
		getContentPane().add(pnlDataEntry, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);

		/*
		 * Misc properties.
		 */
		pack();
		setIconImage(ResourcesUtility.getRebuildIcon(ImageSize.X16).getImage());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Closing the window during a run also requests cancellation, since the worker would
		// otherwise keep going after the dialog is disposed.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				cancelled = true;
			}
		});
		setLocationRelativeTo(owner);
		// Enter in the dialog triggers Rebuild.
		getRootPane().setDefaultButton(btnRebuild);
		btnSelectDir.requestFocusInWindow();
	}

	/**
	 * Checks, in order, that the field is not blank, names a directory, that the directory is
	 * empty, and that its usable space is at least the model's disk space figure. Each failing
	 * check reports through FormEntryValidatorUtility with its own message key.
	 */
	private void validateDataEntry() throws ValidationException {
		FormEntryValidatorUtility.validateAsNotBlank(txtDirName, "error.archive.specify.directory");
		File file = new File(txtDirName.getText().trim());
		if (!file.isDirectory()) {
			FormEntryValidatorUtility.declareInvalid(txtDirName, "error.archive.specify.directory");
		}
		if (file.list().length > 0) {
			FormEntryValidatorUtility.declareInvalid(txtDirName, "error.archive.directory.inuse");
		}
		// The required space is the model's disk space figure, which already holds the current
		// database file's size.
		long diskSpace = model.getDiskSpace();
		if (file.getUsableSpace() < diskSpace) {
			FormEntryValidatorUtility.declareInvalid(txtDirName, "error.archive.disk.space");
		}
	}

	/**
	 * Creates an instance of the dialog.
	 * 
	 * @param owner the dialog's parent frame.
	 * @param archiveDb the original archive db for recording properties.
	 * @param fileLister a list of source TRC files to copy and add recordings for in a new archive db.
	 * @param model the archive model at rebuild time.
	 */
	public ArchiveRebuildDialog(JFrame owner, RecordingDB archiveDb, TrcFileLister fileLister,
									ArchiveDoctorContextModel model) {
		// The dialog is modal to the owner; the fields are assigned first because initComponents
		// reads model and openDir.
		super(owner, LanguageBundle.getInstance().getText("dlg.archive.rebuild.title"), true);
		this.owner = owner;
		this.archiveDb = archiveDb;
		this.fileLister = fileLister;
		this.model = model;
		openDir = null;
		processing = false;
		cancelled = false;
		initComponents();
	}
}
