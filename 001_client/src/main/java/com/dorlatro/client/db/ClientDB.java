/*
 * Single H2DB instance named ClientDB, created on first use; its protected constructor still
 * allows subclasses.
 */
package com.dorlatro.client.db;

import com.dorlatro.db.H2DB;

public class ClientDB extends H2DB {

	private static ClientDB instance = null;
	
	public static ClientDB getInstance() {
		if(instance == null)
			instance = new ClientDB();
		
		return instance;
	}
	
	
	protected ClientDB() {
		super("ClientDB");
  }
	
}
