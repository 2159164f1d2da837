package com.dorlatro.client.context.archive.doctor;

import com.dorlatro.client.app.framework.ApplicationFrame;
import com.dorlatro.client.app.framework.ContextController;
import com.dorlatro.client.archive.ArchiveConstants;
import com.dorlatro.client.archive.ArchiveH2DB;
import com.dorlatro.client.archive.ArchiveSqliteDB;
import com.dorlatro.client.archive.ArchiveSqliteV2DB;
import com.dorlatro.client.archive.ArchiveType;
import com.dorlatro.client.archive.process.ArchiveProcessUtility;
import com.dorlatro.client.db.RecordingDB;
import com.dorlatro.client.db.search.RecordingCriteriaUtility;
import com.dorlatro.client.gui.ArchiveDbFileFilter;
import com.dorlatro.client.gui.WorkInProgressDialog;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.config.ApplicationProperties;
import com.dorlatro.db.DBException;
import com.dorlatro.file.TrcFileLister;
import com.dorlatro.i18n.LanguageBundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Controller for the Archive Doctor Panel.
 * 
 */
public class ArchiveDoctorContextController implements ContextController {
    // Private instance variables
    private ArchiveDoctorContextView view;
    private ArchiveDoctorContextModel model;
    private ApplicationProperties appProperties;
    private File openDir;
    private RecordingDB archiveDb;
    private TrcFileLister fileLister;

    /**
     * Initialize the new controller.
     * 
     * @param view
     *            the view to be controlled
     * @param model
     *            the Archive Doctor context model
     * @param appProperties
     *            the application properties
     */
    public ArchiveDoctorContextController(ArchiveDoctorContextView view,
            ArchiveDoctorContextModel model,
            ApplicationProperties appProperties) {
        this.view = view;
        this.model = model;
        this.appProperties = appProperties;
        this.openDir = null;
        this.archiveDb = null;
        this.fileLister = null;
    }

    @Override
    public boolean preInitContext() {
        return true;
    }

    @Override
    public boolean initContext() {
        return true;
    }

    @Override
    public void postInitContext(String[] cmdLineArgs) {
    }

    @Override
    public boolean aboutContext() {
        // Create an About dialog for Archive Doctor
        Object[] options = {LanguageBundle.getInstance().getText("btn.ok")};
        ImageIcon icon = ResourcesUtility.getArchiveDoctorIcon(ImageSize.X48);
        String msg = LanguageBundle.getInstance().getText(
                "archdoc.app.frame.title")
                + " "
                + appProperties.getProperty("version")
                + "\n"
                + LanguageBundle.getInstance().getText("copyright");
        JOptionPane.showOptionDialog(ApplicationFrame.getInstance(), msg,
                LanguageBundle.getInstance().getText("dlg.about.title"),
                JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                icon, options, options[0]);
        return true;
    }

    @Override
    public void finiContext() {
        // archiveDb may already have been closed by open() once the counts were read, so a second
        // close() can happen here.
        if (archiveDb != null) {
            archiveDb.close();
        }
    }

