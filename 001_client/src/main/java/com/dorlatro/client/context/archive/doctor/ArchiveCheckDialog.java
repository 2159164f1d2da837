package com.dorlatro.client.context.archive.doctor;

import com.dorlatro.client.archive.ArchiveSqliteV2DB;
import com.dorlatro.client.db.RecordingDB;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.db.search.RecordingAttribute;
import com.dorlatro.client.db.search.RecordingAttributeCriterion;
import com.dorlatro.client.db.search.RecordingCriteria;
import com.dorlatro.client.db.search.RecordingCriteriaUtility;
import com.dorlatro.client.db.search.RecordingCriterionGroup;
import com.dorlatro.client.db.search.RecordingIntegerAttributeCriterion;
import com.dorlatro.client.db.search.RecordingLongAttributeCriterion;
import com.dorlatro.client.gui.LineLimitedTextArea;
import com.dorlatro.client.gui.WorkInProgressPanel;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.db.DBException;
import com.dorlatro.file.TrcFileIntegrityVerifier;
import com.dorlatro.file.TrcFileIntegrityVerifierListener;
import com.dorlatro.file.TrcFileLister;
import com.dorlatro.file.TrcFileUtility;
import com.dorlatro.file.trc.TrcHeaderInfo;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.ConjunctionType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog which checks the integrity of the database and files of an archive.
 */
public class ArchiveCheckDialog extends JDialog
{

	private static final long serialVersionUID = 647097380153148698L;
	private JFrame owner;
	private RecordingDB archiveDb;
	private TrcFileLister fileLister;
	private JCheckBox cbDbIntegrity;
	private JCheckBox cbFileIntegrity;
	private LineLimitedTextArea txtProgress;
	private JPanel wipPanel;
	private JButton btnCheck;
	private JButton btnCancel;
	private CheckAction checkAction;
	private CancelAction cancelAction;
	private volatile boolean processing;
	private volatile boolean cancelled;

	/** Action to run the processing */
	private class CheckAction extends AbstractAction
	{

		private static final long serialVersionUID = -5664181012684997000L;

		public CheckAction()
		{
			super(LanguageBundle.getInstance().getText("btn.check"));
		}

