/*
 * Holds file and directory names for archive databases; USB_ARCHIVE_DB_FILE joins the USB
 * directory and the database name with the platform separator, for example trvr-archive/archDB on
 * Unix-like systems.
 */
package com.dorlatro.client.archive;

import java.io.File;

public class ArchiveConstants {

    public static final String  USB_ARCHIVE_DIR             = "trvr-archive";
    public static final String  USB_ARCHIVE_DB_FILE        	= USB_ARCHIVE_DIR + File.separatorChar + "archDB";
    public static final String  DISC_ARCHIVE_DB_FILE        = "archDB";
    public static final String  NET_ARCHIVE_DB_FILE         = "archDB";
    public static final String  NET_ARCHIVE_COUNTER_FILE    = "counter";

    public static final String  FOLDER_ARCHIVE_DB_FILE      = "ArchiveDB.mv.db";
    public static final String  FOLDER_ARCHIVE_DB_H2_FILE   = "ArchiveDB.h2.db";
    
}
