/*
 * Presents a set of SQLite recording-metadata files as one RecordingDB. The constructor sorts the
 * files in descending order and reserves a temporary working DB file. open() connects to that file
 * and attaches every listed DB under an alias equal to its position in the sorted list, and
 * close() detaches them again. The getSql overloads turn search and filter criteria into a WHERE
 * clause for one alias; each query or update then runs either once per attached DB (counts, sizes,
 * bulk delete, bulk annotate) or as a single UNION across them (find). Returned DTOs carry their
 * DB file's absolute path and primary key, and refresh, delete, annotate and flag use that pair to
 * find the row again.
 */
package com.dorlatro.client.archive;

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
import com.dorlatro.search.Joinable;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a set of SQLite DBs that hold archive recording metadata.
 * <p>
 * All DBs of the set are attached to a temporary working DB and are queried
 * together. Any insert operations will yield an exception.
 */
public class ArchiveSqliteDBSet implements RecordingDB {
	private static Logger logger = LoggerFactory.getLogger(ArchiveSqliteDBSet.class);
	private final static String  RECORDING_TABLE_NAME   = "Recording"; 
	/**
	 * Bit masks within the integer attributes column: getDtoList tests each one, and the criteria
	 * SQL and flag() combine them with | and &.
	 */
	private final static short   DAMAGED_ATTR           = 0x1;
	private final static short   TIMEDOUT_ATTR          = 0x2;
	private final static short   CONTINUED_ATTR         = 0x4;
	private final static short   LOCKED_ATTR            = 0x8;
	private final static short   EMERGENCY_ATTR         = 0x10;
	private final static short   BROADCAST_ATTR         = 0x20;
	private final static short   GROUP_ATTR             = 0x40;

	
	// list of DB files, sorted descending
	private List<File> dbFileList; 
	// list of deduced base dirs, in the same order as the DB files
	private List<File> baseDirList; 
	// temporary working DB the set is attached to
	private File tmpDbFile; 
	/**
	 * Connection to the temporary working DB, null while closed; every attached archive is reached
	 * through it by its numeric alias.
	 */
	private Connection dbConnection;
	/**
	 * Set true as soon as the connection exists in open(), before any attach, so a failing attach
	 * can run close() to clean up.
	 */
	private boolean open;

	/**
	 * Builds a qualified table reference such as '2'.Recording for the DB attached under alias 2;
	 * the alias is quoted because it is a bare number.
	 */
	private String getTableName(int idx) {
		return "'" + idx + "'." + RECORDING_TABLE_NAME;
	}

	/**
	 * Yields e.g. '0'.Recording.notes followed by a space, so callers append an operator straight
	 * after it.
	 */
	private String getColumnName(int idx, String name) {
		return getTableName(idx) + "." + name + " ";
	}

	/**
	 * Used by the refresh, delete, annotate and flag methods, which throw when closed, whereas
	 * getCount, getFileSize, exists and find return 0, false or an empty list instead.
	 */
	private void checkOpen() throws DBException {
		if (!isOpen()) {
			throw new DBException("No connection to DB.");
		}
	}

	/**
	 * A DTO belongs to this set only when File.equals finds its db path in the sorted list and its
	 * primary key is positive; the per-row methods use this to skip other DTOs without error.
	 */
	private boolean isMine(RecordingDTO dto) {
		if (dto == null) {
			return false;
		}

		int dbIdx = dbFileList.indexOf(new File(dto.db));
		return (dbIdx != -1 && dto.dbId > 0);
	}

	/**
	 * Doubles each single quote, so O'Brien becomes O''Brien and stays inside the single-quoted
	 * SQL literal it is pasted into; null is returned unchanged.
	 */
	private String getEscapedValue(String value) {
		String escapedValue = value;

		if (escapedValue != null) {
			escapedValue = escapedValue.replaceAll("'", "''"); 
		}

		return escapedValue;
	}

