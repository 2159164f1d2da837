/*
 * Serves recordings read-only from an SQLite archive, turning search criteria into SQL over the
 * Recording table and mapping each result row into a RecordingDTO. The constructor converts the
 * archive file with ArchiveProcessUtility.sqlite2to3 and loads the SQLite JDBC driver. open() must
 * then be called to obtain the connection that every query shares. Criteria pass through the
 * getSql overloads, which build nested group clauses and a WHERE clause. getDtoList rebases stored
 * paths and remaps channel, direction and duration, and getFileName applies the inverse path
 * mapping for lookups by file name. Every write, annotate, flag, delete and oldest/youngest
 * operation throws DBException.
 */
package com.dorlatro.client.archive;

import com.dorlatro.client.archive.process.ArchiveProcessUtility;
import com.dorlatro.client.db.RecordingDB;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.db.search.RecordingAttribute;
import com.dorlatro.client.db.search.RecordingBitSetAttributeCriterion;
import com.dorlatro.client.db.search.RecordingBooleanAttributeCriterion;
import com.dorlatro.client.db.search.RecordingCriteria;
import com.dorlatro.client.db.search.RecordingCriteriaUtility;
import com.dorlatro.client.db.search.RecordingCriterionGroup;
import com.dorlatro.client.db.search.RecordingFlagsSet;
import com.dorlatro.client.db.search.RecordingIntegerAttributeCriterion;
import com.dorlatro.client.db.search.RecordingLongAttributeCriterion;
import com.dorlatro.client.db.search.RecordingStringAttributeCriterion;
import com.dorlatro.db.DBCodec;
import com.dorlatro.db.DBException;
import com.dorlatro.search.ComparatorType;
import com.dorlatro.search.Joinable;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A read-only recording DB backed by an SQLite ver2 archive file.
 */
public class ArchiveSqliteV2DB implements RecordingDB {

	private static Logger logger = LoggerFactory.getLogger(ArchiveSqliteV2DB.class);
	
	private static final String RECORDING_TABLE_NAME = "Recording";
	
	/**
	 * Bit masks over the integer attributes column: getDtoList tests each one, and the FLAGS
	 * criterion ORs them together into the values it accepts.
	 */
	private static final short DAMAGED_ATTR = 1;	// bin 0x00000001
	private static final short TIMEDOUT_ATTR = 2;	// bin 0x00000010
	private static final short CONTINUED_ATTR = 4;	// bin 0x00000100

	/**
	 * The converted file returned by sqlite2to3, not the file given to the constructor; it is used
	 * for the connection URL, DTO ownership, equality and toString.
	 */
	private File dbFile;
	/**
	 * Parent directory of the file given to the constructor, used as the root for rebasing stored
	 * recording paths.
	 */
	private File baseDir;
	private Connection dbConnection;
	/**
	 * Set only after a connection is obtained in open() and cleared in close(); it guards every
	 * query.
	 */
	private boolean open;

	/**
	 * Only the refresh methods use this, so they throw when closed, while count, find and exists
	 * quietly return 0, an empty list or false.
	 */
	private void checkOpen() throws DBException {
		if(!isOpen())
			throw new DBException("No connection to DB.");
	}
	
