package com.dorlatro.client.archive;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The metadata of one recording of a folder (H2) archive, persistence unit RecordingArchiveDB.
 */
@Entity
public class RecordingMetaData
{
	/** Null until the row is stored. */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/** Relative to the archive folder, '/' separated, starting with the recorder id. */
	@Column(length = 1024)
	private String fileName;

	private long fileSize;

	private int channelNo;

	private String recorderId;

	private String fromNumber;

	private String toNumber;

	private String fromExtension;

	private String toExtension;

	@Temporal(TemporalType.TIMESTAMP)
	private Date startDateTime;

	/** The start in whole seconds, as date and as time of day. */
	@Temporal(TemporalType.DATE)
	private Date startDate;

	@Temporal(TemporalType.TIME)
	private Date startTime;

	/** Milliseconds. */
	private long duration;

	/** 0 incoming, 1 outgoing, 2 internal, 3 unknown. */
	private int callDirection;

	private String dtmfDigits;

	private String agentName;

	/** DBCodec encoded. */
	@Column(length = 4096)
	private String notes;

	private boolean tagged;

	private boolean archived;

	private boolean damaged;

	private boolean timedout;

	private boolean continued;

	private boolean emergency;

	private boolean broadcast;

	/** The TRC group flag. */
	private boolean multicast;

	private boolean locked;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

	public int getChannelNo()
	{
		return channelNo;
	}

	public void setChannelNo(int channelNo)
	{
		this.channelNo = channelNo;
	}

	public String getRecorderId()
	{
		return recorderId;
	}

	public void setRecorderId(String recorderId)
	{
		this.recorderId = recorderId;
	}

	public String getFromNumber()
	{
		return fromNumber;
	}

	public void setFromNumber(String fromNumber)
	{
		this.fromNumber = fromNumber;
	}

	public String getToNumber()
	{
		return toNumber;
	}

	public void setToNumber(String toNumber)
	{
		this.toNumber = toNumber;
	}

	public String getFromExtension()
	{
		return fromExtension;
	}

	public void setFromExtension(String fromExtension)
	{
		this.fromExtension = fromExtension;
	}

	public String getToExtension()
	{
		return toExtension;
	}

	public void setToExtension(String toExtension)
	{
		this.toExtension = toExtension;
	}

	public Date getStartDateTime()
	{
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime)
	{
		this.startDateTime = startDateTime;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public int getCallDirection()
	{
		return callDirection;
	}

	public void setCallDirection(int callDirection)
	{
		this.callDirection = callDirection;
	}

	public String getDtmfDigits()
	{
		return dtmfDigits;
	}

	public void setDtmfDigits(String dtmfDigits)
	{
		this.dtmfDigits = dtmfDigits;
	}

	public String getAgentName()
	{
		return agentName;
	}

	public void setAgentName(String agentName)
	{
		this.agentName = agentName;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes;
	}

	public boolean getTagged()
	{
		return tagged;
	}

	public void setTagged(boolean tagged)
	{
		this.tagged = tagged;
	}

	public boolean getArchived()
	{
		return archived;
	}

	public void setArchived(boolean archived)
	{
		this.archived = archived;
	}

	public boolean getDamaged()
	{
		return damaged;
	}

	public void setDamaged(boolean damaged)
	{
		this.damaged = damaged;
	}

	public boolean getTimedout()
	{
		return timedout;
	}

	public void setTimedout(boolean timedout)
	{
		this.timedout = timedout;
	}

	public boolean getContinued()
	{
		return continued;
	}

	public void setContinued(boolean continued)
	{
		this.continued = continued;
	}

	public boolean getEmergency()
	{
		return emergency;
	}

	public void setEmergency(boolean emergency)
	{
		this.emergency = emergency;
	}

	public boolean getBroadcast()
	{
		return broadcast;
	}

	public void setBroadcast(boolean broadcast)
	{
		this.broadcast = broadcast;
	}

	public boolean getMulticast()
	{
		return multicast;
	}

	public void setMulticast(boolean multicast)
	{
		this.multicast = multicast;
	}

	public boolean getLocked()
	{
		return locked;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}
}
