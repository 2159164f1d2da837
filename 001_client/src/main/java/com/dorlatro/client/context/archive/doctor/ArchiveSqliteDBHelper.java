/*
 * Manages one JDBC connection to an existing SQLite file and runs the DDL for its recording
 * archive. The constructor only checks the file and loads the driver, so open() must be called
 * before createSchema, createCache or dropCache; while closed, each of those throws DBException
 * through checkOpen. The boolean open flag, not the connection, is the state those checks read.
 * createSchema builds the Recording table and its indexes. createCache derives two lookup tables
 * from Recording, so it needs that table to exist, and dropCache removes them again.
 */
package com.dorlatro.client.context.archive.doctor;

import com.dorlatro.db.DBException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveSqliteDBHelper {
	private static Logger logger = LoggerFactory.getLogger(ArchiveSqliteDBHelper.class);

	/**
	 * These names are pasted straight into SQL text, but the index and cache statements spell
	 * Recording literally, so renaming a table means changing both places.
	 */
	private static final String RECORDING_TABLE_NAME = "Recording";	
	
	private static final String DATE_EXT_CACHE_TABLE = "DateExtnCache";	
	private static final String EXT_DATE_CACHE_TABLE = "ExtnDateCache";	
	
	private File dbFile;
	private Connection dbConnection;

	/**
	 * Set to true only after a connection was obtained and cleared by close; checkOpen and the
	 * early returns in open and close depend on it.
	 */
	private boolean open;
	
	/**
	 * Guards every DDL method; it reads the flag only and does not test whether the connection
	 * still works.
	 */
	private void checkOpen() 
      throws DBException {
	  if(!isOpen()) {
		  throw new DBException("No connection to DB.");
	  }
	}
	
	/**
	 * Throws IllegalArgumentException for a null or nonexistent file, so open never gets to create
	 * a new empty SQLite file. Loading org.sqlite.JDBC by name registers the driver with
	 * DriverManager before open needs it.
	 */
	public ArchiveSqliteDBHelper(File dbFile)
	  throws DBException {
	  super();
	  
	  if(dbFile == null || !dbFile.exists()) {
		  throw new IllegalArgumentException("Missing DB file");
	  }
	  
	  if(logger.isDebugEnabled()) {
		  logger.debug("Archive SQLite DB Cache for "+dbFile.getAbsolutePath()+" starting ...");
	  }
	  
	  this.dbFile = dbFile;
	  this.dbConnection = null;
	  this.open = false;
		
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			throw new DBException("Missing SQLite JDBC driver", e);
		}
	
	  if(logger.isDebugEnabled()) {
		  logger.debug("Archive SQLite DB Cache for "+dbFile.getAbsolutePath()+" ready");
	  }
  }
	
	public String toString() {
		return "DB: "+dbFile.getAbsolutePath();
	}
	
	/**
	 * A second call returns early. The flag is set only after getConnection succeeds, so a failure
	 * leaves the helper closed, with the SQLException message carried into the DBException.
	 */
	public void open() 
      throws DBException {
	  if(isOpen()) {
		  return;
	  }
	  
	  try {
		dbConnection = DriverManager.getConnection("jdbc:sqlite:"+dbFile.getAbsolutePath());
      } catch (SQLException e) {
	    throw new DBException(e.getMessage(), e);
      }
	  open = true;
	}
	
	public boolean isOpen() {
	  return open;	
	}
	
	/**
	 * A SQLException from closing is ignored and the state is reset anyway, so open can always
	 * reconnect afterwards.
	 */
	public void close() {
	  if(!isOpen()) {
		  return;
	  }
	  
	  try {
		dbConnection.close();
      } catch (SQLException sqle) {
      	;
      }
	  open = false;
	  dbConnection = null;
	}	
	
	/**
	 * Runs nine statements in turn, each in its own Statement closed by try-with-resources. The
	 * first failure throws DBException and skips the rest, which can leave the table without its
	 * later indexes. On a file that already has Recording, the first CREATE TABLE fails.
	 */
	public void createSchema()
	  throws DBException {
	  checkOpen();
	  
	  String sql;
	    
      sql = 
        "CREATE TABLE "+RECORDING_TABLE_NAME+" (pKey INTEGER PRIMARY KEY,"+
          "originalFileName TEXT,"+
          "channelNumber SMALLINT,"+
          "callDirection SMALLINT,"+
          "startDate DATE,"+          
          "startTime TIME,"+
          "startDateGMT DATE,"+
          "startTimeGMT TIME,"+
          "callLength LONG,"+
          "phoneNumber TEXT,"+
          "notes TEXT,"+
          "archived BOOLEAN,"+
          "current BOOLEAN,"+
          "tagged BOOLEAN,"+
          "attributes SMALLINT,"+
          "startDateTime LONG,"+
          "recorderID TEXT,"+
          "audioEncoding SMALLINT,"+
          "checksum INTEGER,"+
          "agentName TEXT,"+
          "labels LONG,"+
          "toExtension TEXT,"+
          "fromExtension TEXT,"+
          "rawToCli TEXT,"+
          "rawFromCli TEXT,"+
          "mapToCli TEXT,"+
          "mapFromCli TEXT,"+
          "dtmfDigits TEXT,"+
          "fileSize INTEGER,"+
          "reserved1 TEXT,"+
          "reserved2 TEXT"+
          ")";
	  if(logger.isDebugEnabled()) {
	    logger.debug(sql);
	  }
	  try (Statement s = dbConnection.createStatement()) {
	    s.executeUpdate(sql);
      } catch (SQLException e) {
        throw new DBException(e.getMessage(), e);
      }
	  
      // A second row whose startDate, startTime and channelNumber all equal an existing row's
      // values is rejected by SQLite.
      sql = 
        "CREATE UNIQUE INDEX callIndex ON Recording (startDate, startTime, channelNumber)";
	  if(logger.isDebugEnabled()) {
	    logger.debug(sql);
	  }
	  try (Statement s = dbConnection.createStatement()) {
	    s.executeUpdate(sql);
      } catch (SQLException e) {
        throw new DBException(e.getMessage(), e);
      }
	  
      sql = 
        "CREATE INDEX dateTimeIndex ON Recording (startDateTime)";
	  if(logger.isDebugEnabled()) {
	    logger.debug(sql);
	  }
	  try (Statement s = dbConnection.createStatement()) {
	    s.executeUpdate(sql);
      } catch (SQLException e) {
        throw new DBException(e.getMessage(), e);
      }
	  
      sql = 
        "CREATE INDEX dateIndex ON Recording (startDate)";
	  if(logger.isDebugEnabled()) {
	    logger.debug(sql);
	  }
	  try (Statement s = dbConnection.createStatement()) {
	    s.executeUpdate(sql);
      } catch (SQLException e) {
        throw new DBException(e.getMessage(), e);
      }

      sql = 
        "CREATE INDEX fromExtIndex ON Recording (fromExtension)";
	  if(logger.isDebugEnabled()) {
	    logger.debug(sql);
	  }
	  try (Statement s = dbConnection.createStatement()) {
	    s.executeUpdate(sql);
      } catch (SQLException e) {
        throw new DBException(e.getMessage(), e);
      }

      sql = 
        "CREATE INDEX toExtIndex ON Recording (toExtension)";
	  if(logger.isDebugEnabled()) {
	    logger.debug(sql);
	  }
	  try (Statement s = dbConnection.createStatement()) {
	    s.executeUpdate(sql);
      } catch (SQLException e) {
        throw new DBException(e.getMessage(), e);
      }

      sql = 
        "CREATE INDEX dateToExtIndex ON Recording (startDate, toExtension)";
	  if(logger.isDebugEnabled()) {
	    logger.debug(sql);
	  }
	  try (Statement s = dbConnection.createStatement()) {
	    s.executeUpdate(sql);
      } catch (SQLException e) {
        throw new DBException(e.getMessage(), e);
      }

      sql = 
        "CREATE INDEX dateFromExtIndex ON Recording (startDate, fromExtension)";
	  if(logger.isDebugEnabled()) {
	    logger.debug(sql);
	  }
	  try (Statement s = dbConnection.createStatement()) {
	    s.executeUpdate(sql);
      } catch (SQLException e) {
        throw new DBException(e.getMessage(), e);
      }

      sql = 
        "CREATE INDEX archivedIndex ON Recording (archived)";
	  if(logger.isDebugEnabled()) {
	    logger.debug(sql);
	  }
	  try (Statement s = dbConnection.createStatement()) {
	    s.executeUpdate(sql);
      } catch (SQLException e) {
        throw new DBException(e.getMessage(), e);
      }
	}

	/**
	 * Both tables hold one row per distinct pair of date and extension, whether the extension came
	 * from toExtension or fromExtension, and UNION removes repeats. For example, a call from 305
	 * to 201 gives the rows (date, 201) and (date, 305). The new columns take the first SELECT's
	 * names, which is why ORDER BY uses toExtension. A table that already exists cannot be created
	 * again, so run dropCache before rebuilding.
	 */
	public void createCache()
		  throws DBException {
		  checkOpen();
			  
	      String sql = 
	    	        "CREATE TABLE "+DATE_EXT_CACHE_TABLE+" AS "+
	    	        "SELECT DISTINCT startDate, toExtension FROM Recording "+
	    	        "UNION "+
	    	        "SELECT DISTINCT startDate, fromExtension FROM Recording "+
	    	        "ORDER BY startDate, toExtension";
		  if(logger.isDebugEnabled()) {
		    logger.debug(sql);
		  }
		  try (Statement s = dbConnection.createStatement()) {
		    s.executeUpdate(sql);
	      } catch (SQLException e) {
	        throw new DBException(e.getMessage(), e);
	      }

		      // Same rows as above, ordered by extension first and then by date.
		      sql = 
		    	        "CREATE TABLE "+EXT_DATE_CACHE_TABLE+" AS "+
		    	        "SELECT DISTINCT startDate, toExtension from Recording "+
		    	        "UNION "+
		    	        "SELECT DISTINCT startDate, fromExtension from Recording "+
		    	        "ORDER BY toExtension, startDate;";
		  if(logger.isDebugEnabled()) {
		    logger.debug(sql);
		  }
		  try (Statement s = dbConnection.createStatement()) {
		    s.executeUpdate(sql);
	      } catch (SQLException e) {
	        throw new DBException(e.getMessage(), e);
	      }
	}

	/**
	 * Drops the date-first table before the extension-first one. If the first DROP fails, the
	 * DBException leaves the second table in place.
	 */
	public void dropCache()
		  throws DBException {
		  checkOpen();

		  String sql = 
			  "DROP TABLE "+DATE_EXT_CACHE_TABLE;
		  if(logger.isDebugEnabled()) {
		    logger.debug(sql);
		  }
		  try (Statement s = dbConnection.createStatement()) {
		    s.executeUpdate(sql);
	      } catch (SQLException e) {
	        throw new DBException(e.getMessage(), e);
	      }

		  sql = 
		  "DROP TABLE "+EXT_DATE_CACHE_TABLE;
		  if(logger.isDebugEnabled()) {
		    logger.debug(sql);
		  }
		  try (Statement s = dbConnection.createStatement()) {
		    s.executeUpdate(sql);
	      } catch (SQLException e) {
	        throw new DBException(e.getMessage(), e);
	      }
	}

}
