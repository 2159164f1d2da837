package com.dorlatro.client.archive;

/**
 * The kinds of archive: USB and DISC hold one archDB, NETWORK several archDBs under one folder,
 * FOLDER an H2 ArchiveDB, MEGA an H2 database on a server.
 */
public enum ArchiveType
{
	USB,
	DISC,
	NETWORK,
	FOLDER,
	MEGA
}
