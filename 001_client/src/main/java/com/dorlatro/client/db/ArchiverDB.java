/*
 * Single H2DB instance named ArchiverDB, created on the first getInstance call, whose open
 * overload taking a name, user and password always throws UnsupportedOperationException.
 */
package com.dorlatro.client.db;

import com.dorlatro.db.H2DB;

public class ArchiverDB extends H2DB {

	private static ArchiverDB instance = null;
	
	public static ArchiverDB getInstance() {
		if(instance == null)
			instance = new ArchiverDB();
		
		return instance;
	}
	
	
	private ArchiverDB() {
		super("ArchiverDB");
  }

	@Override
  public void open(String name, String user, String password) {
		throw new UnsupportedOperationException("Local DB not supported");
  }		
}
