package com.dorlatro.client.archive.folder;

import java.util.Properties;

/**
 * A public folder archive, defined by one file in etc/public-folders/: description, baseDir (the
 * archive folder), dbType LOCAL (ArchiveDB.mv.db in baseDir) or REMOTE (H2 server: dbHost, dbPort,
 * dbName, dbUserName, dbPassword encrypted).
 */
public class PublicFolder
{
	/**
	 * Where the archive database is
	 */
	public enum DbType {
		LOCAL, REMOTE
	}

	private DbType dbType;
	private String description;
	private String dbHost;
	private String dbPort;
	private String dbName;
	private String dbUserName;
	private String dbPassword;

	PublicFolder(final Properties props) {
		this.dbType = DbType.valueOf(props.getProperty("dbType", "LOCAL").trim().toUpperCase());
		this.description = props.getProperty("description", props.getProperty("baseDir"));
		this.dbHost = props.getProperty("dbHost", "localhost");
		this.dbPort = props.getProperty("dbPort", "9092");
		this.dbName = props.getProperty("dbName");
		this.dbUserName = props.getProperty("dbUserName");
		this.dbPassword = props.getProperty("dbPassword");
	}

	public DbType getDbType() {
		return this.dbType;
	}

	public String getDescription() {
		return this.description;
	}

	public String getDbHost() {
		return this.dbHost;
	}

	public String getDbPort() {
		return this.dbPort;
	}

	public String getDbName() {
		return this.dbName;
	}

	public String getDbUserName() {
		return this.dbUserName;
	}

	/**
	 * @return the password as stored, encrypted with PasswordUtility
	 */
	public String getDbPassword() {
		return this.dbPassword;
	}
}
