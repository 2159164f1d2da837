/*
 * Holds the archive statistics shown by the Archive Doctor panel (database file, archive type,
 * recording count, trc file count and disk space in bytes) and reports each change as a property
 * change event. The controller resets all five values before a scan and sets them again from its
 * background worker once the counts are read. The view registers itself as a listener and updates
 * its fields from those events. Listeners run on whichever thread calls the setter.
 */
package com.dorlatro.client.context.archive.doctor;

import com.dorlatro.client.archive.ArchiveType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

/**
 * ArchiveDoctorContext data model.
 * 
 */
public class ArchiveDoctorContextModel {
    // Private model fields
    private File			dbFile			= null;
    /**
     * Starts as DISC, the same value open() resets to, so the view's combo shows DISC before any
     * file is opened.
     */
    private ArchiveType		archiveType		= ArchiveType.DISC;
    private long            recordCnt		= 0L;
    private long            fileCnt			= 0L;
    /**
     * In bytes: the recorded file sizes plus the database file's length. The controller leaves it
     * at 0 for ArchiveSqliteV2DB archives, and the view divides it by 1048576 for display.
     */
    private long            diskSpace		= 0L;

    // Property listener support
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    /*
     * Property change listener support methods.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName,
            PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName,
            PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    /*
     * Model Getter and Setter methods.
     */

    public File getDbFile() {
        return dbFile;
    }

    public void setDbFile(File dbFile) {
        File oldDbFile = this.dbFile;
        this.dbFile = dbFile;
        // The view enables Check and Rebuild only when this event carries a non-null file.
        pcs.firePropertyChange("dbFile", oldDbFile, this.dbFile);
    }

    public ArchiveType getArchiveType() {
        return archiveType;
    }

    public void setArchiveType(ArchiveType archiveType) {
        ArchiveType oldArchiveType = this.archiveType;
        this.archiveType = archiveType;
        pcs.firePropertyChange("archiveType", oldArchiveType, this.archiveType);
    }

    public long getRecordCnt() {
        return recordCnt;
    }

    public void setRecordCnt(long recordCnt) {
        long oldRecordCnt = this.recordCnt;
        this.recordCnt = recordCnt;
        // The long is boxed to a Long, which the view casts back. An event fires only when the old
        // and new values differ, so setting 0 over 0 sends nothing.
        pcs.firePropertyChange("recordCnt", oldRecordCnt, this.recordCnt);
    }

    public long getFileCnt() {
        return fileCnt;
    }

    public void setFileCnt(long fileCnt) {
        long oldFileCnt = this.fileCnt;
        this.fileCnt = fileCnt;
        pcs.firePropertyChange("fileCnt", oldFileCnt, this.fileCnt);
    }

    public long getDiskSpace() {
        return diskSpace;
    }

    public void setDiskSpace(long diskSpace) {
        long oldDiskSpace = this.diskSpace;
        this.diskSpace = diskSpace;
        pcs.firePropertyChange("diskSpace", oldDiskSpace, this.diskSpace);
    }
}
