package com.dorlatro.client.archive.mega;

import java.util.Properties;

/**
 * A MEGA archive, an H2 server database with its recordings in a local folder, defined by one file
 * in etc/mega-archives/: description, baseDir, dbHost, dbPort, dbName, dbUserName, dbPassword
 * (encrypted).
 */
public class MegaArchive
{
	private String description;
	private String dbHost;
	private String dbPort;
	private String dbName;
	private String dbUserName;
	private String dbPassword;

	MegaArchive(final Properties props) {
		this.description = props.getProperty("description", props.getProperty("baseDir"));
		this.dbHost = props.getProperty("dbHost", "localhost");
		this.dbPort = props.getProperty("dbPort", "9092");
		this.dbName = props.getProperty("dbName");
		this.dbUserName = props.getProperty("dbUserName");
		this.dbPassword = props.getProperty("dbPassword");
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
