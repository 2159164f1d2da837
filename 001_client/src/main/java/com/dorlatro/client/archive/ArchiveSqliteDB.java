/*
 * Stores and queries call-recording rows in the Recording table of one SQLite database file,
 * implementing the RecordingDB interface. Search and filter criteria trees are turned into a WHERE
 * clause by the getSql overloads. The count, sum, find, delete and annotate methods append that
 * clause to their statements, and result rows become RecordingDTO objects in getDtoList. Stored
 * file names carry a /var/calls/ prefix that getDtoList maps to the database file's directory and
 * getFileName maps back. The connection exists only between open() and close(): counting and
 * finding return 0, false or an empty list while closed, whereas insert, refresh, delete, annotate
 * and flag throw DBException. Records count as this database's own (isMine) by absolute file path
 * and positive key, and the list forms of refresh, delete, annotate and flag act on such records
 * only.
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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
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

//------------------------------------------------------------------------------
public class ArchiveSqliteDB implements RecordingDB
{
    //--------------------------------------------------------------------------
    private static Logger logger = LoggerFactory.getLogger( ArchiveSqliteDB.class);
    
    //--------------------------------------------------------------------------
    private static final String RECORDING_TABLE_NAME = "Recording";
    
    /**
     * Bit masks packed into the integer attributes column, combined by OR; a locked emergency
     * recording stores 0x08 | 0x10 = 0x18 (24). getDtoList, insert and the criteria and flag SQL
     * all rely on these same values.
     */
    private static final short DAMAGED_ATTR = 0x01;
    private static final short TIMEDOUT_ATTR = 0x02;
    private static final short CONTINUED_ATTR = 0x04;
    private static final short LOCKED_ATTR = 0x08;
    private static final short EMERGENCY_ATTR = 0x10;
    private static final short BROADCAST_ATTR = 0x20;
    private static final short MULTICAST_ATTR = 0x40;
    
    //--------------------------------------------------------------------------
    private File dbFile;
    /**
     * Directory holding the database file; it is the local root that replaces the stored
     * /var/calls/ prefix in recording file names.
     */
    private File baseDir;
    /**
     * Null until open() succeeds and null again after close(); every statement in this class is
     * created on it.
     */
    private Connection dbConnection;
    /**
     * Mirrors whether dbConnection is usable; isOpen() reads only this flag.
     */
    private boolean open;
    
    //--------------------------------------------------------------------------
    private void checkOpen()
    throws DBException
    {
        // Used by the writing and refresh methods, which fail with DBException when closed; the
        // counting and finding methods test isOpen() themselves and answer with an empty result
        // instead.
        if( !isOpen())
            throw new DBException( "No connection to DB.");
    }
    
    //--------------------------------------------------------------------------
    private boolean isMine( RecordingDTO dto)
    {
        // A DTO belongs here only if getDtoList stamped it with this exact absolute path and it
        // carries a positive key; DTOs from another archive, or never stored, fail the test and
        // are skipped or matched by file name by the caller.
        return dto != null
            && dto.db.compareTo( dbFile.getAbsolutePath()) == 0
            && dto.dbId > 0;
    }
    
    //--------------------------------------------------------------------------
    private String getEscapedValue( String value)
    {
        // Doubles each single quote so the value can sit inside a SQL string literal, e.g. O'Neil
        // becomes O''Neil; null passes through unchanged.
        String escapedValue = value;
        if( escapedValue != null)
            escapedValue = escapedValue.replaceAll( "'", "''");
        return escapedValue;
    }
    
    //--------------------------------------------------------------------------
    private String getSql( RecordingCriterionGroup criterionGroup)
    {
        // Builds one parenthesised group. A group with a conjunction is prefixed with AND or OR so
        // that groups can be concatenated directly: a group without a conjunction followed by an
        // OR group gives (x == 1) OR (y == 2).
        StringBuffer sb = new StringBuffer();
        if( criterionGroup.getConjunction() != null)
        {
            switch( criterionGroup.getConjunction())
            {
                case AND:
                    sb.append( " AND (");
                    break;
                case OR:
                    sb.append( " OR (");
                    break;
            }
        }
        else
            sb.append( "(");
        
        // Members are emitted in list order; a nested group recurses and supplies its own leading
        // conjunction, while a plain criterion gets its conjunction written just before its column
        // name.
        List<Joinable> joinableList = criterionGroup.getCriterionList();
        for( Joinable j : joinableList)
        {
            if( j instanceof RecordingCriterionGroup)
            {
                RecordingCriterionGroup rcg = (RecordingCriterionGroup)j;
                sb.append( getSql( rcg));
            }
            else
            {
                // A criterion without a conjunction, such as the first one of a group, gets
                // nothing in front of its column name.
                if( j.getConjunction() != null)
                {
                    switch( j.getConjunction())
                    {
                        case AND:
                            sb.append( " AND ");
                            break;
                        case OR:
                            sb.append( " OR ");
                            break;
                    }
                }
                
                // String criteria map each attribute to its column; the column name ends with a
                // space so the comparator text can follow it directly.
                if( j instanceof RecordingStringAttributeCriterion)
                {
                    RecordingStringAttributeCriterion c = (RecordingStringAttributeCriterion)j;
                    switch( c.getAttribute())
                    {
                        case FROM_NUMBER:
                            sb.append( "mapFromCli ");
                            break;
                        case TO_NUMBER:
                            sb.append( "mapToCli ");
                            break;
                        case FROM_EXTENSION:
                            sb.append( "fromExtension ");
                            break;
                        case TO_EXTENSION:
                            sb.append( "toExtension ");
                            break;
                        case AGENT:
                            sb.append( "agentName ");
                            break;
                        case DTMF:
                            sb.append( "dtmfDigits ");
                            break;
                        case NOTES:
                            sb.append( "notes ");
                            break;
                    }
                    
                    String value = c.getValue();
                    // Notes are stored encoded by DBCodec, so the search value goes through
                    // encodeForSql to be compared against the stored form; the other text columns
                    // are compared with the value as given.
                    if( c.getAttribute() == RecordingAttribute.NOTES)
                        value = DBCodec.encodeForSql( value);
                    // Each value is quoted after its quotes are doubled. PATTERN uses LIKE with
                    // backslash as escape character, so a literal % or _ in the pattern needs a
                    // preceding backslash.
                    switch( c.getComparator())
                    {
                        case IS:
                            sb.append( "== '" + getEscapedValue( value) + "'");
                            break;
                        case IS_NOT:
                            sb.append( "!= '" + getEscapedValue( value) + "'");
                            break;
                        case PATTERN:
                            sb.append( "LIKE '" + getEscapedValue( value) + "' ESCAPE '\\'");
                            break;
                    }
                }
                else if( j instanceof RecordingIntegerAttributeCriterion)
                {
                    // Integer criteria compare the column numerically with the value written as an
                    // int, e.g. CHANNEL with MORE and 3 yields channelNumber > 3.
                    RecordingIntegerAttributeCriterion c = (RecordingIntegerAttributeCriterion)j;
                    switch( c.getAttribute())
                    {
                        case DIRECTION:
                            sb.append( "callDirection ");
                            break;
                        case CHANNEL:
                            sb.append( "channelNumber ");
                            break;
                    }
                    
                    switch( c.getComparator())
                    {
                        case IS:
                            sb.append( "== " + c.getValue().intValue());
                            break;
                        case IS_NOT:
                            sb.append( "!= " + c.getValue().intValue());
                            break;
                        case LESS:
                            sb.append( "< " + c.getValue().intValue());
                            break;
                        case MORE:
                            sb.append( "> " + c.getValue().intValue());
                            break;
                    }
                }
                else if( j instanceof RecordingLongAttributeCriterion)
                {
                    RecordingLongAttributeCriterion c = (RecordingLongAttributeCriterion)j;
                    switch( c.getAttribute())
                    {
                        // The timestamp is split into UTC date and time strings matching the
                        // startDateGMT and startTimeGMT columns. Both formats are fixed-width and
                        // zero-padded, so text comparison orders them in time; milliseconds are
                        // dropped, so two instants within the same second compare equal under IS.
                        case START_AT:
                            Date d = new Date( c.getValue());
                            SimpleDateFormat sdfDate = new SimpleDateFormat( "yyyy.MM.dd");
                            sdfDate.setTimeZone( TimeZone.getTimeZone( "UTC"));
                            String dateValue = sdfDate.format( d);
                            SimpleDateFormat sdfTime = new SimpleDateFormat( "HH:mm:ss");
                            sdfTime.setTimeZone( TimeZone.getTimeZone( "UTC"));
                            String timeValue = sdfTime.format( d);
                            // The parentheses keep the OR inside BEFORE and AFTER from binding to
                            // the conjunctions around this criterion.
                            sb.append( "(");
                            switch( c.getComparator())
                            {
                                case IS:
                                    sb.append( "startDateGMT == '" + dateValue + "' AND startTimeGMT == '" + timeValue + "'");
                                    break;
                                case IS_NOT:
                                    sb.append( "NOT (startDateGMT == '" + dateValue + "' AND startTimeGMT == '" + timeValue + "')");
                                    break;
                                // Earlier means an earlier date, or the same date with an earlier
                                // time; for 02:00:00 on some day this matches every prior day plus
                                // times before 02:00:00 on that day.
                                case BEFORE:
                                    sb.append( "(");
                                    sb.append( "startDateGMT < '" + dateValue + "'");
                                    sb.append( ") OR (");
                                    sb.append( "startDateGMT == '" + dateValue + "' AND startTimeGMT < '" + timeValue + "'");
                                    sb.append( ")");
                                    break;
                                // Mirror of BEFORE: a later date, or the same date with a later
                                // time.
                                case AFTER:
                                    sb.append( "(");
                                    sb.append( "startDateGMT > '" + dateValue + "'");
                                    sb.append( ") OR (");
                                    sb.append( "startDateGMT == '" + dateValue + "' AND startTimeGMT > '" + timeValue + "'");
                                    sb.append( ")");
                                    break;
                            }
                            sb.append( ")");
                            break;
                        case DURATION:
                            switch( c.getComparator())
                            {
                                // Equality covers a window of 1000 units starting at the value:
                                // 5000 matches 5000 through 5999, as BETWEEN includes both ends;
                                // IS_NOT excludes the same window.
                                case IS:
                                    sb.append( "(");
                                    sb.append( "callLength BETWEEN " + c.getValue() + " AND " + (c.getValue() + 999));
                                    sb.append( ")");
                                    break;
                                case IS_NOT:
                                    sb.append( "(");
                                    sb.append( "callLength NOT BETWEEN " + c.getValue() + " AND " + (c.getValue() + 999));
                                    sb.append( ")");
                                    break;
                                case LESS:
                                    // LESS and MORE compare strictly against the bare value,
                                    // without the window used by IS and IS_NOT.
                                    sb.append( "callLength < " + c.getValue().longValue());
                                    break;
                                case MORE:
                                    sb.append( "callLength > " + c.getValue().longValue());
                                    break;
                            }
                            break;
                    }
                }
                else if( j instanceof RecordingBitSetAttributeCriterion)
                {
                    RecordingBitSetAttributeCriterion c = (RecordingBitSetAttributeCriterion)j;
                    
                    // Parenthesised so the AND chain below stays one term for the surrounding
                    // conjunction.
                    sb.append( "(");
                    
                    switch( c.getAttribute())
                    {
                        case FLAGS:
                            BitSet v = c.getValue();
                            switch( c.getComparator())
                            {
                                case IS:
                                    // Bit positions read from the BitSet: 0 tagged, 1 archived, 2
                                    // damaged, 3 continued, 5 locked, 6 emergency, 7 broadcast, 8
                                    // multicast; other positions are not read.
                                    sb.append( "tagged == " + (v.get( 0) ? "1" : "0"));
                                    sb.append( " AND archived == " + (v.get( 1) ? "1" : "0"));
                                    short value = 0;
                                    if( v.get( 5))
                                        value |= LOCKED_ATTR;
                                    if( v.get( 3))
                                        value |= CONTINUED_ATTR;
                                    if( v.get( 2))
                                        value |= DAMAGED_ATTR;
                                    if( v.get( 6))
                                        value |= EMERGENCY_ATTR;
                                    if( v.get( 7))
                                        value |= BROADCAST_ATTR;
                                    if( v.get( 8))
                                        value |= MULTICAST_ATTR;
                                    // The timed-out bit is never taken from the BitSet; listing
                                    // both value and value | TIMEDOUT_ATTR makes the test ignore
                                    // it. Example: bits 0 and 5 give tagged == 1 AND archived == 0
                                    // AND attributes IN (8,10).
                                    sb.append( " AND attributes IN (");
                                    sb.append( value + "," + (value | TIMEDOUT_ATTR));
                                    sb.append( ")");
                                    break;
                                case IS_NOT:
                                    // IS_NOT is the negation of the whole IS test.
                                    sb.append( "NOT (tagged == " + (v.get( 0) ? "1" : "0"));
                                    sb.append( " AND archived == " + (v.get( 1) ? "1" : "0"));
                                    // The mask is rebuilt exactly as for IS; the extra closing
                                    // parenthesis after the IN list ends the NOT opened above.
                                    value = 0;
                                    if( v.get( 5))
                                        value |= LOCKED_ATTR;
                                    if( v.get( 3))
                                        value |= CONTINUED_ATTR;
                                    if( v.get( 2))
                                        value |= DAMAGED_ATTR;
                                    if( v.get( 6))
                                        value |= EMERGENCY_ATTR;
                                    if( v.get( 7))
                                        value |= BROADCAST_ATTR;
                                    if( v.get( 8))
                                        value |= MULTICAST_ATTR;
                                    sb.append( " AND attributes IN (");
                                    sb.append( value + "," + (value | TIMEDOUT_ATTR));
                                    sb.append( "))");
                                    break;
                            }
                            break;
                    }
                    
                    sb.append( ")");
                }
                else if( j instanceof RecordingBooleanAttributeCriterion)
                {
                    RecordingBooleanAttributeCriterion c = (RecordingBooleanAttributeCriterion)j;

                    // Only LOCKED is handled, and it tests just the 0x08 bit, so other attribute
                    // bits do not affect the result: attributes 0x1A passes LOCKED IS true because
                    // 0x1A & 8 is 8.
                    sb.append( "(");
                    
                    switch( c.getAttribute())
                    {
                        case LOCKED:
                            switch( c.getComparator())
                            {
                                case IS:
                                    if( c.getValue())
                                        sb.append( "(attributes & " + LOCKED_ATTR + ") == " + LOCKED_ATTR);
                                    else
                                        sb.append( "(attributes & " + LOCKED_ATTR + ") != " + LOCKED_ATTR);                                        
                                    break;
                                case IS_NOT:
                                    // IS_NOT with true is the same test as IS with false, and
                                    // IS_NOT with false the same as IS with true.
                                    if( c.getValue())
                                        sb.append( "(attributes & " + LOCKED_ATTR + ") != " + LOCKED_ATTR);
                                    else
                                        sb.append( "(attributes & " + LOCKED_ATTR + ") == " + LOCKED_ATTR);
                                    break;
                            }
                            break;
                    }
                    
                    sb.append( ")");
                }
            }
        }
        
        // Closes the parenthesis opened together with the group's own conjunction prefix.
        sb.append( ")");
        
        return sb.toString();
    }

    //--------------------------------------------------------------------------
    private String getSql( RecordingCriteria criteria)
    {
        // Absent or match-all criteria add no condition; the empty string tells the caller to
        // leave the clause out.
        if( criteria == null || RecordingCriteriaUtility.isMatchAllCriteria( criteria))
            return "";
            
        StringBuffer sb = new StringBuffer();
        
        List<RecordingCriterionGroup> rcgList = criteria.getCriterionGroupList();
        // Groups are concatenated as they are; each group after the first relies on its own
        // conjunction prefix to join the previous one.
        for( RecordingCriterionGroup rcg : rcgList)
            sb.append( getSql( rcg));
        
        return sb.toString();
    }

    //--------------------------------------------------------------------------
    private String getSql( RecordingCriteria searchCriteria, RecordingCriteria filterCriteria)
    {
        // Search and filter must both hold. With search (a) and filter (b) the result is WHERE
        // ((a)) AND ((b)); with only one side, just that side is wrapped; with neither, an empty
        // string so the statement has no WHERE at all.
        String searchWhere = getSql( searchCriteria);
        String filterWhere = getSql( filterCriteria);
        
        if( "".compareTo( searchWhere) == 0 && "".compareTo( filterWhere) == 0)
            return "";

        StringBuffer sb = new StringBuffer();
        
        sb.append( " WHERE ");
        if( "".compareTo( searchWhere) != 0)
        {
            sb.append( "(" + searchWhere + ")");
            if( "".compareTo( filterWhere) != 0)
                sb.append( " AND ");
        }
        if( "".compareTo( filterWhere) != 0)
            sb.append( "(" + filterWhere + ")");
        
        return sb.toString();
    }

    //--------------------------------------------------------------------------
    private String getDefaultOrderBy()
    {
        // Newest first by startDateTime; used by both find overloads and by the list form of
        // refresh.
        return " ORDER BY startDateTime DESC";
    }
    
    //--------------------------------------------------------------------------
    private List<RecordingDTO> getDtoList( ResultSet resultSet)
    throws DBException
    {
        // A null result set gives a fresh empty list, which the closed and nothing-to-look-up
        // cases use as their answer.
        List<RecordingDTO> dtoList = new ArrayList<RecordingDTO>();
        if( resultSet == null)
            return dtoList;
        
        try
        {
            // Each row becomes one DTO stamped with this database's path, its key and the base
            // directory, which later lets isMine and getFileName recognise it.
            while( resultSet.next())
            {
                RecordingDTO dto = new RecordingDTO();
                
                dto.db = dbFile.getAbsolutePath();
                // pKey is the key that isMine, refresh, delete, annotate and flag work with.
                dto.dbId = resultSet.getLong( "pKey");
                dto.baseDir = baseDir.getAbsolutePath();
                dto.fileName = resultSet.getString( "originalFileName");
                // Stored file names use the path prefix /var/calls/. Here that prefix is mapped to
                // this DB's directory, using the platform's separators. Example: /var/calls/a/b.wav
                // becomes <baseDir>/a/b.wav (<baseDir>\a\b.wav on Windows).
                String prefix = baseDir.getAbsolutePath();
                // The separator is added only when missing, so exactly one ends up between the
                // directory and the relative path.
                if( !prefix.endsWith( File.separator))
                    prefix += File.separator;
                dto.fileName = dto.fileName.replace( "/var/calls/", prefix);
                // Forward slashes left in the relative part are also turned into the platform
                // separator.
                dto.fileName = dto.fileName.replace( '/', File.separatorChar);
                dto.fileSize = resultSet.getLong( "fileSize");
                dto.startDateTime = resultSet.getLong( "startDateTime");
                dto.duration = resultSet.getLong( "callLength");
                dto.channelNo = resultSet.getInt( "channelNumber");
                dto.recorderId = resultSet.getString( "recorderID");
                dto.fromNumber = resultSet.getString( "mapFromCli");
                dto.toNumber = resultSet.getString( "mapToCli");
                dto.fromExtension = resultSet.getString( "fromExtension");
                dto.toExtension = resultSet.getString( "toExtension");
                dto.direction = resultSet.getInt( "callDirection");
                dto.dtmfDigits = resultSet.getString( "dtmfDigits");
                dto.agentName = resultSet.getString( "agentName");
                // Notes are decoded here; insert and annotate store them encoded with
                // DBCodec.encode.
                dto.notes = DBCodec.decode( resultSet.getString( "notes"));
                dto.tagged = resultSet.getBoolean( "tagged");
                dto.archived = resultSet.getBoolean( "archived");
                // The attributes bitfield is unpacked into separate booleans with the masks above;
                // 0x0A, for example, sets only timedout and locked.
                dto.damaged = (resultSet.getInt( "attributes") & DAMAGED_ATTR) != 0;
                dto.timedout = (resultSet.getInt( "attributes") & TIMEDOUT_ATTR) != 0;
                dto.continued = (resultSet.getInt( "attributes") & CONTINUED_ATTR) != 0;
                dto.locked = (resultSet.getInt( "attributes") & LOCKED_ATTR) != 0;
                dto.emergency = (resultSet.getInt( "attributes") & EMERGENCY_ATTR) != 0;
                dto.broadcast = (resultSet.getInt( "attributes") & BROADCAST_ATTR) != 0;
                dto.multicast = (resultSet.getInt( "attributes") & MULTICAST_ATTR) != 0;
                dto.fromCli = resultSet.getString( "rawFromCli");
                dto.toCli = resultSet.getString( "rawToCli");
                // Local and UTC start date and time are kept as the stored strings, not converted.
                dto.startDateLocal = resultSet.getString( "startDate");
                dto.startTimeLocal = resultSet.getString( "startTime");
                dto.startDateUtc = resultSet.getString( "startDateGMT");
                dto.startTimeUtc = resultSet.getString( "startTimeGMT");
                dto.lables = resultSet.getLong( "labels");
                dto.audioEncoding = resultSet.getShort( "audioEncoding");
                
                dtoList.add( dto);
            }
        }
        catch( SQLException e) 
        {
            // The SQL error is logged here and rethrown wrapped in DBException, so callers see one
            // exception type.
            logger.error( "Archive DB unexpected problem", e);
            throw new DBException( e.getMessage(), e);
        }
        
        return dtoList;
    }
    
    //--------------------------------------------------------------------------
    private String getFileName( RecordingDTO dto)
    {
        // Reverses the path mapping of getDtoList to get the form stored in originalFileName: for
        // a local file, <baseDir>/a/b.wav (or the same with backslashes) becomes
        // /var/calls/a/b.wav.
        String prefix = dto.baseDir;
        // A recorder's file (scp://host:port/var/calls/...) keeps its path on the recorder.
        if( dto.isRemoteFile())
            prefix += "/var/calls/";
        else if( !prefix.endsWith( File.separator))
            prefix += File.separator;
        // Every occurrence of the prefix is replaced, not only a leading one.
        String fileName = dto.fileName.replace( prefix, "/var/calls/");
        // The regex matches one backslash, so Windows separators left after the replacement become
        // the stored forward-slash form.
        fileName = fileName.replaceAll( "\\\\", "/");
        return fileName;
    }
    
    //--------------------------------------------------------------------------
    // API
    //--------------------------------------------------------------------------
    public ArchiveSqliteDB( File dbFile)
    throws DBException
    {
        // Only checks the file and loads the SQLite JDBC driver; no connection exists until open()
        // is called. A null or missing file raises IllegalArgumentException rather than creating a
        // new database.
        super();
        
        if( dbFile == null || !dbFile.exists())
            throw new IllegalArgumentException( "Missing DB file");
        
        if( logger.isDebugEnabled())
            logger.debug( "Archive SQLite DB for " + dbFile.getAbsolutePath() + " starting ...");
        
        this.dbFile = dbFile;
        // Recording file names are resolved relative to the directory that holds the database
        // file.
        this.baseDir = this.dbFile.getParentFile();
        this.dbConnection = null;
        this.open = false;
        
        try 
        {
            // Loading the driver class registers it with DriverManager, so the jdbc:sqlite URL
            // used in open() can be resolved.
            Class.forName( "org.sqlite.JDBC");
        } 
        catch( ClassNotFoundException e) 
        {
            // A missing driver surfaces as DBException from the constructor, before any connection
            // attempt.
            throw new DBException( "Missing SQLite JDBC driver", e);
        }
        
        if( logger.isDebugEnabled())
            logger.debug( "Archive SQLite DB for " + dbFile.getAbsolutePath() + " ready");
    }

    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Identity rests only on the database file, matching equals; two instances for the same
        // File are equal whether open or not.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dbFile == null) ? 0 : dbFile.hashCode());
        return result;
    }

    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object obj)
    {
        if( this == obj)
            return true;
        if( obj == null)
            return false;
        if( getClass() != obj.getClass())
            return false;
        ArchiveSqliteDB other = (ArchiveSqliteDB)obj;
        // File objects compare their pathnames without resolving them, so a relative and an
        // absolute path to the same file are unequal here.
        if( dbFile == null)
        {
            if( other.dbFile != null)
                return false;
        }
        else if( !dbFile.equals( other.dbFile))
            return false;
        return true;
    }

    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The absolute path is the same string stored into each DTO's db field and compared by
        // isMine.
        return dbFile.getAbsolutePath();
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#open()
     */
    @Override
    public void open()
    throws DBException
    {
        // Calling open twice keeps the existing connection.
        if( isOpen())
        {
            return;
        }
        
        try 
        {
            // The SQLite driver opens the file at its absolute path; open is set only after this
            // succeeds, so a failure leaves the instance closed.
            this.dbConnection = 
                DriverManager.getConnection( "jdbc:sqlite:" + this.dbFile.getAbsolutePath());
        }
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
        
        this.open = true;
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#isOpen()
     */
    @Override
    public boolean isOpen()
    {
        return this.open;
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#close()
     */
    @Override
    public void close()
    {
        // Close errors are ignored; the instance is marked closed and the connection dropped
        // either way, so open() can connect again later.
        if( isOpen())
        {
            try
            {
                this.dbConnection.close();
            }
            catch( SQLException e)
            {}
            this.open = false;
            this.dbConnection = null;
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#getCount(com.dorlatro.client.db.search.RecordingCriteria, com.dorlatro.client.db.search.RecordingCriteria)
     */
    @Override
    public long getCount( RecordingCriteria searchCriteria, RecordingCriteria filterCriteria)
    throws DBException
    {
        // While closed this reports 0 instead of throwing; getFileSize, exists and both find
        // methods answer the same way with 0, false or an empty list.
        if( !isOpen())
            return 0;
        
        // The criteria clause is appended directly; with no criteria every row is counted.
        String sql = "SELECT COUNT(*) FROM " + RECORDING_TABLE_NAME + getSql( searchCriteria, filterCriteria);
        if( logger.isDebugEnabled())
            logger.debug( sql);
        
        try 
        {
            Statement s = this.dbConnection.createStatement();
            ResultSet rs = s.executeQuery( sql);
            
            // Reads the single aggregate column of the one result row.
            long count = rs.getLong( 1);
            
            s.close();
            
            return count;
        } 
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#getFileSize(com.dorlatro.client.db.search.RecordingCriteria, com.dorlatro.client.db.search.RecordingCriteria)
     */
    @Override
    public long getFileSize( RecordingCriteria searchCriteria, RecordingCriteria filterCriteria)
    throws DBException
    {
        if( !isOpen())
            return 0;
        
        // Sums the stored fileSize of all matching rows, not the sizes of the files on disk.
        String sql = "SELECT SUM(fileSize) FROM " + RECORDING_TABLE_NAME + getSql( searchCriteria, filterCriteria);
        if( logger.isDebugEnabled())
            logger.debug( sql);
        
        try 
        {
            Statement s = this.dbConnection.createStatement();
            ResultSet rs = s.executeQuery( sql);
            
            // With no matching rows SUM yields SQL NULL, which getLong reports as 0.
            long fileSize = rs.getLong( 1);
            
            s.close();
            
            return fileSize;
        } 
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#exists(com.dorlatro.client.db.RecordingDTO)
     */
    @Override
    public boolean exists( RecordingDTO dto)
    throws DBException
    {
        if( !isOpen())
            return false;
        
        // A DTO from this database is looked up by key; any other DTO is looked up by its file
        // name translated into the stored /var/calls/ form.
        boolean exists = false;
        if( isMine( dto))
        {
            String sql = "SELECT COUNT(*) FROM " + RECORDING_TABLE_NAME + " WHERE pkey=" + dto.dbId;
            if( logger.isDebugEnabled())
                logger.debug( sql);
            
            try 
            {
                Statement s = this.dbConnection.createStatement();
                ResultSet rs = s.executeQuery( sql);
                
                // Any count above zero means the row is present.
                exists = rs.getLong( 1) > 0;
                
                s.close();
            } 
            catch( SQLException e) 
            {
                throw new DBException( e.getMessage(), e);
            }
        }
        else
        {
            String fileName = getFileName( dto);
            // The translated name is quoted with doubled single quotes and must match
            // originalFileName exactly.
            String sql = "SELECT COUNT(*) FROM " + RECORDING_TABLE_NAME + " WHERE originalFileName='" + getEscapedValue( fileName) + "'";
            if( logger.isDebugEnabled())
                logger.debug( sql);
            
            try 
            {
                Statement s = this.dbConnection.createStatement();
                ResultSet rs = s.executeQuery( sql);
                
                exists = rs.getLong( 1) > 0;
                
                s.close();
            } 
            catch( SQLException e) 
            {
                throw new DBException( e.getMessage(), e);
            }
        }
        
        return exists;
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#insert(com.dorlatro.client.db.RecordingDTO)
     */
    @Override
    public void insert( RecordingDTO dto)
    throws DBException
    {
        // Builds a positional INSERT that lists every column of the table in order: NULL for the
        // first column, literals for columns this code does not fill, and 25 placeholders bound
        // below in the same order.
        checkOpen();
        
        StringBuffer sql = new StringBuffer();
        
        // No column list is given, so values map to the table's columns purely by position.
        sql.append( "INSERT INTO " + RECORDING_TABLE_NAME + " VALUES (");
        sql.append( "NULL,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        // An empty string fills the column between the duration and notes values.
        sql.append( "'',");
        sql.append( "?,");
        sql.append( "?,");
        // A fixed 0 fills the column between the archived and tagged values.
        sql.append( "0,");
        sql.append( "?,");
        // The DTO's flag booleans are packed into one attributes value, the inverse of getDtoList;
        // damaged and locked give 0x01 | 0x08 = 9.
        short attributes = 0;
        if( dto.damaged)
        {
            attributes |= DAMAGED_ATTR;
        }
        if( dto.timedout)
        {
            attributes |= TIMEDOUT_ATTR;
        }
        if( dto.continued)
        {
            attributes |= CONTINUED_ATTR;
        }
        if( dto.locked)
        {
            attributes |= LOCKED_ATTR;
        }
        if( dto.emergency)
        {
            attributes |= EMERGENCY_ATTR;
        }
        if( dto.broadcast)
        {
            attributes |= BROADCAST_ATTR;
        }
        if( dto.multicast)
        {
            attributes |= MULTICAST_ATTR;
        }
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        // A fixed -1 fills the column between the audioEncoding and agentName values.
        sql.append( "-1,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        sql.append( "?,");
        // The size comes from the file on disk at dto.fileName, not from the DTO; File.length
        // gives 0 when the file does not exist.
        long fileSize = new File( dto.fileName).length();
        sql.append( "?,");
        // Two empty strings after fileSize close the row.
        sql.append( "'',");
        sql.append( "'')");
        
        if( logger.isDebugEnabled())
            logger.debug( sql.toString());
        
        try 
        {
            PreparedStatement s = this.dbConnection.prepareStatement( sql.toString());
            // Binding order must stay exactly in step with the placeholder order above; one shift
            // stores every later value in the wrong column.
            int i = 1;
            // The stored name uses the /var/calls/ form produced by getFileName.
            s.setString( i++, getFileName( dto));
            s.setInt( i++, dto.channelNo);
            s.setInt( i++, dto.direction);
            // String.valueOf writes a null field as the text null rather than SQL NULL.
            s.setString( i++, String.valueOf( dto.startDateLocal));
            s.setString( i++, String.valueOf( dto.startTimeLocal));
            s.setString( i++, String.valueOf( dto.startDateUtc));
            s.setString( i++, String.valueOf( dto.startTimeUtc));
            s.setLong( i++, dto.duration);
            // Optional text fields become empty strings when null; notes are encoded, matching the
            // decode in getDtoList.
            s.setString( i++, dto.notes == null ? "" : DBCodec.encode( dto.notes));
            s.setInt( i++, dto.archived ? 1 : 0);
            s.setInt( i++, dto.tagged ? 1 : 0);
            // The short attributes value is widened to int for binding.
            s.setInt( i++, attributes);
            s.setLong( i++, dto.startDateTime);
            s.setString( i++, String.valueOf( dto.recorderId));
            s.setInt( i++, dto.audioEncoding);
            s.setString( i++, dto.agentName == null ? "" : dto.agentName);
            s.setLong( i++, dto.lables);
            s.setString( i++, dto.toExtension == null ? "" : dto.toExtension);
            s.setString( i++, dto.fromExtension == null ? "" : dto.fromExtension);
            s.setString( i++, dto.toCli == null ? "" : dto.toCli);
            s.setString( i++, dto.fromCli == null ? "" : dto.fromCli);
            s.setString( i++, dto.toNumber == null ? "" : dto.toNumber);
            s.setString( i++, dto.fromNumber == null ? "" : dto.fromNumber);
            s.setString( i++, dto.dtmfDigits == null ? "" : dto.dtmfDigits);
            s.setLong( i++, fileSize);
            s.executeUpdate();
            
            s.close();
        } 
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#insert(java.util.List)
     */
    @Override
    public void insert( List<RecordingDTO> dtoList)
    throws DBException
    {
        checkOpen();
        
        // Each row is its own INSERT; with JDBC's default auto-commit, a failure part-way leaves
        // the earlier rows stored.
        for( RecordingDTO dto : dtoList)
            insert( dto);
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#find(com.dorlatro.client.db.search.RecordingCriteria, com.dorlatro.client.db.search.RecordingCriteria)
     */
    @Override
    public List<RecordingDTO> find( RecordingCriteria searchCriteria, RecordingCriteria filterCriteria)
    throws DBException
    {
        // A closed database yields an empty list instead of an error.
        if( !isOpen())
            return getDtoList( null);

        // All matching rows, newest first, with no limit applied.
        String sql = "SELECT * FROM " + RECORDING_TABLE_NAME + getSql( searchCriteria, filterCriteria) + getDefaultOrderBy();
        if( logger.isDebugEnabled())
            logger.debug( sql);
        
        try 
        {
            // A forward-only, read-only cursor suffices because getDtoList reads each row once.
            Statement s = this.dbConnection.createStatement( 
                ResultSet.TYPE_FORWARD_ONLY, 
                ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = s.executeQuery( sql);
            
            // Rows are copied into DTOs before the statement is closed, since closing a statement
            // also closes its result set.
            List<RecordingDTO> dtoList = getDtoList( rs);
            
            s.close();
            
            return dtoList;
        } 
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#findYoungest()
     */
    @Override
    public RecordingDTO findYoungest()
    throws DBException
    {
        // Always throws DBException, whether the database is open or not.
        throw new DBException( "Not supported");
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#findOldest()
     */
    @Override
    public RecordingDTO findOldest()
    throws DBException
    {
        // Always throws DBException, like findYoungest.
        throw new DBException( "Not supported");
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#find(long, int, com.dorlatro.client.db.search.RecordingCriteria, com.dorlatro.client.db.search.RecordingCriteria)
     */
    @Override
    public List<RecordingDTO> find( long startRow, int pageSize, 
                                    RecordingCriteria searchCriteria, RecordingCriteria filterCriteria)
    throws DBException
    {
        if( !isOpen())
            return getDtoList( null);

        // Paging applies after the ordering: LIMIT 100 OFFSET 200 returns the third block of 100
        // newest-first rows, since startRow counts rows, not pages.
        String sql = "SELECT * FROM " + RECORDING_TABLE_NAME + getSql( searchCriteria, filterCriteria) + getDefaultOrderBy()
            + " LIMIT " + pageSize + " OFFSET " + startRow;
        if( logger.isDebugEnabled())
            logger.debug( sql);
        
        try 
        {
            Statement s = this.dbConnection.createStatement( 
                ResultSet.TYPE_FORWARD_ONLY, 
                ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = s.executeQuery( sql);
            
            List<RecordingDTO> dtoList = getDtoList( rs);
            
            s.close();
            
            return dtoList;
        } 
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#refresh(com.dorlatro.client.db.RecordingDTO)
     */
    @Override
    public RecordingDTO refresh( RecordingDTO dto)
    throws DBException
    {
        checkOpen();
        
        // A DTO from another database gives null without querying.
        if( !isMine( dto))
            return null;
        
        String sql = "SELECT * FROM " + RECORDING_TABLE_NAME + " WHERE pkey=" + dto.dbId;
        if( logger.isDebugEnabled())
            logger.debug( sql);
        
        try 
        {
            Statement s = this.dbConnection.createStatement();
            ResultSet rs = s.executeQuery( sql);
            
            List<RecordingDTO> dtoList = getDtoList( rs);
            
            s.close();
            // Null also when the row has been deleted since the DTO was read.
            return( dtoList.size() > 0 ? dtoList.get( 0) : null);
        } 
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#refresh(java.util.List)
     */
    @Override
    public List<RecordingDTO> refresh( List<RecordingDTO> dtoList)
    throws DBException
    {
        checkOpen();
        
        // Starts from an empty list that is returned unchanged when no key can be looked up.
        List<RecordingDTO> newDtoList = getDtoList( null);
        if( dtoList == null || dtoList.size() <= 0)
            return newDtoList;
        
        StringBuffer pKeyList = new StringBuffer();
        pKeyList.append( "(");
        // Builds a key list such as (3,7,12) from this database's DTOs only; foreign entries are
        // skipped silently.
        for( RecordingDTO dto : dtoList)
            if( isMine( dto))
                pKeyList.append( dto.dbId + ",");
        
        // Only the opening parenthesis means no key was added.
        if( pKeyList.length() <= 1)
            return newDtoList;
        
        // Drops the trailing comma left by the loop.
        pKeyList.deleteCharAt( pKeyList.length() - 1);
        pKeyList.append( ")");
        
        // The result follows the newest-first order, not the input order, and omits rows no longer
        // present, so it can be shorter than the input.
        String sql = "SELECT * FROM " + RECORDING_TABLE_NAME + " WHERE pkey IN " + pKeyList.toString() + getDefaultOrderBy();
        if( logger.isDebugEnabled())
            logger.debug( sql);
        
        try 
        {
            Statement s = this.dbConnection.createStatement( 
                ResultSet.TYPE_FORWARD_ONLY, 
                ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = s.executeQuery( sql);
            
            newDtoList = getDtoList( rs);
            
            s.close();
        } 
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
        
        return newDtoList;
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#delete(com.dorlatro.client.db.search.RecordingCriteria, com.dorlatro.client.db.search.RecordingCriteria)
     */
    @Override
    public void delete( RecordingCriteria searchCriteria, RecordingCriteria filterCriteria)
    throws DBException
    {
        checkOpen();

        // With no search or filter condition the clause is empty and every row of the table is
        // deleted.
        String sql = "DELETE FROM " + RECORDING_TABLE_NAME + getSql( searchCriteria, filterCriteria);
        if( logger.isDebugEnabled())
            logger.debug( sql);
        
        try 
        {
            Statement s = this.dbConnection.createStatement();
            s.executeUpdate( sql);
            
            s.close();
        } 
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#delete(java.util.List)
     */
    @Override
    public void delete( List<RecordingDTO> dtoList)
    throws DBException
    {
        checkOpen();

        if( dtoList == null || dtoList.size() <= 0)
            return;
        
        // Same key-list building as the list refresh; DTOs from other databases are never deleted
        // here.
        StringBuffer pKeyList = new StringBuffer();
        pKeyList.append( "(");
        for( RecordingDTO dto : dtoList)
            if( isMine( dto))
                pKeyList.append( dto.dbId + ",");
        
        if( pKeyList.length() <= 1)
            return;
        
        pKeyList.deleteCharAt( pKeyList.length() - 1);
        pKeyList.append( ")");
        
        String sql = "DELETE FROM " + RECORDING_TABLE_NAME + " WHERE pkey IN " + pKeyList.toString();
        if( logger.isDebugEnabled())
            logger.debug( sql);
        
        try 
        {
            Statement s = this.dbConnection.createStatement();
            s.executeUpdate( sql);
            
            s.close();
        } 
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#delete(com.dorlatro.client.db.RecordingDTO)
     */
    @Override
    public void delete( RecordingDTO dto)
    throws DBException
    {
        checkOpen();
        
        // A DTO from another database is ignored without error.
        if( !isMine( dto))
            return;
        
        String sql = "DELETE FROM " + RECORDING_TABLE_NAME + " WHERE pkey = " + dto.dbId;
        if( logger.isDebugEnabled())
            logger.debug( sql);
        
        try 
        {
            Statement s = this.dbConnection.createStatement();
            s.executeUpdate( sql);
            
            s.close();
        } 
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#annotate(com.dorlatro.client.db.search.RecordingCriteria, com.dorlatro.client.db.search.RecordingCriteria, java.lang.String)
     */
    @Override
    public void annotate( RecordingCriteria searchCriteria, RecordingCriteria filterCriteria, String note)
    throws DBException
    {
        checkOpen();

        // Replaces, rather than appends to, the notes of all matching rows; the note is encoded
        // and then has its quotes doubled for the literal. With no criteria every row gets the
        // note.
        String sql = "UPDATE " + RECORDING_TABLE_NAME + " SET notes = '" + getEscapedValue( DBCodec.encode( note)) + "'" + getSql( searchCriteria, filterCriteria);
        if( logger.isDebugEnabled())
            logger.debug( sql);
        
        try 
        {
            Statement s = this.dbConnection.createStatement();
            s.executeUpdate( sql);
            
            s.close();
        } 
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#annotate(java.util.List, java.lang.String)
     */
    @Override
    public void annotate( List<RecordingDTO> dtoList, String note)
    throws DBException
    {
        checkOpen();

        if( dtoList == null || dtoList.size() <= 0)
            return;
        
        StringBuffer pKeyList = new StringBuffer();
        pKeyList.append( "(");
        for( RecordingDTO dto : dtoList)
            if( isMine( dto))
                pKeyList.append( dto.dbId + ",");
        
        if( pKeyList.length() <= 1)
            return;
        
        pKeyList.deleteCharAt( pKeyList.length() - 1);
        pKeyList.append( ")");
        
        // The same replacement, restricted to the keys of this database's DTOs collected above.
        String sql = "UPDATE " + RECORDING_TABLE_NAME + " SET notes = '" + getEscapedValue( DBCodec.encode( note)) + "' WHERE pkey IN " + pKeyList.toString();
        if( logger.isDebugEnabled())
            logger.debug( sql);
        
        try 
        {
            Statement s = this.dbConnection.createStatement();
            s.executeUpdate( sql);
            
            s.close();
        } 
        catch( SQLException e) 
        {
            throw new DBException( e.getMessage(), e);
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#flag(com.dorlatro.client.db.search.RecordingCriteria, com.dorlatro.client.db.search.RecordingCriteria, com.dorlatro.client.db.search.RecordingFlagsSet)
     */
    @Override
    public void flag( RecordingCriteria searchCriteria, RecordingCriteria filterCriteria, RecordingFlagsSet rfs)
    throws DBException
    {
        checkOpen();
        
        // Rows are flagged in pages of 100 found with the same criteria, each page handed to the
        // list form of flag.
        long rowCount = getCount( searchCriteria, filterCriteria);
        if( rowCount <= 0)
            return;
        
        // Example: 250 matching rows give 250 / 100 = 2 full pages, and the remainder raises it to
        // 3, starting at rows 200, 100 and 0.
        int pageSize = 100;
        long pageCount = rowCount / pageSize;
        if( rowCount > pageSize * pageCount)
            pageCount++;
        
        // The pages are worked from the last to the first: a flagged row may leave the match (as
        // when untagged recordings are tagged), which then shifts no row of a page still to come.
        for( long actualPageNo = pageCount - 1; actualPageNo >= 0; actualPageNo--)
        {
            // startRow is the offset of the page's first row in the newest-first order.
            long startRow = actualPageNo * pageSize;
            List<RecordingDTO> dtoList = find( startRow, pageSize, searchCriteria, filterCriteria);
            // The list form skips any DTO not from this database.
            flag( dtoList, rfs);
        }
    }
    
    //--------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.dorlatro.client.db.RecordingDB#flag(java.util.List, com.dorlatro.client.db.search.RecordingFlagsSet)
     */
    @Override
    public void flag( List<RecordingDTO> dtoList, RecordingFlagsSet rfs)
    throws DBException
    {
        // Each DTO of this database gets its own UPDATE; others are skipped.
        checkOpen();
        
        if( dtoList == null || dtoList.size() <= 0)
            return;
        
        for( RecordingDTO dto : dtoList)
        {
            if( !isMine( dto))
                continue;
            
            StringBuffer sb = new StringBuffer();
            // archived and tagged are set outright from the flag set, so a false flag clears one
            // set earlier.
            sb.append( "archived = " + (rfs.isArchived() ? "1" : "0"));
            sb.append( ", tagged = " + (rfs.isTagged() ? "1" : "0"));
            // Only the locked bit of attributes changes: the subselect reads the row's current
            // value, then | 8 sets LOCKED_ATTR or & -9 (every bit but 8) clears it; 0x0A becomes
            // 0x02 when unlocking and stays 0x0A when locking.
            sb.append( ", attributes = ((SELECT attributes FROM Recording WHERE pkey = " + dto.dbId + ") " + (rfs.isLocked() ? " | 8)" : " & -9)"));
            
            // The update touches only the row with this key.
            String sql = "UPDATE " + RECORDING_TABLE_NAME + " SET " + sb.toString() + " WHERE pkey = " + dto.dbId;
            if( logger.isDebugEnabled())
                logger.debug( sql);
            
            try 
            {
                Statement s = this.dbConnection.createStatement();
                s.executeUpdate( sql);
                
                s.close();
            } 
            catch( SQLException e) 
            {
                throw new DBException( e.getMessage(), e);
            }
        }
    }
}

//------------------------------------------------------------------------------