    /**
     * Open the archive database file user has selected. Displays a dialog for
     * the user to choose the archive database file.
     */
    public void open() {
        final JFileChooser fc = new JFileChooser();
        fc.setDialogTitle(LanguageBundle.getInstance().getText(
                "dlg.archive.db.file.title"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(new ArchiveDbFileFilter());
        fc.setCurrentDirectory(openDir);
        int selection = fc.showDialog(view,
                LanguageBundle.getInstance().getText("btn.select"));
        if (selection != JFileChooser.APPROVE_OPTION) {
            return;
        }

        // Set the ArchiveDoctorContextController instance variables
        openDir = fc.getCurrentDirectory();
        final File dbFile = fc.getSelectedFile();

        // Close the previously opened database if there was one
        if (archiveDb != null) {
            archiveDb.close();
            archiveDb = null;
        }

        // Initialize the view related data
        model.setDbFile(null);
        model.setArchiveType(ArchiveType.DISC);
        model.setRecordCnt(0L);
        model.setFileCnt(0L);
        model.setDiskSpace(0L);

        // Show the Work in Progress dialog and run in a worker thread to set
        // the values in the view
        final WorkInProgressDialog wipDialog = new WorkInProgressDialog();
        wipDialog.setLocationRelativeTo(view);
        SwingWorker<Object, String> contextWorker = new SwingWorker<Object, String>() {
            // Do the work in a worker thread
            @Override
            protected Object doInBackground() throws Exception {
                // Determine the archive type from the archive database file
                ArchiveType archiveType = ArchiveType.DISC;
                // The archive type is guessed from the file's surroundings, in this order: a
                // parent folder named trvr-archive means USB, a sibling "counter" file means
                // NETWORK, a name ending in h2.db or mv.db means FOLDER, and anything else stays DISC.
                // Reordering the tests changes which type wins when more than one applies.
                Path dbFileParentPath = dbFile.toPath().getParent();
                if (dbFileParentPath.endsWith(ArchiveConstants.USB_ARCHIVE_DIR)) {
                    archiveType = ArchiveType.USB;
                }
                else {
                    Path counterFilePath = Paths.get(dbFileParentPath.toString(), ArchiveConstants.NET_ARCHIVE_COUNTER_FILE);
                    if (Files.exists(counterFilePath, LinkOption.NOFOLLOW_LINKS)) {
                        archiveType = ArchiveType.NETWORK;
                    }
                    else if (dbFile.getAbsolutePath().endsWith("h2.db") || dbFile.getAbsolutePath().endsWith("mv.db")) {
                        archiveType = ArchiveType.FOLDER;
                    }
                }

                // Open the database file
                long recordingCnt;
                long diskSpace;
                try {
                    // Instantiate the RecordingDB interface to the database
                    if (archiveType == ArchiveType.FOLDER) {
                        // The H2 archive is opened from its directory rather than from the
                        // selected file, unlike the SQLite variants.
                        archiveDb = new ArchiveH2DB(dbFileParentPath.toFile());
                    }
                    else if (archiveType == ArchiveType.DISC) {
                        // A DISC archive may be in either SQLite layout, so the file is probed to
                        // pick the matching class; USB and NETWORK archives always use
                        // ArchiveSqliteDB.
                        if (ArchiveProcessUtility.isV3DBFile(dbFile)) {
                            archiveDb = new ArchiveSqliteDB(dbFile);
                        }
                        else {
                            archiveDb = new ArchiveSqliteV2DB(dbFile);
                        }
                    }
                    else {
                        archiveDb = new ArchiveSqliteDB(dbFile);
                    }

                    // Open the database
                    archiveDb.open();
                    recordingCnt = 0L;
                    diskSpace = 0L;
                } catch (DBException e) {
                    publish(e.getMessage());
                    publish(LanguageBundle.getInstance().getText(
                            "error.archive.db.access"));
                    // Clearing the field keeps check() and rebuild() from running against a
                    // database that failed to open.
                    archiveDb = null;
                    return null;
                }
                try {
                    // Retrieve the total number of recordings in the archive
                    // database and the total storage space being used	
                    recordingCnt = archiveDb.getCount(
                            RecordingCriteriaUtility
                            .getMatchAllRecordingCriteria(),
                            RecordingCriteriaUtility
                            .getMatchAllRecordingCriteria());
                    // Disk space stays zero for ArchiveSqliteV2DB archives because getFileSize is
                    // not asked of them.
                    if (!(archiveDb instanceof ArchiveSqliteV2DB)) {
                        diskSpace = archiveDb.getFileSize(
                                RecordingCriteriaUtility
                                .getMatchAllRecordingCriteria(),
                                RecordingCriteriaUtility
                                .getMatchAllRecordingCriteria());
                        // The database file's own size is added to the recordings' size, so a 10
                        // MB total from getFileSize plus a 2 MB database file shows as 12 MB.
                        diskSpace += dbFile.length();
                    }
                } catch (DBException e) {
                    publish(LanguageBundle.getInstance().getText(
                            "error.archive.db.access"));
                    // As when the open fails, the field is cleared, so check() and rebuild() do
                    // not run against an archive that has no file list of its own.
                    archiveDb.close();
                    archiveDb = null;
                    return null;
                } finally {
                    // The database is closed once the counts are read, yet archiveDb keeps the
                    // instance; check(), rebuild() and finiContext() receive it or close it in
                    // that state.
                    if (archiveDb != null) {
                        archiveDb.close();
                    }
                }

                // Build a list of the .trc files in the same directory as the
                // archive database file.
                fileLister = new TrcFileLister();
                long fileCnt = 0L;
                try {
                    fileLister.list(dbFileParentPath);
                    fileCnt = fileLister.getFileCnt();
                } catch (IOException e) {
                    publish(e.getLocalizedMessage());
                    return null;
                }

                // Update the archive stats properties using model.
                model.setDbFile(dbFile);
                model.setArchiveType(archiveType);
                model.setRecordCnt(recordingCnt);
                model.setFileCnt(fileCnt);
                model.setDiskSpace(diskSpace);

                return null;
            }

            @Override
            protected void process(List<String> chunks) {
                // Display an error to the user
                JOptionPane.showMessageDialog(view, chunks.get(0),
                        LanguageBundle.getInstance().getText("dlg.error.title"),
                        JOptionPane.ERROR_MESSAGE);
            }

            // Invoked within the EDT
            @Override
            protected void done() {
                try {
                    get();
                } catch (ExecutionException e) {
                    // The root cause's message is preferred, since the ExecutionException
                    // wrapper's own text names the wrapped exception.
                    JOptionPane.showMessageDialog(view, 
                            e.getCause() == null ? e.getLocalizedMessage() : e.getCause().getLocalizedMessage(), 
                            LanguageBundle.getInstance().getText("dlg.error.title"),
                            JOptionPane.ERROR_MESSAGE);
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    // ignore this cause, means interrupted in the doInBackground method
                }

                // Dispose of the "Work in Progress" modal dialog
                wipDialog.dispose();
            }
        };

        // Start the worker thread and display the "Work in Progress" modal
        // dialog
        contextWorker.execute();
        // The dialog is modal, so this call blocks until done() disposes it. The worker has to be
        // started before this line, or the dialog would never close.
        wipDialog.setVisible(true);
    }

    /**
     * Check the content of the open archive database file. This long-running
     * operation is confirmed with the user and, if the user elects to proceed,
     * the check is run in a dialog.
     */
    public void check() {
        if (archiveDb == null) {
            return;
        }

        // Warn the user
        int option = JOptionPane.showConfirmDialog((JFrame) SwingUtilities
                .getAncestorOfClass(JFrame.class, view),
                LanguageBundle.getInstance().getText(
                "confirm.archive.long.operation"), // message
                LanguageBundle.getInstance().getText("dlg.confirm.title"), // title
                JOptionPane.YES_NO_OPTION, // optionType
                JOptionPane.QUESTION_MESSAGE); // messageType
        if (option != JOptionPane.YES_OPTION) {
            return; // don't continue with this long running operation
        }

        // If the file list is empty display an error and return.
        File listFile = fileLister.getListFile();
        if (listFile == null) {
            JOptionPane.showMessageDialog(view, LanguageBundle.getInstance()
                    .getText("error.archive.file.list"), // message
                    LanguageBundle.getInstance().getText("dlg.error.title"), // title
                    JOptionPane.ERROR_MESSAGE); // messageType
            return;
        }
        // The dialog receives the controller's database and file list rather than copies, and it
        // works on them directly.
        ArchiveCheckDialog dlg = new ArchiveCheckDialog(
                (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, view),
                archiveDb, fileLister);
        dlg.setVisible(true);
    }
    
    /**
     * Rebuild the open archive database file. This long-running
     * operation is confirmed with the user and, if the user elects to proceed,
     * the rebuild is run in a dialog.
     */
    public void rebuild() {
        if (archiveDb == null) {
            return;
        }
        // Warn the user
        int option = JOptionPane.showConfirmDialog((JFrame) SwingUtilities
                .getAncestorOfClass(JFrame.class, view),
                LanguageBundle.getInstance().getText(
                "confirm.archive.long.operation"), // message
                LanguageBundle.getInstance().getText("dlg.confirm.title"), // title
                JOptionPane.YES_NO_OPTION, // optionType
                JOptionPane.QUESTION_MESSAGE); // messageType
        if (option != JOptionPane.YES_OPTION) {
            return; // don't continue with this long running operation
        }

        // If the file list is empty display an error and return.
        File listFile = fileLister.getListFile();
        if (listFile == null) {
            JOptionPane.showMessageDialog(view, LanguageBundle.getInstance()
                    .getText("error.archive.file.list"), // message
                    LanguageBundle.getInstance().getText("dlg.error.title"), // title
                    JOptionPane.ERROR_MESSAGE); // messageType
            return;
        }
        // Unlike the check dialog, the rebuild dialog also receives the model, so it can update
        // the counts shown in the view.
        ArchiveRebuildDialog dlg = new ArchiveRebuildDialog(
                (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, view),
                archiveDb, fileLister, model);
        dlg.setVisible(true);
    }
}