		@Override
		public void actionPerformed(ActionEvent event)
		{
			checkAction.setEnabled(false);
			processing = true;
			cancelled = false;

			// The worker runs both checks off the event thread; publish() hands progress lines to
			// process() on the event thread, and checkReport collects only the summary lines shown
			// after a run that was not cancelled.
			SwingWorker<Object, String> checkWorker = new SwingWorker<Object, String>()
			{

				private StringBuffer checkReport = new StringBuffer();

				private void checkDbIntegrity()
				{
					long recordingCnt = 0;

					// Show number of recordings in DB and check this with number of files in lister...
					try
					{
						recordingCnt = archiveDb.getCount(RecordingCriteriaUtility.getMatchAllRecordingCriteria(),
								RecordingCriteriaUtility.getMatchAllRecordingCriteria());
						String msg = null;
						if (recordingCnt == fileLister.getFileCnt())
						{
							msg = LanguageBundle.getInstance().getText("info.archive.db.check.count");
						}
						else
						{
							msg = LanguageBundle.getInstance().getText("error.archive.db.check.count");
						}
						publish(msg);
						checkReport.append(msg + "\n");
					}
					catch (DBException e)
					{
						publish(LanguageBundle.getInstance().getText("error.archive.db.access"));
						cancelled = true;
						return;
					}

					// With no recordings there is nothing to page through, and pageSize would be
					// 0, which would make the loop below never advance.
					if (recordingCnt <= 0)
					{
						return;
					}

					long missingCnt = 0;

					// Get all of the recordings from the DB, 500 rows at a time, and ensure that every one of the entries
					// in the DB has a corresponding file. Do it page by page since we could have many rows in the DB.
					long startRow = 0;
					// Pages are at most 500 rows, so a count of 120 gives one page of 120 and a
					// count of 1200 gives pages starting at 0, 500 and 1000.
					int pageSize = recordingCnt < 500 ? (int) recordingCnt : 500;

					while (startRow < recordingCnt)
					{
						// Bail if cancelled.
						if (cancelled)
						{
							return;
						}

						// The last page is clipped for the progress message only; with 1200 rows
						// the third page reports rows 1000 to 1200.
						long endRow = startRow + pageSize < recordingCnt ? startRow + pageSize : recordingCnt;

						publish(LanguageBundle.getInstance().getText("info.archive.db.check.file.cnt",
								new String[]
								{ "" + startRow, "" + endRow }));

						// Get details of current page of recordings
						List<RecordingDTO> dtoList = null;
						try
						{
							dtoList = archiveDb.find(startRow, pageSize,
									RecordingCriteriaUtility.getMatchAllRecordingCriteria(),
									RecordingCriteriaUtility.getMatchAllRecordingCriteria());
						}
						catch (DBException e)
						{
							publish(LanguageBundle.getInstance().getText("error.archive.db.access"));
							cancelled = true;
							return;
						}

						// Check each entry in DB to ensure that file exists as expected.
						for(RecordingDTO dto : dtoList)
						{
							Path p = Paths.get(dto.fileName);
							// NOFOLLOW_LINKS counts a symbolic link as present even when its
							// target is gone.
							if (! Files.exists(p, LinkOption.NOFOLLOW_LINKS))
							{
								missingCnt++;
								publish(LanguageBundle.getInstance().getText("error.archive.db.check.file.missing", new String[]
								{ dto.fileName }));
							}
						}

						startRow += pageSize;
					}


					// Show number of missing files
					String msg = null;
					if (missingCnt <= 0)
					{
						msg = LanguageBundle.getInstance().getText("info.archive.db.check.file");
					}
					else
					{
						msg = LanguageBundle.getInstance().getText("error.archive.db.check.file");
					}
					publish(msg);
					checkReport.append(msg + "\n");

					// The missing-file summary is still published before this bail, so a cancelled
					// run shows how many files were found missing so far.
					if (cancelled)
					{
						return;
					}
					
					
					
					// Verify that there is an entry in the archive DB for every file in the archive file system.
					
					// Get all of the listed files one-by-one.
					// For each one, check db to ensure that an entry exists.
					missingCnt = 0;
					startRow = 0;
					// If the lister reports zero files, pageSize is 0 and the modulo below would
					// throw ArithmeticException once any line is read.
					pageSize = fileLister.getFileCnt() < 500 ? (int)fileLister.getFileCnt() : 500;
					
					// Use Buffered Reader to read file a line at a time. Obtain file header info for each trc file read.
					BufferedReader br = null;
					try
					{
						br = new BufferedReader(new FileReader(fileLister.getListFile()));
					}
					catch (FileNotFoundException e)
					{
						publish(e.getLocalizedMessage());
						cancelled = true;
						return;
					}

					
					String fileName = null;
					try
					{
						while ((fileName = br.readLine()) != null)
						{
							// Bail if cancelled.
							if (cancelled)
							{
								return;
							}

							// A progress line is published at the start of each block of pageSize
							// files, e.g. at files 0, 500 and 1000.
							if ((startRow % pageSize) == 0)
							{
								long endRow = startRow + pageSize < fileLister.getFileCnt() ? startRow + pageSize : fileLister.getFileCnt();
								publish(LanguageBundle.getInstance().getText("info.archive.file.check.db.cnt",
										new String[]{"" + startRow, "" + endRow}));
							}

							startRow++;
							
							TrcHeaderInfo fileHeaderInfo = null;
							try
							{
								fileHeaderInfo = TrcFileUtility.getHeaderInfo(fileName);
							}
							catch (IOException e)
							{
								publish(e.getLocalizedMessage());
								cancelled=true;
								return;
							}
							
							// Query db for recording whose details match file
							RecordingCriteria rc = new RecordingCriteria();
							
							RecordingCriterionGroup rcg = new RecordingCriterionGroup(); 
							rc.getCriterionGroupList().add(rcg);
							
							long startDateTime = fileHeaderInfo.getStartDateTimeMs();
							
							// Round the start time down to the nearest second.
							long remainderMs = startDateTime % 1000;
							startDateTime -= remainderMs;

							
							RecordingAttributeCriterion racStartAt = new RecordingLongAttributeCriterion(RecordingAttribute.START_AT, ComparatorType.IS, startDateTime);
							rcg.getCriterionList().add(racStartAt);
							
							RecordingAttributeCriterion racDuration = new RecordingLongAttributeCriterion(ConjunctionType.AND, RecordingAttribute.DURATION, ComparatorType.IS, fileHeaderInfo.getDuration());
							rcg.getCriterionList().add(racDuration);
							
							RecordingAttributeCriterion racChannel = new RecordingIntegerAttributeCriterion(ConjunctionType.AND, RecordingAttribute.CHANNEL, ComparatorType.IS, fileHeaderInfo.getChannelNumber());
							rcg.getCriterionList().add(racChannel);

							// Now do the search
							List<RecordingDTO> dtoList = null;
							try
							{
								dtoList = archiveDb.find(rc, RecordingCriteriaUtility.getMatchAllRecordingCriteria());
							}
							catch (DBException e)
							{
								publish(LanguageBundle.getInstance().getText("error.archive.db.access"));
								cancelled=true;
								return;
							}
							
							// FAIL -> must be 1 and only 1!!!
							if (dtoList.size() != 1)
							{
								missingCnt++;
								publish(LanguageBundle.getInstance().getText("error.archive.file.check.db.missing",new String[]{fileName}));
							}
						}
					}
					catch (IOException e)
					{
						publish(e.getLocalizedMessage());
						cancelled = true;
						return;
					}
					finally
					{
						// br is always non-null here because a failed open returns before this
						// try; close errors are ignored since the result is already known.
						try
						{
							br.close();
						}
						catch (IOException e)
						{
						}
					}

					
					// Show results
					if (missingCnt <= 0)
					{
						msg = LanguageBundle.getInstance().getText("info.archive.file.check.db");
					}
					else
					{
						msg = LanguageBundle.getInstance().getText("error.archive.file.check.db");
					}
					publish(msg);
					checkReport.append(msg + "\n");					
				}

				private void checkFileIntegrity()
				{
					// Use Buffered Reader to read file a line at a time
					BufferedReader br = null;
					try
					{
						br = new BufferedReader(new FileReader(fileLister.getListFile()));
					}
					catch (FileNotFoundException e)
					{
						publish(e.getLocalizedMessage());
						cancelled = true;
						return;
					}
					
					// For each line, verify the file and report it if corrupt; at the end, report the result
					String fileName = null;
					try
					{
						long corruptCnt = 0;
						long startRow = 0;
						// Same 500-file block size as the database check; a zero file count would
						// make the modulo below divide by zero.
						int pageSize = fileLister.getFileCnt() < 500 ? (int)fileLister.getFileCnt() : 500;
						
						while ((fileName = br.readLine()) != null)
						{
							// Bail if cancelled.
							if (cancelled)
							{
								return;
							}

							if ((startRow % pageSize) == 0)
							{
								long endRow = startRow + pageSize < fileLister.getFileCnt() ? startRow + pageSize : fileLister.getFileCnt();
								publish(LanguageBundle.getInstance().getText("info.archive.file.check.cnt",
										new String[]{"" + startRow, "" + endRow}));
							}

							startRow++;
							
							// Listener ignores the verifier's callbacks; only the overall result is used.
							TrcFileIntegrityVerifier verifier = new TrcFileIntegrityVerifier(fileName, new TrcFileIntegrityVerifierListener()
							{
								
								@Override
								public void handleIntegrityProgress(String sectionNumber)
								{
								}
								
								@Override
								public void handleIntegrityError(String tagNumber, String errorMessage)
								{
								}
								
								@Override
								public void handleIntegrityError(String errorMessage)
								{
								}
								
								@Override
								public void handleIntegrityDump(String dumpMessage)
								{
								}
							});
							// Each listed file is verified in full on the worker thread, so
							// cancellation only takes effect between files.
							boolean isFileOk = verifier.runAllChecks();
							
							if (! isFileOk)
							{
								publish(LanguageBundle.getInstance().getText("error.archive.db.check.file.corrupt",	new String[]{fileName}));
								corruptCnt++;
							}
						}
						
						String msg = null;
						if (corruptCnt <= 0)
						{
							msg = LanguageBundle.getInstance().getText("info.archive.file.check");
						}
						else
						{
							msg = LanguageBundle.getInstance().getText("error.archive.file.check");
						}
						publish(msg);
						checkReport.append(msg + "\n");
					}
					catch (IOException e)
					{
						publish(e.getLocalizedMessage());
						cancelled = true;
						return;
					}
					finally
					{
						try
						{
							br.close();
						}
						catch (IOException e)
						{
						}
					}

					
				}
				
				@Override
				protected Object doInBackground() throws Exception
				{
					boolean dbIntegrityCheck = cbDbIntegrity.isSelected();
					boolean fileIntegrityCheck = cbFileIntegrity.isSelected();

					if (dbIntegrityCheck)
					{
						// Report start of db check
						publish(LanguageBundle.getInstance().getText("info.archive.db.check.start"));
						
						// Open DB
						try
						{
							// The database is opened only for the database check and closed right
							// after it, so the file check never holds it open.
							archiveDb.open();
						}
						catch (DBException e)
						{
							publish(LanguageBundle.getInstance().getText("error.archive.db.access"));
							// Returning here skips the file check too, even when it was selected.
							return null;
						}
	
						// Do the DB check
						checkDbIntegrity();
						
						// Close DB
						archiveDb.close();
						
						// Report end of DB...
						if (! cancelled)
						{
							publish(LanguageBundle.getInstance().getText("info.archive.db.check.done"));
						}
						else
						{
							publish(LanguageBundle.getInstance().getText("info.archive.check.cancelled"));
						}
					}
					
					
					// A cancel during the database check stops the run before the file check
					// starts.
					if (cancelled)
					{
						return null;
					}
					
					
					if (fileIntegrityCheck)
					{
						// Report start of file check
						publish(LanguageBundle.getInstance().getText("info.archive.file.check.start"));
						checkFileIntegrity();
						
						// Report end of file check...
						if (! cancelled)
						{
							publish(LanguageBundle.getInstance().getText("info.archive.file.check.done"));
						}
						else
						{
							publish(LanguageBundle.getInstance().getText("info.archive.check.cancelled"));
						}
					}

					
					return null;
				}

				@Override
				protected void process(List<String> chunks)
				{
					for (String s : chunks)
					{
						txtProgress.append(s + "\n");
					}
				}

				@Override
				protected void done()
				{
					// get() rethrows any exception that escaped doInBackground, wrapped in
					// ExecutionException, so it can be shown to the user here.
					try
					{
						get();
					}
					catch (ExecutionException e)
					{
						JOptionPane.showMessageDialog(owner,
								e.getCause() == null ? e.getLocalizedMessage() : e.getCause().getLocalizedMessage(),
								LanguageBundle.getInstance().getText("dlg.error.title"), JOptionPane.ERROR_MESSAGE);
						e.printStackTrace();
					}
					catch (InterruptedException e)
					{
						// Do nothing as this means that operation was cancelled.
					}

					// Write a blank line into the progress area as a separator
					txtProgress.append("\n");

					// A cancelled run prints no report because the collected summaries would be
					// partial.
					if (! cancelled)
					{
						// Write report to progress window
						txtProgress.append(LanguageBundle.getInstance().getText("info.archive.check.report"));
						txtProgress.append("\n");
						txtProgress.append(checkReport.toString());
						// Blank line below the report and before the next check
						txtProgress.append("--\n\n");
					}
					wipPanel.setVisible(false);
					processing = false;
					// State is reset on the event thread only after the worker has finished, so
					// Cancel closes the dialog again and Check is re-enabled.
					cancelled = false;
					checkAction.setEnabled(true);
				}
			};

			checkWorker.execute();
			// The busy indicator is shown after execute() and hidden again in done().
			wipPanel.setVisible(true);
		}
	}

