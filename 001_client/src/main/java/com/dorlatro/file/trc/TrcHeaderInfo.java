/*
 * Holds the decoded fields of one TRC header as a mutable value that TrcFileUtility fills in
 * parseHeader and writes back in encodeHeader, in the same order as the fields are declared here.
 * Numbers and the packed flag word are kept as read. The named flag accessors read and change
 * single bits of that one word, so setFlags and the bit setters act on the same state and the
 * later call wins.
 */
package com.dorlatro.file.trc;

/**
 * The fields of a TRC recording header (the 1024-byte block at the start of a .trc or .trcx
 * file). Strings are never null; the notes are kept as stored, that is DBCodec-encoded.
 */
public class TrcHeaderInfo
{
	/**
	 * Bit masks within flags; 0x80 and the bits above 0x200 have no accessor, so setFlag leaves
	 * them unchanged and they are kept only through setFlags and getFlags.
	 */
	private static final int FLAG_DAMAGED = 0x01;
	private static final int FLAG_TIMEDOUT = 0x02;
	private static final int FLAG_CONTINUED = 0x04;
	private static final int FLAG_LOCKED = 0x08;
	private static final int FLAG_EMERGENCY = 0x10;
	private static final int FLAG_BROADCAST = 0x20;
	private static final int FLAG_GROUP = 0x40;
	private static final int FLAG_TAGGED = 0x100;
	private static final int FLAG_ARCHIVED = 0x200;

	/**
	 * -1 matches no case in TrcFileUtility.getPacketSize, so converting a file whose header keeps
	 * this default fails with an IOException; the header stores it as 16 bits.
	 */
	private short audioEncoding = -1;
	/**
	 * Start instant in epoch milliseconds; getUniqueFileName formats it in UTC, so 0 gives
	 * 19700101000000000.
	 */
	private long startDateTimeMs;
	private long duration;
	/**
	 * Kept as int but written to the header with a 16-bit cast, so only -32768 to 32767 survive a
	 * write and read; 40000 would read back as -25536.
	 */
	private int channelNumber;
	/**
	 * Defaults to 3; like channelNumber it is written as 16 bits.
	 */
	private int callDirection = 3;
	private int flags;
	private long labels;
	private String recorderId = "";
	private String mapFromCli = "";
	private String mapToCli = "";
	private String rawFromCli = "";
	private String rawToCli = "";
	private String fromExtension = "";
	private String toExtension = "";
	private String dtmfDigits = "";
	private String agentName = "";
	private String startDate = "";
	private String startTime = "";
	private String startDateUTC = "";
	private String startTimeUTC = "";
	private String notes = "";
	private String callId = "";

	public TrcHeaderInfo()
	{
	}

	/**
	 * Copies every field one by one; the strings are shared, which is harmless because String is
	 * immutable, so later setter calls on either object leave the other unchanged. A field added
	 * to the class must also be copied here, or copies get its default.
	 */
	public TrcHeaderInfo(TrcHeaderInfo other)
	{
		audioEncoding = other.audioEncoding;
		startDateTimeMs = other.startDateTimeMs;
		duration = other.duration;
		channelNumber = other.channelNumber;
		callDirection = other.callDirection;
		flags = other.flags;
		labels = other.labels;
		recorderId = other.recorderId;
		mapFromCli = other.mapFromCli;
		mapToCli = other.mapToCli;
		rawFromCli = other.rawFromCli;
		rawToCli = other.rawToCli;
		fromExtension = other.fromExtension;
		toExtension = other.toExtension;
		dtmfDigits = other.dtmfDigits;
		agentName = other.agentName;
		startDate = other.startDate;
		startTime = other.startTime;
		startDateUTC = other.startDateUTC;
		startTimeUTC = other.startTimeUTC;
		notes = other.notes;
		callId = other.callId;
	}

	public short getAudioEncoding()
	{
		return audioEncoding;
	}

	public void setAudioEncoding(short audioEncoding)
	{
		this.audioEncoding = audioEncoding;
	}

	public long getStartDateTimeMs()
	{
		return startDateTimeMs;
	}

	public void setStartDateTimeMs(long startDateTimeMs)
	{
		this.startDateTimeMs = startDateTimeMs;
	}

	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public int getChannelNumber()
	{
		return channelNumber;
	}

	public void setChannelNumber(int channelNumber)
	{
		this.channelNumber = channelNumber;
	}

	public int getCallDirection()
	{
		return callDirection;
	}

	public void setCallDirection(int callDirection)
	{
		this.callDirection = callDirection;
	}

	public long getLabels()
	{
		return labels;
	}

	public void setLabels(long labels)
	{
		this.labels = labels;
	}

	public String getRecorderId()
	{
		return recorderId;
	}

	public void setRecorderId(String recorderId)
	{
		this.recorderId = recorderId == null ? "" : recorderId;
	}

	public String getMapFromCli()
	{
		return mapFromCli;
	}