	/**
	 * A DTO belongs to this DB when its db path equals the converted file's absolute path and it
	 * carries a positive key; other DTOs are matched by file name instead.
	 */
	private boolean isMine(RecordingDTO dto) {
		return dto != null && dto.db.compareTo(dbFile.getAbsolutePath()) == 0 && dto.dbId > 0;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
	 * becomes it''s; null passes through unchanged.
	 */
	private String getEscapedValue(String value) {
		String escapedValue = value;
		if(escapedValue != null)
			escapedValue = escapedValue.replaceAll("'", "''");
		return escapedValue;
	}

	/**
	 * A clause no row matches, joined to the one before it as the criterion it stands for is.
	 */
	private String getMatchNoneSql(Joinable j) {
		return (j.getConjunction() != null ? " " + j.getConjunction() : "") + " pKey='-1' ";
	}
	
	/**
	 * Renders one criterion group as a parenthesised clause, recursing into nested groups; each
	 * criterion writes its own leading AND/OR, and the clean-up at the end strips the one before
	 * the first criterion.
	 */
	private String getSql(RecordingCriterionGroup criterionGroup) {
		
		StringBuffer sb = new StringBuffer();

		// A group with a conjunction is joined to whatever precedes it in the enclosing SQL, so it
		// opens with " AND (" or " OR (".
		if(criterionGroup.getConjunction() != null) {
			switch (criterionGroup.getConjunction()) {
			case AND:
				sb.append(" AND (");
				break;
			case OR:
				sb.append(" OR (");
				break;
			}
		} else
			sb.append("(");
		
		List<Joinable> joinableList = criterionGroup.getCriterionList();
		for(Joinable j: joinableList) {
		
			// group
			if(j instanceof RecordingCriterionGroup) {

				RecordingCriterionGroup rcg = (RecordingCriterionGroup)j;
				sb.append(getSql(rcg));

				continue;
			}

			// This first pass only swaps criteria the archive can't answer for a match-none
			// clause, which keeps the conjunction chain valid; supported criteria fall through to
			// the second pass.
			if(j instanceof RecordingStringAttributeCriterion) {
				RecordingStringAttributeCriterion c = (RecordingStringAttributeCriterion)j;
				switch (c.getAttribute()) {
				// Attributes present in DB ver2 but not present in SqliteV2
				case FROM_EXTENSION:
				case TO_EXTENSION:
				case AGENT:
				case DTMF:
					sb.append(getMatchNoneSql(j));
					continue;
				default:
					// noop
				}
			} else if(j instanceof RecordingIntegerAttributeCriterion) {
				RecordingIntegerAttributeCriterion c = (RecordingIntegerAttributeCriterion)j;
				// A direction value of 2 in the criteria has no stored counterpart, because stored
				// 2 is reported as 3 (see getDtoList), so it matches nothing.
				if(c.getAttribute() == RecordingAttribute.DIRECTION && c.getValue() == 2) {
					// Values present in DB ver2 but not present in SqliteV2
					sb.append(getMatchNoneSql(j));
					continue;
				}
			} else if(j instanceof RecordingBooleanAttributeCriterion) {
				// Attributes present in DB ver2 but not present in SqliteV2
				sb.append(getMatchNoneSql(j));
				continue;
			}

			// conjunction
			if(j.getConjunction() != null) {
				switch (j.getConjunction()) {
				case AND:
					sb.append(" AND ");
					break;
				case OR:
					sb.append(" OR ");
					break;
				}
			}
			
			if(j instanceof RecordingStringAttributeCriterion) {
				RecordingStringAttributeCriterion c = (RecordingStringAttributeCriterion)j;
				switch (c.getAttribute()) {
				// attribute
				case FROM_NUMBER:
				case TO_NUMBER:
					sb.append("phoneNumber ");
					break;
				case NOTES:
					sb.append("notes ");
					break;
					// others are NA...
				}
				String value = c.getValue();
				// Notes are stored in DBCodec's encoded form, so the search value is encoded the
				// same way before quoting; getDtoList decodes on read.
				if(c.getAttribute() == RecordingAttribute.NOTES)
					value = DBCodec.encodeForSql(value);
				switch (c.getComparator()) {
				// comparator
				case IS:
					// equals
					sb.append("== '"+getEscapedValue(value)+"'");
					break;
				case IS_NOT:
					// not equals
					sb.append("!= '"+getEscapedValue(value)+"'");
					break;
				case PATTERN:
					// The value is used as given, so callers supply the % and _ wildcards, and a
					// backslash escapes a literal wildcard.
					sb.append("LIKE '"+getEscapedValue(value)+"' ESCAPE '\\'");
					break;
					// others are NA...
				}

				continue;
			}

			if(j instanceof RecordingIntegerAttributeCriterion) {
				// note the special handling of "direction"
				RecordingIntegerAttributeCriterion c = (RecordingIntegerAttributeCriterion)j;
				int value = c.getValue();
				switch (c.getAttribute()) {
				// attribute
				case DIRECTION:
					sb.append("callDirection ");
					
					// note that we assume only up to "internal" present in DTOs and DB entries
					if(value == 3)
						value = 2;	// simulated
					
					break;
					
				case CHANNEL:
					sb.append("channelNumber ");
					// Channels are zero-based in the table but one-based in DTOs, so channel 1 in
					// a criterion becomes channelNumber == 0.
					value--;
					break;
					// others are NA...
				}

				switch (c.getComparator()) {
				// comparator
				case IS:
					// equals
					sb.append("== "+value);
					break;
				case IS_NOT:
					// not equals
					sb.append("!= "+value);
					break;
				case LESS:
					sb.append("< "+value);
					break;
				case MORE:
					sb.append("> "+value);
					break;
				}

				continue;
			}

			if(j instanceof RecordingLongAttributeCriterion) {
				RecordingLongAttributeCriterion c = (RecordingLongAttributeCriterion)j;
				switch (c.getAttribute()) {
				// attribute
				case START_AT:
					// The millisecond instant is split into separate UTC date and time strings to
					// match the startDateGMT and startTimeGMT columns, e.g. 0 gives '1970.01.01'
					// and '00:00:00'.
					Date d = new Date(c.getValue());
					SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy.MM.dd");
					sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
					String dateValue = sdfDate.format(d);
					SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");   
					sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));
					String timeValue = sdfTime.format(d);
					sb.append("(");
					switch (c.getComparator()) {
					case IS:
						sb.append("startDateGMT == '"+dateValue+"' AND startTimeGMT == '"+timeValue+"'");
						break;
					case IS_NOT:
						sb.append("NOT (startDateGMT == '"+dateValue+"' AND startTimeGMT == '"+timeValue+"')");
						break;
					// The zero-padded yyyy.MM.dd and HH:mm:ss strings sort lexically in time
					// order, so string comparison works; an earlier date wins, and on the same
					// date the time decides.
					case BEFORE:
						sb.append("(");
						sb.append("startDateGMT < '"+dateValue+"'");
						sb.append(") OR (");	// if in same day, compare time
						sb.append("startDateGMT == '"+dateValue+"' AND startTimeGMT < '"+timeValue+"'");
						sb.append(")");
						break;
					case AFTER:
						sb.append("(");
						sb.append("startDateGMT > '"+dateValue+"'");
						sb.append(") OR (");	// if in same day, compare time
						sb.append("startDateGMT == '"+dateValue+"' AND startTimeGMT > '"+timeValue+"'");
						sb.append(")");
						break;
					}
					sb.append(")");
					break;
				case DURATION:
					// callLength is always in secs
					sb.append("callLength ");
					// Integer division truncates toward zero, e.g. 90500 ms becomes 90, so
					// sub-second precision is lost in the comparison.
					long value = c.getValue() / 1000;
					switch (c.getComparator()) {
					// comparator
					case IS:
						// equals
						sb.append("== "+value);
						break;
					case IS_NOT:
						// not equals
						sb.append("!= "+value);
						break;
					case LESS:
						sb.append("< "+value);
						break;
					case MORE:
						sb.append("> "+value);
						break;
						// others are NA...
					}

					break;
				}

				continue;
			}
			
			if(j instanceof RecordingBitSetAttributeCriterion) {
				RecordingBitSetAttributeCriterion c = (RecordingBitSetAttributeCriterion)j;

				// IS_NOT is the negation of the IS test below
				sb.append(c.getComparator() == ComparatorType.IS_NOT ? "NOT (" : "(");

				switch (c.getAttribute()) {
				// attribute
				case FLAGS:
					BitSet v = c.getValue();
					// Bit 0 maps to tagged and bit 1 to archived; each is compared to its exact
					// 0/1 value, so a clear bit requires the column to be 0.
					sb.append("tagged == "+(v.get(0)?"1":"0"));
					sb.append(" AND archived == "+(v.get(1)?"1":"0"));
					
					// Bits 3 and 2 map to CONTINUED and DAMAGED, e.g. both set gives 5, and the IN
					// list then accepts 5 or 7 so that TIMEDOUT doesn't affect the match.
					short value = 0;
					if(v.get(3))
						value |= CONTINUED_ATTR;
					if(v.get(2))
						value |= DAMAGED_ATTR;
					// allow any value combination to include TIMEDOUT flag
					sb.append(" AND attributes IN (");
					sb.append(value+","+(value | TIMEDOUT_ATTR));
					sb.append(")");
					break;
					// others are NA...
				}

				sb.append(")");
				
				continue;
			}

			
		}
			