	/** Action to handle cancellation of the dialog */
	private class CancelAction extends AbstractAction
	{

		private static final long serialVersionUID = 873241707811733637L;

		public CancelAction()
		{
			super(LanguageBundle.getInstance().getText("btn.cancel"));
		}

		@Override
		public void actionPerformed(ActionEvent event)
		{
			// While a check runs, Cancel only raises the flag that the worker polls; the dialog
			// stays open until the worker stops.
			if (!processing)
			{
				dispose();
			}
			else
			{
				cancelled = true;
			}
		}
	}

	private void initComponents()
	{
		/////////////////////////////////
		// Data entry panel components.

		JLabel lblCheck = new JLabel(LanguageBundle.getInstance().getText("form.field.check"));
		cbDbIntegrity = new JCheckBox(LanguageBundle.getInstance().getText("form.value.db.integrity"));
		cbDbIntegrity.setSelected(true);
		cbFileIntegrity = new JCheckBox(LanguageBundle.getInstance().getText("form.value.file.integrity"));
		// The file integrity check is offered only when the archive database is not an
		// ArchiveSqliteV2DB.
		if (archiveDb instanceof ArchiveSqliteV2DB)
		{
			cbFileIntegrity.setSelected(false);
			cbFileIntegrity.setEnabled(false);
		}
		else
		{
			cbFileIntegrity.setSelected(true);			
		}
		JLabel lblProgress = new JLabel(LanguageBundle.getInstance().getText("form.field.progress"));
		txtProgress = new LineLimitedTextArea();
		txtProgress.setRows(15);
		txtProgress.setColumns(30);
		txtProgress.setEditable(false);
		txtProgress.setFocusable(false); // Note that by default I seem to be able to still get focus on text area so have
											// to set false.
		JScrollPane spProgress = new JScrollPane(txtProgress);
		spProgress.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		spProgress.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JPanel pnlDataEntry = new JPanel(new MigLayout("", "[right, grow 0][fill, grow 100]", "[][][][grow 100]"));

		pnlDataEntry.add(lblCheck);
		pnlDataEntry.add(cbDbIntegrity, "wrap");
		pnlDataEntry.add(new JLabel(""));
		pnlDataEntry.add(cbFileIntegrity, "wrap");
		pnlDataEntry.add(new JSeparator(), "gaptop 5, span 2, growx, wrap");
		pnlDataEntry.add(lblProgress, "aligny top");
		pnlDataEntry.add(spProgress, "growy");

		/////////////////////////////////
		// Buttons panel components.

		checkAction = new CheckAction();
		cancelAction = new CancelAction();

		btnCheck = new JButton(checkAction);
		btnCancel = new JButton(cancelAction);

		JPanel pnlButtons = new JPanel(new MigLayout("", "push[][]", ""));

		pnlButtons.add(btnCheck, "tag ok");
		pnlButtons.add(btnCancel, "tag cancel");

		JLabel imageLabel = new JLabel(ResourcesUtility.getCheckIcon(ImageSize.X48));
		imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		wipPanel = new WorkInProgressPanel();
		wipPanel.setSize(48, 48);

		JPanel pnlImage = new JPanel(new MigLayout("", "[center]", ""));
		pnlImage.add(imageLabel, "wrap");
		pnlImage.add(wipPanel);

		/////////////////////////////////
		// Do the layout

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlImage, BorderLayout.WEST);
		getContentPane().add(pnlDataEntry, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);

		pack();

		///////////////////////////////
		// Set some dialog-wide options

		setIconImage(ResourcesUtility.getCheckIcon(ImageSize.X16).getImage());

		// Closing the window while a check runs disposes the dialog; the listener below raises the
		// flag so the worker stops at its next check.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				cancelled = true;
			}
		});

		setLocationRelativeTo(owner);

		// Make Cancel button bypass the need to go to title bar and click 'x' on the window.
		getRootPane().setDefaultButton(btnCancel);
	}

	public ArchiveCheckDialog(JFrame owner, RecordingDB archiveDb, TrcFileLister fileLister)
	{
		// The dialog is modal, so the owner window is blocked while it is shown.
		super(owner, LanguageBundle.getInstance().getText("dlg.check.title"), true);

		this.owner = owner;
		this.archiveDb = archiveDb;
		this.fileLister = fileLister;
		processing = false;
		cancelled = false;

		initComponents();
	}
}