	/**
	 * Renders one criterion group as a parenthesised condition on the table with alias idx. The
	 * group's own conjunction is written before its opening parenthesis, and nested groups recurse
	 * the same way, so only the first member of a group should lack a conjunction. An attribute or
	 * comparator without a case below appends nothing for that part.
	 */
	private String getSql(int idx, RecordingCriterionGroup criterionGroup) {
		StringBuffer sb = new StringBuffer();

		if (criterionGroup.getConjunction() != null) {
			switch (criterionGroup.getConjunction()) {
			case AND:
				sb.append(" AND (");
				break;
			case OR:
				sb.append(" OR (");
				break;
			}
		} else {
			sb.append("(");
		}
		List<Joinable> joinableList = criterionGroup.getCriterionList();

		// Members are appended in list order; among siblings SQL's usual precedence of AND over OR
		// applies, since only nested groups and some leaf kinds add their own parentheses.
		for (Joinable j : joinableList) {
			if (j instanceof RecordingCriterionGroup) {
				RecordingCriterionGroup rcg = (RecordingCriterionGroup)j;
				sb.append(getSql(idx, rcg));
			} else {
				if (j.getConjunction() != null) {
					switch (j.getConjunction()) {
					case AND:
						sb.append(" AND ");
						break;
					case OR:
						sb.append(" OR ");
						break;
					}
				}
				if (j instanceof RecordingStringAttributeCriterion) {
					RecordingStringAttributeCriterion c = (RecordingStringAttributeCriterion)j;

					// String attributes map one-to-one to text columns, and the value is compared
					// as a quoted text literal.
					switch (c.getAttribute()) {
					case FROM_NUMBER:
						sb.append(getColumnName(idx, "mapFromCli"));
						break;
					case TO_NUMBER:
						sb.append(getColumnName(idx, "mapToCli"));
						break;
					case FROM_EXTENSION:
						sb.append(getColumnName(idx, "fromExtension"));
						break;
					case TO_EXTENSION:
						sb.append(getColumnName(idx, "toExtension"));
						break;
					case AGENT:
						sb.append(getColumnName(idx, "agentName"));
						break;
					case DTMF:
						sb.append(getColumnName(idx, "dtmfDigits"));
						break;
					case NOTES:
						sb.append(getColumnName(idx, "notes"));
						break;
					}

					String value = c.getValue();

					if (c.getAttribute() == RecordingAttribute.NOTES) {
						// There might be encoding in notes.
						value = DBCodec.encodeForSql(value);
					}

					switch (c.getComparator()) {
					case IS:
						sb.append("== '" + getEscapedValue(value) + "'");
						break;
					case IS_NOT:
						sb.append("!= '" + getEscapedValue(value) + "'");
						break;
					case PATTERN:
						// PATTERN uses SQL LIKE with backslash as escape character, so % and _ act
						// as wildcards unless the value escapes them with a backslash.
						sb.append("LIKE '" + getEscapedValue(value) + "' ESCAPE '\\'");
						break;
					}				
				} else if (j instanceof RecordingIntegerAttributeCriterion) {
					RecordingIntegerAttributeCriterion c = (RecordingIntegerAttributeCriterion)j;

					// Integer attributes compare numerically against callDirection or
					// channelNumber, written as plain unquoted literals.
					switch (c.getAttribute()) {
					case DIRECTION:
						sb.append(getColumnName(idx, "callDirection"));
						break;
					case CHANNEL:
						sb.append(getColumnName(idx, "channelNumber"));
						break;
					}

					switch (c.getComparator()) {
					case IS:
						sb.append("== " + c.getValue().intValue());
						break;
					case IS_NOT:
						sb.append("!= " + c.getValue().intValue());
						break;
					case LESS:
						sb.append("< " + c.getValue().intValue());
						break;
					case MORE:
						sb.append("> " + c.getValue().intValue());
						break;
					}
				} else if (j instanceof RecordingLongAttributeCriterion) {
					RecordingLongAttributeCriterion c = (RecordingLongAttributeCriterion)j;

					switch (c.getAttribute()) {
					case START_AT:
						// The timestamp is split into UTC date and time text in the forms held by
						// startDateGMT and startTimeGMT; e.g. 0 gives '1970.01.01' and '00:00:00'.
						// Both forms are fixed-width and zero-padded, so string comparison follows
						// chronological order.
						Date d = new Date(c.getValue().longValue());
						SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy.MM.dd");

						sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));

						String dateValue = sdfDate.format(d);
						SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");

						sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));

						String timeValue = sdfTime.format(d);

						sb.append("(");

						// AFTER means a later date, or the same date and a later time; BEFORE
						// mirrors it. IS and IS_NOT match to the second, since milliseconds are
						// not formatted.
						switch (c.getComparator()) {
						case IS:
							sb.append(getColumnName(idx, "startDateGMT") + "== '" + dateValue + "' AND " + getColumnName(idx, "startTimeGMT") + "== '" + timeValue + "'");
							break;
						case IS_NOT:
							sb.append("NOT (" + getColumnName(idx, "startDateGMT") + "== '" + dateValue + "' AND " + getColumnName(idx, "startTimeGMT") + "== '" + timeValue + "')");
							break;
						case AFTER:
							sb.append("(");
							sb.append(getColumnName(idx, "startDateGMT") + "> '" + dateValue + "'");
							sb.append(") OR (");
							sb.append(getColumnName(idx, "startDateGMT") + "== '" + dateValue + "' AND " + getColumnName(idx, "startTimeGMT") + "> '" + timeValue + "'");
							sb.append(")");
							break;
						case BEFORE:
							sb.append("(");
							sb.append(getColumnName(idx, "startDateGMT") + "< '" + dateValue + "'");
							sb.append(") OR (");
							sb.append(getColumnName(idx, "startDateGMT") + "== '" + dateValue + "' AND " + getColumnName(idx, "startTimeGMT") + "< '" + timeValue + "'");
							sb.append(")");
							break;
						}

						sb.append(")");
						break;
					case DURATION:
						// IS matches a window 999 wide, e.g. a value of 5000 matches callLength
						// 5000 through 5999 inclusive, and IS_NOT excludes that same window; LESS
						// and MORE compare with the exact value.
						switch (c.getComparator()) {
						case IS:
							sb.append("(");
							sb.append(getColumnName(idx, "callLength"));
							sb.append("BETWEEN " + c.getValue().longValue() + " AND " + (c.getValue().longValue() + 999L));
							sb.append(")");
							break;
						case IS_NOT:
							sb.append("(");
							sb.append(getColumnName(idx, "callLength"));
							sb.append("NOT BETWEEN " + c.getValue().longValue() + " AND " + (c.getValue().longValue() + 999L));
							sb.append(")");
							break;
						case LESS:
							sb.append(getColumnName(idx, "callLength"));
							sb.append("< " + c.getValue().longValue());
							break;
						case MORE:
							sb.append(getColumnName(idx, "callLength"));
							sb.append("> " + c.getValue().longValue());
							break;
						}
						break;
					}
				} else if (j instanceof RecordingBitSetAttributeCriterion) {
					RecordingBitSetAttributeCriterion c = (RecordingBitSetAttributeCriterion)j;

					sb.append("(");

					switch (c.getAttribute()) {
					case FLAGS:
						// BitSet positions read here: 0 tagged, 1 archived, 2 damaged, 3
						// continued, 5 locked, 6 emergency, 7 broadcast.
						BitSet v = c.getValue();

						switch (c.getComparator()) {
						case IS:
							sb.append(getColumnName(idx, "tagged") + "== " + (v.get(0) ? "1" : "0"));
							sb.append(" AND " + getColumnName(idx, "archived") + "== " + (v.get(1) ? "1" : "0"));

							// The wanted flags are folded into one attributes value that must
							// match exactly, except for the timed-out bit; e.g. locked plus
							// damaged gives 8|1 = 9, so the test becomes IN (9,11).
							short value = 0;

							if (v.get(5) == true){
								value |= LOCKED_ATTR;
							}

							if (v.get(3) == true){
								value |= CONTINUED_ATTR;
							}

							if (v.get(2) == true){
								value |= DAMAGED_ATTR;
							}

							if (v.get(6) == true){
								value |= EMERGENCY_ATTR;
							}

							if (v.get(7) == true){
								value |= BROADCAST_ATTR;
							}

							// timed out recordings match as well
							sb.append(" AND " + getColumnName(idx, "attributes") + "IN (");
							sb.append(value + "," + (value | TIMEDOUT_ATTR));
							sb.append(")");

							break;
						// Negates the whole IS condition, so a row differing in tagged, archived
						// or its attribute set matches.
						case IS_NOT:
							sb.append("NOT (" + getColumnName(idx, "tagged") + "== " + (v.get(0) ? "1" : "0"));
							sb.append(" AND " + getColumnName(idx, "archived") + "== " + (v.get(1) ? "1" : "0"));

							value = 0;

							if (v.get(5) == true){
								value |= LOCKED_ATTR;
							}

							if (v.get(3) == true){
								value |= CONTINUED_ATTR;
							}

							if (v.get(2) == true){
								value |= DAMAGED_ATTR;
							}

							if (v.get(6) == true){
								value |= EMERGENCY_ATTR;
							}

							if (v.get(7) == true){
								value |= BROADCAST_ATTR;
							}

							sb.append(" AND " + getColumnName(idx, "attributes") + "IN (");
							sb.append(value + "," + (value | TIMEDOUT_ATTR));
							sb.append("))");
							break;
						}
						break;
					}

					sb.append(")");
				} else if (j instanceof RecordingBooleanAttributeCriterion) {
					RecordingBooleanAttributeCriterion c = (RecordingBooleanAttributeCriterion)j;
					sb.append("(");

					// LOCKED tests the single bit via attributes & 8, so other attribute bits
					// don't affect it; IS_NOT with true produces the same test as IS with false.
					switch (c.getAttribute()) {
					case LOCKED:
						switch (c.getComparator()) {
						case IS:
							if (c.getValue()) {
								sb.append("(" + getColumnName(idx, "attributes") + "& " + LOCKED_ATTR + ") == " + LOCKED_ATTR);
							} else {
								sb.append("(" + getColumnName(idx, "attributes") + "& " + LOCKED_ATTR + ") != " + LOCKED_ATTR);
							}
							break;
						case IS_NOT:
							if (c.getValue()) {
								sb.append("(" + getColumnName(idx, "attributes") + "& " + LOCKED_ATTR + ") != " + LOCKED_ATTR);
							} else {
								sb.append("(" + getColumnName(idx, "attributes") + "& " + LOCKED_ATTR + ") == " + LOCKED_ATTR);
							}
							break;
						}
						break;
					}
					sb.append(")");
				}
			}
		}
		sb.append(")");

		return sb.toString();
	}

	/**
	 * Returns the empty string for no criteria or match-all criteria, which the three-argument
	 * overload takes as "no restriction". Otherwise the rendered groups are concatenated, each
	 * group after the first relying on its own AND/OR prefix.
	 */
	private String getSql(int idx, RecordingCriteria criteria) {
		if (criteria == null || RecordingCriteriaUtility.isMatchAllCriteria(criteria)) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		List<RecordingCriterionGroup> rcgList = criteria.getCriterionGroupList();

		for (RecordingCriterionGroup rcg : rcgList) {
			sb.append(getSql(idx, rcg));
		}

		return sb.toString();
	}

	/**
	 * Joins the search and filter conditions with AND when both exist, e.g. " WHERE ((a)) AND
	 * ((b))"; if only one exists it stands alone, and if neither does the result is empty so the
	 * whole table matches.
	 */
	private String getSql(int idx, RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) {
		String searchWhere = getSql(idx, searchCriteria);
		String filterWhere = getSql(idx, filterCriteria);

		if ("".compareTo(searchWhere) == 0 && "".compareTo(filterWhere) == 0) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		sb.append(" WHERE ");

		if ("".compareTo(searchWhere) != 0) {
			sb.append("(" + searchWhere + ")");
			if ("".compareTo(filterWhere) != 0) {
				sb.append(" AND ");
			}
		}

		if ("".compareTo(filterWhere) != 0) {
			sb.append("(" + filterWhere + ")");
		}

		return sb.toString();
	}

	/**
	 * The column is left unqualified so it applies to the combined UNION result in find.
	 */
	private String getDefaultOrderBy() {
		return " ORDER BY startDateTime DESC";
	}

	/**
	 * Maps each row to a DTO; column 1 must be the DB index added by the SELECT. An
	 * SQLException is logged and thrown on as a DBException.
	 */
	private List<RecordingDTO> getDtoList(ResultSet resultSet) throws DBException {
		List<RecordingDTO> dtoList = new ArrayList<RecordingDTO>();

		if (resultSet == null) {
			return dtoList;
		}

		try {
			while (resultSet.next()) {
				// Column 1 is the alias literal the SELECT puts first, which is also the index
				// into dbFileList, so each row is traced back to its DB file.
				int dbIdx = resultSet.getInt(1);
				File dbFile = dbFileList.get(dbIdx);
				File baseDir = dbFile.getParentFile();

				RecordingDTO dto = new RecordingDTO();

				dto.db = dbFile.getAbsolutePath();
				dto.dbId = resultSet.getLong("pKey");
				dto.baseDir = baseDir.getAbsolutePath();
				dto.fileName = resultSet.getString("originalFileName");

				// The prefix is made to end with a separator, e.g. base directory /data/a gives
				// /data/a/, so /var/calls/x.wav becomes /data/a/x.wav.
				String prefix = baseDir.getAbsolutePath();

				if (!prefix.endsWith(File.separator)) {
					prefix += File.separator;
				}

				// Stored paths start with "/var/calls/". That prefix is replaced by the DB file's
				// base directory, and the remaining slashes become the platform's separator.
				dto.fileName = dto.fileName.replace("/var/calls/", prefix);
				dto.fileName = dto.fileName.replace('/', File.separatorChar);
				dto.fileSize = resultSet.getLong("fileSize");
				dto.startDateTime = resultSet.getLong("startDateTime");
				dto.duration = resultSet.getLong("callLength");
				dto.channelNo = resultSet.getInt("channelNumber");
				dto.recorderId = resultSet.getString("recorderID");
				dto.fromNumber = resultSet.getString("mapFromCli");
				dto.toNumber = resultSet.getString("mapToCli");
				dto.fromExtension = resultSet.getString("fromExtension");
				dto.toExtension = resultSet.getString("toExtension");
				dto.direction = resultSet.getInt("callDirection");
				dto.dtmfDigits = resultSet.getString("dtmfDigits");
				dto.agentName = resultSet.getString("agentName");
				// Notes are stored encoded, so they are decoded here as the counterpart of
				// DBCodec.encode in annotate.
				dto.notes = DBCodec.decode(resultSet.getString("notes"));
				dto.tagged = resultSet.getBoolean("tagged");
				dto.archived = resultSet.getBoolean("archived");
				dto.damaged   = (resultSet.getInt("attributes") & DAMAGED_ATTR) != 0;
				dto.timedout  = (resultSet.getInt("attributes") & TIMEDOUT_ATTR) != 0;
				dto.continued = (resultSet.getInt("attributes") & CONTINUED_ATTR) != 0;
				dto.locked    = (resultSet.getInt("attributes") & LOCKED_ATTR) != 0;
				dto.emergency = (resultSet.getInt("attributes") & EMERGENCY_ATTR) != 0;
				dto.broadcast = (resultSet.getInt("attributes") & BROADCAST_ATTR) != 0;
				dto.multicast = (resultSet.getInt("attributes") & GROUP_ATTR) != 0;
				dto.fromCli = resultSet.getString("rawFromCli");
				dto.toCli = resultSet.getString("rawToCli");
				dto.startDateLocal = resultSet.getString("startDate");
				dto.startTimeLocal = resultSet.getString("startTime");
				dto.startDateUtc = resultSet.getString("startDateGMT");
				dto.startTimeUtc = resultSet.getString("startTimeGMT");
				dto.lables = resultSet.getLong("labels");
				dto.audioEncoding = resultSet.getShort("audioEncoding");

				dtoList.add(dto);
			}
		} catch (SQLException e) {
			logger.error("Archive DB unexpected problem", e);
			throw new DBException(e.getMessage(), e);
		}

		return dtoList;
	}



	/**
	 * Throws IllegalArgumentException for a null or empty list or any file that doesn't exist. The
	 * given list is kept and sorted in place, so the caller's list is reordered too, and that
	 * order fixes each DB's alias. No connection is made until open().
	 */
	public ArchiveSqliteDBSet(List<File> dbFileList) throws DBException {
		if (dbFileList == null || dbFileList.size() == 0) {
			throw new IllegalArgumentException("Missing DB file(s)");
		}

		for (File dbFile : dbFileList) {
			if (!dbFile.exists()) {
				throw new IllegalArgumentException("Missing DB file: " + dbFile.getAbsolutePath());
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Archive SQLite DB set starting ...");
		}

		this.dbFileList = dbFileList;
		// Descending by File.compareTo, i.e. by path name; a DB's alias is its index after this
		// sort.
		Collections.sort(dbFileList, Collections.reverseOrder());

		if (logger.isDebugEnabled()) {
			for (File dbFile : this.dbFileList) {
				logger.debug("SQLite DB file in set: " + dbFile.getAbsolutePath());
			}
		}

		this.baseDirList = new ArrayList<File>(this.dbFileList.size());

		for (File dbFile : this.dbFileList) {
			this.baseDirList.add(dbFile.getParentFile());
		}

		try {
			// The working DB is an empty temporary file marked for deletion at JVM exit; only it
			// is opened directly, the archives are attached to it.
			this.tmpDbFile = File.createTempFile("sqlite", ".tmp");
			this.tmpDbFile.deleteOnExit();

			if (logger.isDebugEnabled()) {
				logger.debug("Main SQLite DB file for set: " + this.tmpDbFile.getAbsolutePath());
			}
		} catch (IOException e) {
			this.tmpDbFile = null;
			throw new RuntimeException("Cannot crate working tmp files.");
		}

		this.dbConnection = null;
		this.open = false;

		try {
			// Loads the SQLite JDBC driver class so DriverManager can serve jdbc:sqlite URLs.
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			throw new DBException("Missing SQLite JDBC driver", e);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Archive SQLite DB set ready");
		}
	}

	/**
	 * Connects to the working DB and attaches each file under its index, from 0 upward; a second
	 * call while open does nothing. If an attach fails, close() tries to detach every alias,
	 * logging a warning for those never attached, and then the DBException is thrown.
	 */
	@Override
	public void open() throws DBException {
		if (isOpen()) {
			return;
		}

		try {
			this.dbConnection = DriverManager.getConnection("jdbc:sqlite:" + this.tmpDbFile.getAbsolutePath());
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}

		open = true;

		int idx = 0;

		while (idx < this.dbFileList.size()) {
			File dbFile = this.dbFileList.get(idx);
			// The file path is bound as a parameter, while the alias, a plain index, is written
			// into the SQL text.
			String sql = "ATTACH DATABASE ? AS '" + idx + "'";

			if (logger.isDebugEnabled()) {
				logger.debug(sql + " [" + dbFile.getAbsolutePath() + "]");
			}

			try {
				PreparedStatement s = this.dbConnection.prepareStatement(sql);
				s.setString(1, dbFile.getAbsolutePath());
				s.execute();
				s.close();

				idx++;
			} catch (SQLException e) {
				close();

				throw new DBException(e.getMessage(), e);
			}
		}   
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	/**
	 * Detaches every alias, logging each failure, then closes the connection; a closed set is left
	 * as it is. The temporary file is not removed, so open() can be called again.
	 */
	@Override
	public void close() {
		if (isOpen()) {
			for (int idx = 0; idx < this.dbFileList.size(); idx++) {
				String sql = "DETACH DATABASE '" + idx + "'";

				if (logger.isDebugEnabled()) {
					logger.debug(sql);
				}

				try {
					Statement s = this.dbConnection.createStatement();
					s.execute(sql);
					s.close();
				} catch (SQLException e) {
					logger.warn("Failed to detach DB " + idx, e);
				}
			}

			try {
				this.dbConnection.close();
			} catch (SQLException e) {
				// ignored, the connection is dropped anyway
			}

			open = false;
			this.dbConnection = null;
		}
	}

	/**
	 * Sums a COUNT(*) run separately against each attached DB with the same criteria; a closed set
	 * returns 0 without querying.
	 */
	@Override
	public long getCount(RecordingCriteria searchCriteria,
			RecordingCriteria filterCriteria) throws DBException {
		if (!isOpen()) {
			return 0;
		}

		long countSum = 0;
		int idx = 0;

		while (idx < this.dbFileList.size()) {
			String sql = "SELECT COUNT(*) FROM " + getTableName(idx) + getSql(idx, searchCriteria, filterCriteria);

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
			}

			try {
				Statement s = this.dbConnection.createStatement();
				ResultSet rs = s.executeQuery(sql);
				long count = rs.getLong(1);

				countSum += count;
				s.close();

				idx++;
			} catch (SQLException e) {
				throw new DBException(e.getMessage(), e);
			}
		}

		return countSum;
	}

	/**
	 * Sums SUM(fileSize) per DB the same way; a DB with no matching rows yields SQL NULL, which
	 * getLong reads as 0.
	 */
	@Override
	public long getFileSize(RecordingCriteria searchCriteria,
			RecordingCriteria filterCriteria) throws DBException {
		if (!isOpen()) {
			return 0;
		}

		long fileSizeSum = 0;
		int idx = 0;

		while (idx < this.dbFileList.size()) {
			String sql = "SELECT SUM(" + getColumnName(idx, "fileSize") + ") FROM " + getTableName(idx) + getSql(idx, searchCriteria, filterCriteria);

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
			}

			try {
				Statement s = this.dbConnection.createStatement();
				ResultSet rs = s.executeQuery(sql);
				long fileSize = rs.getLong(1);

				fileSizeSum += fileSize;
				s.close();

				idx++;
			} catch (SQLException e) {
				throw new DBException(e.getMessage(), e);
			}
		}

		return fileSizeSum;
	}

	/**
	 * Counts rows with the DTO's key in the DB it came from; false when closed or when the DTO
	 * doesn't belong to this set.
	 */
	@Override
	public boolean exists(RecordingDTO dto) throws DBException {
		if (!isOpen()) {
			return false;
		}

		if (!isMine(dto)) {
			return false;
		}

		int dbIdx = dbFileList.indexOf(new File(dto.db));
		String sql = "SELECT COUNT(*) FROM " + getTableName(dbIdx) + " WHERE " + getColumnName(dbIdx, "pkey") + "= " + dto.dbId;

		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}

		try {
			Statement s = this.dbConnection.createStatement();
			ResultSet rs = s.executeQuery(sql);
			boolean exists = rs.getLong(1) > 0;

			s.close();

			return exists;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}    
	}

	@Override
	public void insert(RecordingDTO dto) throws DBException {
		throw new DBException("Not supported");
	}
	
	@Override
	public void insert(List<RecordingDTO> dtoList) throws DBException {
		throw new DBException("Not supported");	
	}

	/**
	 * Builds one statement: a SELECT per DB, prefixed with its alias as a literal and filtered by
	 * its own WHERE, joined by UNION and sorted newest first across all DBs. Because the alias
	 * column differs per DB, UNION's duplicate removal cannot merge rows from different DBs.
	 */
	@Override
	public List<RecordingDTO> find(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria)
			throws DBException {
		if (!isOpen()) {
			return getDtoList(null);
		}

		StringBuffer sql = new StringBuffer();

		for (int idx = 0; idx < this.dbFileList.size(); idx++) {
			sql.append("SELECT '" + idx + "',* FROM " + getTableName(idx));
			sql.append(getSql(idx, searchCriteria, filterCriteria));

			if (idx < this.dbFileList.size() - 1) {
				sql.append(" UNION ");
			}
		}

		sql.append(getDefaultOrderBy());

		if (logger.isDebugEnabled()) {
			logger.debug(sql.toString());
		}

		try {
			Statement s = this.dbConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = s.executeQuery(sql.toString());
			List<RecordingDTO> dtoList = getDtoList(rs);

			s.close();

			return dtoList;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
	}

	/**
	 * Same query as find, with LIMIT and OFFSET applied to the merged, sorted result; e.g.
	 * startRow 200 and pageSize 100 return rows 201 to 300 of the combined order.
	 */
	@Override
	public List<RecordingDTO> find(long startRow, int pageSize,	RecordingCriteria searchCriteria, RecordingCriteria filterCriteria)
	throws DBException {
		if (!isOpen()) {
			return getDtoList(null);
		}

		StringBuffer sql = new StringBuffer();

		for (int idx = 0; idx < this.dbFileList.size(); idx++) {
			sql.append("SELECT '" + idx + "',* FROM " + getTableName(idx));
			sql.append(getSql(idx, searchCriteria, filterCriteria));

			if (idx < this.dbFileList.size() - 1) {
				sql.append(" UNION ");
			}
		}

		sql.append(getDefaultOrderBy());
		sql.append(" LIMIT " + pageSize + " OFFSET " + startRow);

		if (logger.isDebugEnabled()) {
			logger.debug(sql.toString());
		}

		try {
			Statement s = this.dbConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = s.executeQuery(sql.toString());
			List<RecordingDTO> dtoList = getDtoList(rs);

			s.close();

			return dtoList;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}    
	}

	@Override
	public RecordingDTO findYoungest() throws DBException {
		throw new DBException("Not supported");	
	}

	@Override
	public RecordingDTO findOldest() throws DBException {
		throw new DBException("Not supported");	
	}

	/**
	 * Re-reads one row by DB and key, throwing when closed; returns null for a DTO of another set
	 * or a row no longer present.
	 */
	@Override
	public RecordingDTO refresh(RecordingDTO dto) throws DBException {
		checkOpen();

		if (!isMine(dto)) {
			return null;
		}

		int dbIdx = dbFileList.indexOf(new File(dto.db));
		String sql = "SELECT '" + dbIdx + "',* FROM " + getTableName(dbIdx) + " WHERE " + getColumnName(dbIdx, "pkey") + "= " + dto.dbId;

		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}

		try {
			Statement s = this.dbConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = s.executeQuery(sql);
			List<RecordingDTO> dtoList = getDtoList(rs);

			s.close();

			return dtoList.size() > 0 ? dtoList.get(0) : null;
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}   
	}

	/**
	 * Refreshes each DTO in turn and drops those that refresh(dto) returns null for, so the result
	 * can be shorter than the input.
	 */
	@Override
	public List<RecordingDTO> refresh(List<RecordingDTO> dtoList) throws DBException {
		checkOpen();

		List<RecordingDTO> newDtoList = new ArrayList<RecordingDTO>();

		for (RecordingDTO dto : dtoList) {
			RecordingDTO newDto = refresh(dto);

			if (newDto != null) {
				newDtoList.add(newDto);
			}
		}

		return newDtoList;
	}

	/**
	 * Deletes matching rows DB by DB; with no or match-all criteria the WHERE is empty and every
	 * row of every attached DB goes. An exception stops the loop with earlier DBs already changed.
	 */
	@Override
	public void delete(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) throws DBException {
		checkOpen();

		int idx = 0;

		while (idx < this.dbFileList.size()) {
			String sql = "DELETE FROM " + getTableName(idx) + getSql(idx, searchCriteria, filterCriteria);

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
			}

			try {
				Statement s = this.dbConnection.createStatement();

				s.executeUpdate(sql);
				s.close();

				idx++;
			} catch (SQLException e) {
				throw new DBException(e.getMessage(), e);
			}
		}
	}

	@Override
	public void delete(List<RecordingDTO> dtoList)	throws DBException {
		checkOpen();

		if (dtoList != null && dtoList.size() > 0) {
			for (RecordingDTO dto : dtoList) {
				this.delete(dto);
			}
		}	
	}

	/**
	 * A DTO of another set is ignored; otherwise the row with that key is deleted from its own DB.
	 */
	@Override
	public void delete(RecordingDTO dto) throws DBException {
		checkOpen();

		if (!isMine(dto)) {
			return;
		}

		int dbIdx = dbFileList.indexOf(new File(dto.db));
		String sql = "DELETE FROM " + getTableName(dbIdx) + " WHERE " + getColumnName(dbIdx, "pkey") + "= " + dto.dbId;

		if (logger.isDebugEnabled()) {
			logger.debug(sql);
		}

		try {
			Statement s = this.dbConnection.createStatement();
			s.executeUpdate(sql);
			s.close();
		} catch (SQLException e) {
			throw new DBException(e.getMessage(), e);
		}
	}

	/**
	 * Sets the same note on every matching row of each DB; the note is encoded with DBCodec and
	 * then quote-escaped for the SQL literal.
	 */
	@Override
	public void annotate(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria, String note) throws DBException {
		checkOpen();

		int idx = 0;

		while (idx < this.dbFileList.size()) {
			String sql = "UPDATE " + getTableName(idx) + " SET notes = '" + getEscapedValue(DBCodec.encode(note))  + "'" + getSql(idx, searchCriteria, filterCriteria);

			if (logger.isDebugEnabled()) {
				logger.debug(sql);
			}

			try {
				Statement s = this.dbConnection.createStatement();

				s.executeUpdate(sql);
				s.close();

				idx++;
			} catch (SQLException e) {
				throw new DBException(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Per-DTO form of annotate: DTOs of other sets are skipped, and each remaining row is updated
	 * by key in its own DB.
	 */
	@Override
	public void annotate(List<RecordingDTO> dtoList, String note)	throws DBException {
		checkOpen();

		if (dtoList != null && dtoList.size() > 0) {
			for (RecordingDTO dto : dtoList) {
				if (!isMine(dto)) {
					continue;
				}

				int dbIdx = dbFileList.indexOf(new File(dto.db));
				String sql = "UPDATE " + getTableName(dbIdx) + " SET notes = '" + getEscapedValue(DBCodec.encode(note)) + "' WHERE " + getColumnName(dbIdx, "pkey") + "= " + dto.dbId;

				if (logger.isDebugEnabled()) {
					logger.debug(sql);
				}

				try {
					Statement s = this.dbConnection.createStatement();
					s.executeUpdate(sql);
					s.close();
				} catch (SQLException e) {
					throw new DBException(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Flags every matching row by paging through find() and passing each page to flag(list). The
	 * page count is fixed up front and rounded up: 250 rows give 250/100 = 2 pages plus one for
	 * the remaining 50, so pages start at rows 200, 100 and 0.
	 */
	@Override
	public void flag(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria,	RecordingFlagsSet rfs) throws DBException {
		checkOpen();

		long rowCount = getCount(searchCriteria, filterCriteria);

		if (rowCount <= 0) {
			return;
		}
		
		int pageSize = 100;

		long pageCount = rowCount / pageSize;

		if (rowCount > pageSize * pageCount) {
			pageCount += 1;
		}

		long actualPageNo = pageCount - 1;

		while (actualPageNo >= 0) {
			// The pages are worked from the last to the first: a flagged row may leave the match
			// (as when untagged recordings are tagged), which then shifts no row of a page still
			// to come.
			long startRow = actualPageNo * pageSize;

			List<RecordingDTO> dtoList = find(startRow, pageSize, searchCriteria, filterCriteria);
			flag(dtoList, rfs);

			actualPageNo--;
		}
	}
	
	/**
	 * Writes archived and tagged straight from rfs and sets or clears only the locked bit of
	 * attributes, keeping the other bits as stored; DTOs of other sets are skipped.
	 */
	@Override
	public void flag(List<RecordingDTO> dtoList, RecordingFlagsSet rfs) throws DBException {
		checkOpen();

		if (dtoList != null && dtoList.size() > 0) {
			for (RecordingDTO dto : dtoList) {
				if (!isMine(dto)) {
					continue;
				}

				int dbIdx = dbFileList.indexOf(new File(dto.db));

				StringBuffer sb = new StringBuffer();

				sb.append("archived = " + (rfs.isArchived() ? "1" : "0"));
				sb.append(", tagged = " + (rfs.isTagged() ? "1" : "0"));
				// The stored attributes value is read by subquery. OR with 8 sets the locked bit,
				// and AND with -9 (every bit but 8, in two's complement) clears it; e.g. 13
				// becomes 5.
				sb.append(", attributes = ((SELECT attributes FROM " + getTableName(dbIdx) + " WHERE " + getColumnName(dbIdx, "pkey") + "= " + dto.dbId + ") " + (rfs.isLocked() ? " | " + LOCKED_ATTR + ")" : " & -9)"));

				String sql = "UPDATE " + getTableName(dbIdx) + " SET " + sb.toString() + " WHERE " + getColumnName(dbIdx, "pkey") + "= " + dto.dbId;

				if (logger.isDebugEnabled()) {
					logger.debug(sql);
				}

				try {
					Statement s = this.dbConnection.createStatement();
					s.executeUpdate(sql);
					s.close();
				} catch (SQLException e) {
					throw new DBException(e.getMessage(), e);
				}
			}
		}
	}
}