	public void setMapFromCli(String mapFromCli)
	{
		this.mapFromCli = mapFromCli == null ? "" : mapFromCli;
	}

	public String getMapToCli()
	{
		return mapToCli;
	}

	public void setMapToCli(String mapToCli)
	{
		this.mapToCli = mapToCli == null ? "" : mapToCli;
	}

	public String getRawFromCli()
	{
		return rawFromCli;
	}

	public void setRawFromCli(String rawFromCli)
	{
		this.rawFromCli = rawFromCli == null ? "" : rawFromCli;
	}

	public String getRawToCli()
	{
		return rawToCli;
	}

	public void setRawToCli(String rawToCli)
	{
		this.rawToCli = rawToCli == null ? "" : rawToCli;
	}

	public String getFromExtension()
	{
		return fromExtension;
	}

	public void setFromExtension(String fromExtension)
	{
		this.fromExtension = fromExtension == null ? "" : fromExtension;
	}

	public String getToExtension()
	{
		return toExtension;
	}

	public void setToExtension(String toExtension)
	{
		this.toExtension = toExtension == null ? "" : toExtension;
	}

	public String getDtmfDigits()
	{
		return dtmfDigits;
	}

	public void setDtmfDigits(String dtmfDigits)
	{
		this.dtmfDigits = dtmfDigits == null ? "" : dtmfDigits;
	}

	public String getAgentName()
	{
		return agentName;
	}

	public void setAgentName(String agentName)
	{
		this.agentName = agentName == null ? "" : agentName;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public void setStartDate(String startDate)
	{
		this.startDate = startDate == null ? "" : startDate;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setStartTime(String startTime)
	{
		this.startTime = startTime == null ? "" : startTime;
	}

	public String getStartDateUTC()
	{
		return startDateUTC;
	}

	public void setStartDateUTC(String startDateUTC)
	{
		this.startDateUTC = startDateUTC == null ? "" : startDateUTC;
	}

	public String getStartTimeUTC()
	{
		return startTimeUTC;
	}

	public void setStartTimeUTC(String startTimeUTC)
	{
		this.startTimeUTC = startTimeUTC == null ? "" : startTimeUTC;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(String notes)
	{
		this.notes = notes == null ? "" : notes;
	}

	public String getCallId()
	{
		return callId;
	}

	public void setCallId(String callId)
	{
		// An empty call ID, including one given as null, makes getUniqueFileName leave off the
		// trailing _callId part of the name.
		this.callId = callId == null ? "" : callId;
	}

	/**
	 * @return all flags as stored in the header (FLAG_* bits).
	 */
	public int getFlags()
	{
		return flags;
	}

	/**
	 * Replaces the whole word, including the bits that have no named accessor; every is* method
	 * reads from this same word.
	 */
	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	/**
	 * Sets or clears only the bits of mask: with flags 0x05, setFlag(0x04, false) gives 0x01 and
	 * setFlag(0x02, true) gives 0x07.
	 */
	private void setFlag(int mask, boolean on)
	{
		flags = on ? flags | mask : flags & ~mask;
	}

	public boolean isDamaged()
	{
		return (flags & FLAG_DAMAGED) != 0;
	}

	public void setDamaged(boolean damaged)
	{
		setFlag(FLAG_DAMAGED, damaged);
	}

	public boolean isTimedout()
	{
		return (flags & FLAG_TIMEDOUT) != 0;
	}

	public void setTimedout(boolean timedout)
	{
		setFlag(FLAG_TIMEDOUT, timedout);
	}

	public boolean isContinued()
	{
		return (flags & FLAG_CONTINUED) != 0;
	}

	public void setContinued(boolean continued)
	{
		setFlag(FLAG_CONTINUED, continued);
	}

	public boolean isLocked()
	{
		return (flags & FLAG_LOCKED) != 0;
	}

	public void setLocked(boolean locked)
	{
		setFlag(FLAG_LOCKED, locked);
	}

	public boolean isEmergency()
	{
		return (flags & FLAG_EMERGENCY) != 0;
	}

	public void setEmergency(boolean emergency)
	{
		setFlag(FLAG_EMERGENCY, emergency);
	}

	public boolean isBroadcast()
	{
		return (flags & FLAG_BROADCAST) != 0;
	}

	public void setBroadcast(boolean broadcast)
	{
		setFlag(FLAG_BROADCAST, broadcast);
	}

	public boolean isGroup()
	{
		return (flags & FLAG_GROUP) != 0;
	}

	public void setGroup(boolean group)
	{
		setFlag(FLAG_GROUP, group);
	}

	public boolean isTagged()
	{
		return (flags & FLAG_TAGGED) != 0;
	}

	public void setTagged(boolean tagged)
	{
		setFlag(FLAG_TAGGED, tagged);
	}

	public boolean isArchived()
	{
		return (flags & FLAG_ARCHIVED) != 0;
	}

	public void setArchived(boolean archived)
	{
		setFlag(FLAG_ARCHIVED, archived);
	}
}
