package com.dorlatro.db;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * An H2 database reached through the persistence unit of the same name.
 */
public class H2DB
{
	/**
	 * The persistence unit name; open's name parameter is the database file path instead.
	 */
	private String name;
	protected EntityManagerFactory emf;

	public H2DB(String name)
	{
		this.name = name;
	}

	/**
	 * Opens the local database file (path without the .mv.db ending) with the given credentials.
	 */
	public void open(String name, String user, String password)
	{
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("openjpa.ConnectionURL", "jdbc:h2:" + name + ";" + H2DBUtility.DB_URL_PARAMS);
		properties.put("openjpa.ConnectionUserName", user);
		properties.put("openjpa.ConnectionPassword", password);
		// The passed properties override the unit's own connection settings.
		emf = Persistence.createEntityManagerFactory(this.name, properties);
	}
}
