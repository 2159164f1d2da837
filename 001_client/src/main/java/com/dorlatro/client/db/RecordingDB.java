/*
 * Contract for a recording cache store: open, isOpen and close manage its lifecycle, and the other
 * methods count, total sizes, look up, insert, refresh, delete, annotate and flag RecordingDTO
 * values. Most queries and bulk changes come in two forms, one choosing recordings by a pair of
 * from and to criteria and one acting on an explicit list. Every method except isOpen and close
 * declares DBException.
 */
package com.dorlatro.client.db;

import com.dorlatro.client.db.search.RecordingCriteria;
import com.dorlatro.client.db.search.RecordingFlagsSet;
import com.dorlatro.db.DBException;

import java.util.List;

/**
 * The {@code RecordingDB} interface specifies the mandatory DB Cache operations.
 */
public interface RecordingDB {
	public void open()
	  throws DBException;
	
	public boolean isOpen();
	
	public void close();
	
	public long getCount(RecordingCriteria aFromCriteria, 
	    RecordingCriteria aToCriteria)
	  throws DBException;

	public long getFileSize(RecordingCriteria aFromCriteria, 
	    RecordingCriteria aToCriteria)
	  throws DBException;
	
	public boolean exists(RecordingDTO aRecording)
	  throws DBException;
	
	public void insert(RecordingDTO aRecording)
	  throws DBException;
	
	public void insert(List<RecordingDTO> aRecordingList)
	  throws DBException;
	
	public List<RecordingDTO> find(RecordingCriteria aFromCriteria, 
	    RecordingCriteria aToCriteria)
	  throws DBException;
	
	/**
	 * Paged form of find: the offset is a long, the same type getCount returns, while the limit is
	 * an int.
	 */
	public List<RecordingDTO> find(long aOffset, int aLimit, 
	    RecordingCriteria aFromCriteria, RecordingCriteria aToCriteria)
	  throws DBException;
	
	public RecordingDTO findYoungest()
	  throws DBException;
	
	public RecordingDTO findOldest()
	  throws DBException;
	
	public RecordingDTO refresh(RecordingDTO aRecording)
	  throws DBException;
	
	
	public List<RecordingDTO> refresh(List<RecordingDTO> aRecordingList)
	  throws DBException;
	
	public void delete(RecordingCriteria aFromCriteria, 
	    RecordingCriteria aToCriteria) 
	  throws DBException;
	
	public void delete(List<RecordingDTO> aRecordingList)
	  throws DBException;
	
	public void delete(RecordingDTO aRecording)
	  throws DBException;
	
	public void annotate(RecordingCriteria aFromCriteria,
	    RecordingCriteria aToCriteria, String aNote)
	  throws DBException;
	
	public void annotate(List<RecordingDTO> aRecordingList, String aNote)
	  throws DBException;
	
	/**
	 * The flags to apply come as one RecordingFlagsSet, for either a criteria range or a list.
	 */
	public void flag(RecordingCriteria aFromCriteria,
	    RecordingCriteria aToCriteria, RecordingFlagsSet aFlagsSet)
	  throws DBException;
	
	public void flag(List<RecordingDTO> aRecordingList, RecordingFlagsSet aFlagsSet)
	  throws DBException;
}
