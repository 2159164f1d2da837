/*
 * Single H2DB instance named ConnectorDB, created on the first getInstance call, whose open
 * overload taking a name, user and password always throws UnsupportedOperationException.
 */
package com.dorlatro.client.db;

import com.dorlatro.db.H2DB;

public class ConnectorDB extends H2DB {

	private static ConnectorDB instance = null;
	
	public static ConnectorDB getInstance() {
		if(instance == null)
			instance = new ConnectorDB();
		
		return instance;
	}
	
	
	private ConnectorDB() {
		super("ConnectorDB");
  }

	@Override
  public void open(String name, String user, String password) {
		throw new UnsupportedOperationException("Local DB not supported");
  }		
}