		sb.append(")");
		
		// special handling for zero criteria just paranthesys
		String sql = sb.toString();
		// An empty group yields "" so it adds nothing; otherwise the first criterion's own
		// conjunction is removed, e.g. "( AND notes == 'x')" becomes "( notes == 'x')".
		if("()".compareTo(sql) == 0) {
			sql = "";
		} else if(sql.startsWith("( AND")) {
			sql = sql.replaceFirst(" AND", "");
		} else if(sql.startsWith("( OR")) {
			sql = sql.replaceFirst(" OR", "");
		} 
		
		return sql;
		
	}

	/**
	 * Concatenates the group clauses in order, relying on each group's own conjunction to join it
	 * to the one before; null or match-all criteria give "".
	 */
	private String getSql(RecordingCriteria criteria) {
		if(criteria == null || RecordingCriteriaUtility.isMatchAllCriteria(criteria))
			return "";
		
		StringBuffer sb = new StringBuffer();
		List<RecordingCriterionGroup> rcgList = criteria.getCriterionGroupList();
		for(RecordingCriterionGroup rcg: rcgList) {
			sb.append(getSql(rcg));
		}
		
		return sb.toString();
	}

	/**
	 * Combines search and filter clauses into " WHERE (search) AND (filter)", dropping whichever
	 * is empty, or returns "" when both are empty so every row matches.
	 */
	private String getSql(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) {
		
		String searchWhere = getSql(searchCriteria);
		String filterWhere = getSql(filterCriteria);
		if(""
				.compareTo(searchWhere) == 0
		   && 
		   ""
				.compareTo(filterWhere) == 0)
			return "";
		
		StringBuffer sb = new StringBuffer();
		sb.append(" WHERE ");
		if(""
				.compareTo(searchWhere) != 0) {
			sb.append("("+searchWhere+")");
			if(""
					.compareTo(filterWhere) != 0) {
				sb.append(" AND ");
			}
		}
		if(""
				.compareTo(filterWhere) != 0) {
			sb.append("("+filterWhere+")");
		}

		return sb.toString();
	}

	/**
	 * Newest first; the paged find depends on this fixed order so that LIMIT/OFFSET pages follow
	 * one another.
	 */
	private String getDefaultOrderBy() {
		return " ORDER BY startDateTime DESC";
	}
	
	/**
	 * Maps every remaining row of the result set into a DTO and returns an empty list for a null
	 * result set, which callers use to obtain an empty list.
	 */
	private List<RecordingDTO> getDtoList(ResultSet resultSet) throws DBException {

		List<RecordingDTO> dtoList = new ArrayList<>();
		if(resultSet == null)
			return dtoList;
		
		try {
			
			while (resultSet.next()) {
				
				RecordingDTO dto = new RecordingDTO();
				
				// generic
				dto.db = dbFile.getAbsolutePath();
				dto.dbId = resultSet.getLong("pKey");
				
				// location
				dto.baseDir = baseDir.getAbsolutePath();
				dto.fileName = resultSet.getString("originalFileName");
				String prefix = baseDir.getAbsolutePath();
				if(!prefix.endsWith(File.separator))
					prefix += File.separator;
				// Stored paths are absolute Unix paths under /var/calls/; they are rebased onto
				// the archive's parent directory and turned into paths with the platform's separator.
				// getFileName performs the inverse mapping, so both must change together.
				dto.fileName = dto.fileName.replace("/var/calls/", prefix);
				dto.fileName = dto.fileName.replace('/', File.separatorChar);
				// File.length gives 0 when the recording file is absent, so a missing file shows
				// as size 0 instead of an error.
				dto.fileSize = new File(dto.fileName).length();
				
				// recording details
				dto.startDateTime = resultSet.getLong("startDateTime");
				// Stored lengths are whole seconds, so durations come back as multiples of 1000
				// ms.
				dto.duration = resultSet.getLong("callLength") * 1000;
				dto.channelNo = resultSet.getInt("channelNumber") + 1;
				dto.recorderId = resultSet.getString("recorderID");
				// note that we assume only up to "internal" present in DTOs and DB entries
				dto.direction = resultSet.getInt("callDirection");
				if(2 == dto.direction)
					dto.direction = 3;	// simulated
				dto.fromNumber = "";
				dto.toNumber = "";
				String phoneNumber = resultSet.getString("phoneNumber");
				// treat a missing or "null" phone number as empty
				if(phoneNumber == null || "null".compareTo(phoneNumber) == 0)
					phoneNumber = "";
				// The table holds a single phoneNumber, placed as the from number for direction 0
				// and the to number for direction 1; for simulated (3) both stay empty.
				if(dto.direction == 0) {
					dto.fromNumber = phoneNumber;
				}
				else if(dto.direction == 1) {
					dto.toNumber = phoneNumber;
				}
				dto.fromExtension = "";
				dto.toExtension = "";
				dto.dtmfDigits = "";
				dto.agentName = "";

				// notes
				dto.notes = DBCodec.decode(resultSet.getString("notes"));

				// flags
				dto.tagged = resultSet.getBoolean("tagged");
				dto.archived = resultSet.getBoolean("archived");
				// The attributes column is read once per flag and masked, e.g. 6 gives timedout
				// and continued but not damaged.
				dto.damaged = (resultSet.getInt("attributes") & DAMAGED_ATTR) != 0;
				dto.timedout = (resultSet.getInt("attributes") & TIMEDOUT_ATTR) != 0;
				dto.continued = (resultSet.getInt("attributes") & CONTINUED_ATTR) != 0;
				dto.locked = false;
				// hard-code all remaining flags with defaults
				dto.emergency = false;
				dto.broadcast = false;
				dto.multicast = false;

				// cli
				dto.fromCli = dto.fromNumber;
				dto.toCli = dto.toNumber;

				// dates
				dto.startDateLocal = resultSet.getString("startDate");
				dto.startTimeLocal = resultSet.getString("startTime");
				dto.startDateUtc = resultSet.getString("startDateGMT");
				dto.startTimeUtc = resultSet.getString("startTimeGMT");
				
				// custom values
				dto.lables = 0;			// not present
				dto.audioEncoding = 1;	// not present
				
				dtoList.add(dto);
			}
		} catch (SQLException e) {
			logger.error("Archive DB unexpected problem", e);
			throw new DBException(e.getMessage(), e);
		}
		
		return dtoList;
		
	}

	/**
	 * Inverse of the rebasing in getDtoList: swaps the DTO's base directory prefix back to
	 * /var/calls/ and turns every backslash into a forward slash, giving the form stored in
	 * originalFileName.
	 */
	private String getFileName(RecordingDTO dto) {
		String prefix = dto.baseDir;
		if(!prefix.endsWith(File.separator))
			prefix += File.separator;
		String fileName = dto.fileName.replace(prefix, "/var/calls/");
		fileName = fileName.replaceAll("\\\\", "/");
		return fileName;
	}

	/**
	 * Throws IllegalArgumentException for a null or missing file and DBException when conversion
	 * returns null or the driver class is absent; no connection is made until open().
	 */
	public ArchiveSqliteV2DB(File dbFile) throws DBException {
		
		if(dbFile == null || !dbFile.exists())
			throw new IllegalArgumentException("Missing DB file");
		
		File dbFileV3 = ArchiveProcessUtility.sqlite2to3(dbFile);
		if (dbFileV3 == null) {
			throw new DBException("Unsupported SQLite DB format: " + dbFile.getAbsolutePath());
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Archive SQLite V2 DB for "+dbFile.getAbsolutePath()+" starting ...");
		}
		this.dbFile = dbFileV3;
		// The original file's parent is used rather than the converted file's, so recording paths
		// resolve beside the archive as delivered.
		this.baseDir = dbFile.getParentFile();
		
		// connection is obtained on open() only
		this.dbConnection = null;
		this.open = false;
		
		try {
			// Loading the driver class here makes a missing driver fail at construction rather
			// than at the first open().
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			throw new DBException("Missing SQLite JDBC driver", e);
		}

		if(logger.isDebugEnabled()) {
			logger.debug("Archive SQLite DB for "+dbFile.getAbsolutePath()+" ready");
		}
		
	}

	/**
	 * Hash and equality use only the converted file, so two instances built over the same archive
	 * compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dbFile == null) ? 0 : dbFile.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ArchiveSqliteV2DB other = (ArchiveSqliteV2DB) obj;
		if (dbFile == null) {
			if (other.dbFile != null)
				return false;
		} else if (!dbFile.equals(other.dbFile))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return dbFile.getAbsolutePath();
	}

	@Override
	public void open() throws DBException {
		if(isOpen()) {
			return;
		}
		try {
			this.dbConnection = DriverManager.getConnection("jdbc:sqlite:"+this.dbFile.getAbsolutePath());
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
		this.open = true;
	}
	
	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void close() {
		if (isOpen()) {
			try {
				this.dbConnection.close();
			} catch (SQLException e) {
				// noop
			}
			this.open = false;
			this.dbConnection = null;
		}
	}

	@Override
	public long getCount(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) throws DBException {

		if (!isOpen())
			return 0;

		String sql = "SELECT COUNT(*) FROM "+RECORDING_TABLE_NAME+getSql(searchCriteria, filterCriteria);
		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}
		
		try {
			Statement s = this.dbConnection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			long count = rs.getLong(1);
			s.close();
			return count;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
	}

	/**
	 * Read-only archive: this and every other mutating or unsupported operation below throw
	 * DBException.
	 */
	@Override
	public long getFileSize(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) throws DBException {
		
		// not supported
		throw new DBException("Not supported");
	}

	@Override
	public boolean exists(RecordingDTO dto) throws DBException {

		if (!isOpen())
			return false;
		
		boolean exists = false;

		if(isMine(dto)) {
			
			// lookup by own key value
			String sql = "SELECT COUNT(*) FROM "+RECORDING_TABLE_NAME+" WHERE pkey="+dto.dbId;
			if (logger.isDebugEnabled()) {
				logger.debug(sql);
			}
			
			try {
				Statement s = this.dbConnection.createStatement();
				ResultSet rs = s.executeQuery(sql);
				exists = rs.getLong(1) > 0;
				s.close();
			} catch (SQLException e) {
				throw new DBException(e.getMessage(), e);
			}

		} else {
			
			// lookup by imported key value
			String fileName = getFileName(dto);
			String sql = "SELECT COUNT(*) FROM "+RECORDING_TABLE_NAME+" WHERE originalFileName='"+getEscapedValue(fileName)+"'";
			if (logger.isDebugEnabled()) {
				logger.debug(sql);
			}
			
			try {
				Statement s = this.dbConnection.createStatement();
				ResultSet rs = s.executeQuery(sql);
				exists = rs.getLong(1) > 0;
				s.close();
			} catch (SQLException e) {
				throw new DBException(e.getMessage(), e);
			}
			
		}
			
		return exists;
	}

	@Override
	public void insert(RecordingDTO dto) throws DBException {

		// not supported
		throw new DBException("Not supported");

	}

	@Override
	public void insert(List<RecordingDTO> dtoList) throws DBException {

		// not supported
		throw new DBException("Not supported");

	}

	@Override
	public List<RecordingDTO> find(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) throws DBException {

		if (!isOpen())
			return getDtoList(null);

		String sql = "SELECT * FROM "+RECORDING_TABLE_NAME+getSql(searchCriteria, filterCriteria)+getDefaultOrderBy();
		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}
		
		try {
			Statement s = this.dbConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = s.executeQuery(sql);
			List<RecordingDTO> dtoList = getDtoList(rs);
			s.close();
			return dtoList;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
	}

	@Override
	public RecordingDTO findYoungest() throws DBException {

		// not supported
		throw new DBException("Not supported");

	}

	@Override
	public RecordingDTO findOldest() throws DBException {

		// not supported
		throw new DBException("Not supported");

	}

	@Override
	public List<RecordingDTO> find(long startRow, int pageSize, RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) 
			throws DBException {

		if (!isOpen())
			return getDtoList(null);

		String sql = "SELECT * FROM "+RECORDING_TABLE_NAME+getSql(searchCriteria, filterCriteria)+getDefaultOrderBy()+" LIMIT "+pageSize+" OFFSET "+startRow;
		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}
		
		try {
			Statement s = this.dbConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = s.executeQuery(sql);
			List<RecordingDTO> dtoList = getDtoList(rs);
			s.close();
			return dtoList;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
	}

	@Override
	public RecordingDTO refresh(RecordingDTO dto) throws DBException {

		checkOpen();
		
		if(!isMine(dto))
			return null;

		String sql = "SELECT * FROM "+RECORDING_TABLE_NAME+" WHERE pkey="+dto.dbId;
		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}
		
		try {
			Statement s = this.dbConnection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			List<RecordingDTO> dtoList = getDtoList(rs);
			s.close();
			return dtoList.size() > 0 ? dtoList.get(0) : null;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
	}

	@Override
	public List<RecordingDTO> refresh(List<RecordingDTO> dtoList) throws DBException {

		checkOpen();
		
		List<RecordingDTO> newDtoList = getDtoList(null);
		if(dtoList == null || dtoList.size() <= 0)
			return newDtoList;
		
		// do nothing for imported dtos, return none
		StringBuffer pKeyList = new StringBuffer();
		pKeyList.append("(");
		// but handle own in chunk
		for(RecordingDTO dto: dtoList) {
			if(!isMine(dto))
				continue;
			pKeyList.append(dto.dbId+",");
		}
		// Only the opening parenthesis is present when no DTO was owned, so the empty list is
		// returned without querying.
		if(pKeyList.length() <= 1)
			return newDtoList;
		// Removes the trailing comma left by the loop before closing the list.
		pKeyList.deleteCharAt(pKeyList.length()-1);
		pKeyList.append(")");
		
		String sql = "SELECT * FROM "+RECORDING_TABLE_NAME+" WHERE pkey IN "+pKeyList.toString()+getDefaultOrderBy();
		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}

		try {
			Statement s = this.dbConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = s.executeQuery(sql);
			newDtoList = getDtoList(rs);
			s.close();
			return newDtoList;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
	}

	@Override
	public void delete(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) throws DBException {

		// not supported
		throw new DBException("Not supported");
		
	}

	@Override
	public void delete(List<RecordingDTO> dtoList) throws DBException {

		// not supported
		throw new DBException("Not supported");
		
	}

	@Override
	public void delete(RecordingDTO dto) throws DBException {

		// not supported
		throw new DBException("Not supported");
		
	}

	@Override
	public void annotate(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria, String note) throws DBException {
		
		// not supported
		throw new DBException("Not supported");
		
	}

	@Override
	public void annotate(List<RecordingDTO> dtoList, String note) throws DBException {
		
		// not supported
		throw new DBException("Not supported");
		
	}

	@Override
	public void flag(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria, RecordingFlagsSet rfs) throws DBException {
		
		// not supported
		throw new DBException("Not supported");
		
	}

	@Override
	public void flag(List<RecordingDTO> dtoList, RecordingFlagsSet rfs) throws DBException {
		
		// not supported
		throw new DBException("Not supported");
		
	}

}
