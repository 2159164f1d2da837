/*
 * Stores and queries recording metadata in an H2 database through JPA, behind the RecordingDB
 * interface. Each instance holds one EntityManagerFactory built from a URL: an embedded file under
 * the base directory, a TCP server, or a factory passed in by the caller. open creates an
 * EntityManager and a RecordingMetaDataDAO over it, close drops both, and every read or write in
 * between goes through that DAO. Records cross the boundary as RecordingDTO: getRmd turns a DTO
 * into a RecordingMetaData entity with a base-relative file name and encoded notes, and getDto
 * reverses that. Bulk operations over criteria work in pages of 100 rows.
 */
package com.dorlatro.client.archive;

import com.dorlatro.client.db.RecordingDB;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.db.search.RecordingCriteria;
import com.dorlatro.client.db.search.RecordingFlagsSet;
import com.dorlatro.db.DBCodec;
import com.dorlatro.db.DBException;
import com.dorlatro.db.H2DBUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveH2DB implements RecordingDB
  {
    /**
     * Name of the persistence unit that Persistence.createEntityManagerFactory looks up. The
     * connection settings from createEmf override those of the unit.
     */
    private static final String PU_NAME = "RecordingArchiveDB";
    private static Logger logger = LoggerFactory.getLogger (ArchiveH2DB.class);
    private File baseDir;
    /**
     * Identity of this database. equals, hashCode and toString use it, getDto writes it into each
     * DTO's db field, and isMine compares against it.
     */
    private String dbUrl;
    private EntityManagerFactory emf;
    /**
     * A null em means closed, and isOpen tests only this. rmdDao is always set and cleared
     * together with em.
     */
    private EntityManager em;
    private RecordingMetaDataDAO rmdDao;

    /**
     * Writes and refresh call this and throw when closed, while getCount, getFileSize, exists and
     * find return 0, false or an empty list instead.
     */
    private void checkOpen () throws DBException
      {
        if (! isOpen ())
            throw new DBException ("No connection to DB.");
      }

    /**
     * A DTO counts as a row of this database only when its db string equals dbUrl exactly and its
     * id is positive. A DTO read from another database, or a new one with id 0, fails the test and
     * is skipped by the id-based operations.
     */
    private boolean isMine (RecordingDTO dto)
      {
        return (dto != null) && (dto.db.compareTo (dbUrl) == 0) && (dto.dbId > 0);
      }

    /**
     * Null in gives null out. Fields that the H2 table does not hold get fixed values: both CLI
     * fields null, lables 0 and audioEncoding -1.
     */
    private RecordingDTO getDto (RecordingMetaData rmd)
      {
        if (rmd == null)
            return null;

        RecordingDTO dto = new RecordingDTO ();

        dto.db = dbUrl;
        dto.dbId = rmd.getId ();
        dto.baseDir = baseDir.getAbsolutePath ();

        // The trailing separator lets the stored relative name be appended directly. For example,
        // base C:\arch and stored 7/x.wav give C:\arch\7/x.wav, which the next replace turns into
        // C:\arch\7\x.wav.
        String prefix = baseDir.getAbsolutePath ();
        if (! prefix.endsWith (File.separator))
            prefix += File.separator;

        // Stored names are relative with forward slashes. Here they are turned back into absolute
        // platform paths under the base directory, which is the reverse of getFileName.
        dto.fileName = prefix + rmd.getFileName ();
        dto.fileName = dto.fileName.replace ('/', File.separatorChar);

        dto.fileSize = rmd.getFileSize ();
        dto.channelNo = rmd.getChannelNo ();
        dto.recorderId = rmd.getRecorderId ();
        dto.fromNumber = rmd.getFromNumber ();
        dto.toNumber = rmd.getToNumber ();
        dto.fromExtension = rmd.getFromExtension ();
        dto.toExtension = rmd.getToExtension ();

        // Epoch milliseconds, as Date.getTime returns them. getRmd converts them back with new
        // Date.
        dto.startDateTime = rmd.getStartDateTime ().getTime ();
        dto.duration = rmd.getDuration ();
        dto.direction = rmd.getCallDirection ();
        dto.dtmfDigits = rmd.getDtmfDigits ();
        dto.agentName = rmd.getAgentName ();
        // getRmd stores notes through DBCodec.encode, so they are decoded here for the caller.
        dto.notes = DBCodec.decode (rmd.getNotes ());

        dto.tagged = rmd.getTagged ();
        dto.archived = rmd.getArchived ();
        dto.damaged = rmd.getDamaged ();
        dto.timedout = rmd.getTimedout ();
        dto.continued = rmd.getContinued ();
        dto.emergency = rmd.getEmergency ();
        dto.broadcast = rmd.getBroadcast ();
        dto.multicast = rmd.getMulticast ();
        dto.locked = rmd.getLocked ();

        dto.fromCli = null;
        dto.toCli = null;
        // The start as the SQLite archives hold it: local and UTC, yyyy.MM.dd and HH:mm:ss.
        SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy.MM.dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat ("HH:mm:ss");
        dto.startDateLocal = dateFormat.format (rmd.getStartDateTime ());
        dto.startTimeLocal = timeFormat.format (rmd.getStartDateTime ());
        // The same formatter objects are reused, and only their zone changes, so the local pair
        // must be formatted before this point. At UTC+2, a local 01:30 becomes UTC 23:30 of the
        // previous day, so the two date strings can differ.
        dateFormat.setTimeZone (TimeZone.getTimeZone ("UTC"));
        timeFormat.setTimeZone (TimeZone.getTimeZone ("UTC"));
        dto.startDateUtc = dateFormat.format (rmd.getStartDateTime ());
        dto.startTimeUtc = timeFormat.format (rmd.getStartDateTime ());
        dto.lables = 0;
        dto.audioEncoding = -1;

        return dto;
      }

    /**
     * A null list gives an empty, modifiable list. Entity order is kept.
     */
    private List<RecordingDTO> getDtoList (List<RecordingMetaData> rmdList)
      {
        List<RecordingDTO> dtoList = new ArrayList<RecordingDTO> ();

        if (rmdList == null)
            return dtoList;

        for (RecordingMetaData rmd : rmdList)
          {
            RecordingDTO dto = getDto (rmd);
            if (dto != null)
                dtoList.add (dto);
          }

        return dtoList;
      }

    /**
     * Turns a DTO's absolute path into the relative, forward-slash form that is stored and
     * searched by exists. It strips the base prefix (the base dir plus separator, or the base dir
     * plus /var/calls/ for remote files) and makes sure the name starts with the recorder folder.
     * Example: base C:\arch, file C:\arch\7\call.wav, recorder 7 gives 7\call.wav after stripping,
     * which already starts with 7\ and then becomes 7/call.wav. A file lying directly in the base,
     * call.wav, becomes 7/call.wav.
     */
    private String getFileName (RecordingDTO dto)
      {
        String prefix = dto.baseDir;

        if (dto.isRemoteFile ())
            prefix += "/var/calls/";
        else if (! prefix.endsWith (File.separator))
            prefix += File.separator;

        // String.replace is literal, not a regex, and removes every occurrence of the prefix.
        String fileName = dto.fileName.replace (prefix, "");

        if (! fileName.startsWith (dto.recorderId + "\\") && ! fileName.startsWith (dto.recorderId + "/"))
            fileName = dto.recorderId + "/" + fileName;

        // replaceAll takes a regex, so four backslashes in Java source match one backslash in the
        // name.
        fileName = fileName.replaceAll ("\\\\", "/");

        return fileName;
      }

    /**
     * A dbId of 0 becomes a null id on the entity. Fields with no column, such as the CLI fields
     * and the local and UTC strings, are not carried over.
     */
    private RecordingMetaData getRmd (RecordingDTO dto)
      {
        RecordingMetaData rmd = new RecordingMetaData ();

        rmd.setId ((dto.dbId == 0) ? null : dto.dbId);
        rmd.setFileName (getFileName (dto));
        long fileSize = dto.fileSize;
        // A size of zero or less is taken from the file on disk, at the base dir plus the relative
        // name. File.length gives 0 when the file does not exist, so such a record is stored with
        // size 0.
        if (fileSize <= 0)
          {
            String prefix = baseDir.getAbsolutePath ();
            if (! prefix.endsWith (File.separator))
                prefix += File.separator;

            String fileName = prefix + rmd.getFileName ();
            fileName = fileName.replace ('/', File.separatorChar);
            fileSize = (new File (fileName)).length ();
          }
        rmd.setFileSize (fileSize);
        rmd.setChannelNo (dto.channelNo);
        rmd.setRecorderId (dto.recorderId);
        rmd.setFromNumber (dto.fromNumber);
        rmd.setToNumber (dto.toNumber);
        rmd.setFromExtension (dto.fromExtension);
        rmd.setToExtension (dto.toExtension);

        rmd.setStartDateTime (new Date (dto.startDateTime));
        // separate date and time columns keep whole seconds only
        long dateTimeMs = dto.startDateTime;
        // Example: 1234567 ms leaves remainder 567, giving 1234000. For a negative value the
        // remainder is negative too, so -1500 becomes -1000, rounding toward zero.
        long remainderMs = dateTimeMs % 1000;
        dateTimeMs -= remainderMs;
        rmd.setStartDate (new Date (dateTimeMs));
        rmd.setStartTime (new Date (dateTimeMs));
        rmd.setDuration (dto.duration);
        rmd.setCallDirection (dto.direction);
        rmd.setDtmfDigits (dto.dtmfDigits);
        rmd.setAgentName (dto.agentName);
        // The notes are encoded with DBCodec, which getDto reverses when it reads them.
        rmd.setNotes (DBCodec.encode (dto.notes));

        rmd.setTagged (dto.tagged);
        rmd.setArchived (dto.archived);
        rmd.setDamaged (dto.damaged);
        rmd.setTimedout (dto.timedout);
        rmd.setContinued (dto.continued);
        rmd.setEmergency (dto.emergency);
        rmd.setBroadcast (dto.broadcast);
        rmd.setMulticast (dto.multicast);
        rmd.setLocked (dto.locked);

        return rmd;
      }

    /**
     * Returns one entity per DTO, in the same order.
     */
    private List<RecordingMetaData> getRmdList (List<RecordingDTO> dtoList)
      {
        List<RecordingMetaData> rmdList = new ArrayList<RecordingMetaData> (dtoList.size ());

        for (RecordingDTO dto : dtoList)
            rmdList.add (getRmd (dto));

        return rmdList;
      }

    /**
     * Passes URL, user and password as OpenJPA properties for this factory only. The two H2 socket
     * settings, however, are JVM-wide system properties and stay set for the whole process.
     */
    private EntityManagerFactory createEmf (String dbUser, String dbPassword)
      {
        Map<String, Object> emfProperties = new HashMap<String, Object> ();

        emfProperties.put ("openjpa.ConnectionURL", dbUrl);
        emfProperties.put ("openjpa.ConnectionUserName", dbUser);
        emfProperties.put ("openjpa.ConnectionPassword", dbPassword);

        if (dbUrl.contains ("tcp"))
          {
            System.setProperty ("h2.socketConnectTimeout", "1000");
            System.setProperty ("h2.socketConnectRetry", "5");

            emfProperties.put ("openjpa.ConnectionProperties", "initialSize=2, maxActive=10, maxIdle=5, minIdle=2, maxWait=60000");
          }

        return Persistence.createEntityManagerFactory (PU_NAME, emfProperties);
      }

    /**
     * Embedded database. The base directory must already exist, because it both holds the database
     * files and roots every recording path.
     */
    public ArchiveH2DB (File baseDir)
      {
        if ((baseDir == null) || !baseDir.exists ())
            throw new IllegalArgumentException ("Missing base dir");

        if (logger.isDebugEnabled ())
            logger.debug ("Archive H2 DB for " + baseDir.getAbsolutePath () + " starting ...");

        this.baseDir = baseDir;

        // The path gets a trailing slash and forward slashes on any platform. C:\arch becomes
        // C:/arch/, and /data/arch first becomes /data/arch\ and then /data/arch/.
        String baseDirPath = baseDir.getAbsolutePath ();
        if (! baseDirPath.endsWith ("\\"))
            baseDirPath += "\\";
        baseDirPath = baseDirPath.replace ("\\", "/");

        // H2 keeps the files of the database named ArchiveDB inside the base directory.
        dbUrl = "jdbc:h2:" + baseDirPath + "ArchiveDB;TRACE_LEVEL_FILE=4;" + H2DBUtility.DB_URL_PARAMS;
        logger.info ("Archive H2 DB URL: " + dbUrl);
        emf = createEmf ("trvr", "<ARCHIVE_DB_PASSWORD>");
        em = null;
        rmdDao = null;

        if (logger.isDebugEnabled ())
            logger.debug ("Archive H2 DB for " + baseDir.getAbsolutePath () + " ready");
      }

    public ArchiveH2DB (File baseDir, String dbName, String dbUser, String dbPassword, String dbServer)
      {
        if ((baseDir == null) || !baseDir.exists ())
            throw new IllegalArgumentException ("Missing base dir");

        if (logger.isDebugEnabled ())
            logger.debug ("Archive H2 DB for " + baseDir.getAbsolutePath () + " starting ...");

        this.baseDir = baseDir;

        dbUrl = "jdbc:h2:tcp://" + dbServer + "/" + dbName + ";" + H2DBUtility.DB_URL_PARAMS;
        logger.info ("Archive H2 DB URL: " + dbUrl);
        emf = createEmf (dbUser, dbPassword);
        em = null;
        rmdDao = null;

        if (logger.isDebugEnabled ())
            logger.debug ("Archive H2 DB for " + baseDir.getAbsolutePath () + " ready");
      }

    /**
     * Uses a factory built elsewhere and recovers a URL for identity. It tries the OpenJPA key,
     * then the standard JPA key, and finally the factory's toString, so equals and isMine always
     * have a string to compare. finalize closes this factory too.
     */
    public ArchiveH2DB (File baseDir, EntityManagerFactory emf)
      {
        if ((baseDir == null) || !baseDir.exists ())
            throw new IllegalArgumentException ("Missing base dir");

        if (emf == null)
            throw new IllegalArgumentException ("Missing Entity Manager Factory");

        if (logger.isDebugEnabled ())
            logger.debug ("Archive H2 DB for " + baseDir.getAbsolutePath () + " starting ...");

        this.baseDir = baseDir;

        Map<String, Object> emfProperties = emf.getProperties ();
        dbUrl = (String)emfProperties.get ("openjpa.ConnectionURL");
        if (dbUrl == null)
            dbUrl = (String)emfProperties.get ("javax.persistence.jdbc.url");
        if (dbUrl == null)
            dbUrl = emf.toString ();
        logger.info ("Archive H2 DB URL: " + dbUrl);
        this.emf = emf;
        em = null;
        rmdDao = null;

        if (logger.isDebugEnabled ())
            logger.debug ("Archive H2 DB for " + baseDir.getAbsolutePath () + " ready");
      }

    /**
     * Closes the factory when the instance is collected. An EntityManager still open is not closed
     * here; close handles that.
     */
    @Override
    protected void finalize () throws Throwable
      {
        try
          {
            if (emf != null)
                emf.close ();
          }
        finally
          {
            super.finalize ();
          }
      }

    /**
     * Only dbUrl is hashed, matching equals, so two instances over the same URL are equal whether
     * or not either is open.
     */
    @Override
    public int hashCode ()
      {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dbUrl == null) ? 0 : dbUrl.hashCode ());
        return result;
      }

    @Override
    public boolean equals (Object obj)
      {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass () != obj.getClass ())
            return false;
        ArchiveH2DB other = (ArchiveH2DB)obj;
        if (dbUrl == null)
          {
            if (other.dbUrl != null)
                return false;
          }
        else if (! dbUrl.equals (other.dbUrl))
            return false;
        return true;
      }

    @Override
    public String toString ()
      {
        return dbUrl.toString ();
      }

    /**
     * Each call creates a new EntityManager. If creation fails, both fields are reset so isOpen
     * reports false, and the cause is wrapped in a DBException. The DAO is built only after the
     * manager exists.
     */
    @Override
    public void open () throws DBException
      {
        try
          {
            em = emf.createEntityManager ();
          }
        catch (PersistenceException e)
          {
            em = null;
            rmdDao = null;

            throw new DBException ("Cannot create Entity Manager", e);
          }
        catch (IllegalStateException e)
          {
            em = null;
            rmdDao = null;

            throw new DBException ("Cannot create Entity Manager", e);
          }

        rmdDao = new RecordingMetaDataDAO (em);
      }

    @Override
    public boolean isOpen ()
      {
        return (em != null);
      }

    /**
     * A second call finds em already null and only resets the fields again.
     */
    @Override
    public void close ()
      {
        if (em != null)
            em.close ();

        em = null;
        rmdDao = null;
      }

    /**
     * Returns 0 rather than throwing when closed. A PersistenceException is rewrapped with its own
     * message.
     */
    @Override
    public long getCount (RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) throws DBException
      {
        if (! isOpen ())
            return 0;

        try
          {
            return rmdDao.getCount (searchCriteria, filterCriteria);
          }
        catch (PersistenceException e)
          {
            throw new DBException (e.getMessage (), e);
          }
      }

    /**
     * Returns what the DAO reports for the matching rows, or 0 when closed.
     */
    @Override
    public long getFileSize (RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) throws DBException
      {
        if (! isOpen ())
            return 0;

        try
          {
            return rmdDao.getFileSize (searchCriteria, filterCriteria);
          }
        catch (PersistenceException e)
          {
            throw new DBException (e.getMessage (), e);
          }
      }

    /**
     * A DTO of this database is looked up by id. Any other DTO is looked up by its relative file
     * name, so a recording copied from another database is found here under the same name.
     */
    @Override
    public boolean exists (RecordingDTO dto) throws DBException
      {
        if (! isOpen ())
            return false;

        RecordingMetaData rmd = null;

        if (isMine (dto))
          {
            try
              {
                rmd = rmdDao.find (dto.dbId);
              }
            catch (PersistenceException e)
              {
                throw new DBException (e.getMessage (), e);
              }
          }
        else
          {
            String fileName = getFileName (dto);

            try
              {
                rmd = rmdDao.findForFileName (fileName);
              }
            catch (PersistenceException e)
              {
                throw new DBException (e.getMessage (), e);
              }
          }

        return (rmd != null);
      }

    /**
     * The id is forced to null, so a DTO that carries an id from another database still creates a
     * new row.
     */
    @Override
    public void insert (RecordingDTO dto) throws DBException
      {
        checkOpen ();

        RecordingMetaData rmd = getRmd (dto);
        rmd.setId (null);
        try
          {
            rmdDao.create (rmd);
          }
        catch (PersistenceException e)
          {
            throw new DBException (e.getMessage (), e);
          }
      }

    /**
     * All entities go to the DAO in one call, after each id is cleared.
     */
    @Override
    public void insert (List<RecordingDTO> dtoList) throws DBException
      {
        checkOpen ();

        List<RecordingMetaData> rmdList = getRmdList (dtoList);
        for (RecordingMetaData rmd : rmdList)
            rmd.setId (null);

        try
          {
            rmdDao.create (rmdList);
          }
        catch (PersistenceException e)
          {
            throw new DBException (e.getMessage (), e);
          }
      }

    /**
     * When closed, the result is an empty list rather than an exception.
     */
    @Override
    public List<RecordingDTO> find (RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) throws DBException
      {
        if (! isOpen ())
            return getDtoList (null);

        List<RecordingMetaData> rmdList = null;

        try
          {
            rmdList = rmdDao.find (searchCriteria, filterCriteria);
          }
        catch (PersistenceException e)
          {
            throw new DBException (e.getMessage (), e);
          }

        return getDtoList (rmdList);
      }

    /**
     * startRow is a zero-based row offset and pageSize the most rows returned. annotate and flag
     * compute startRow the same way.
     */
    @Override
    public List<RecordingDTO> find (long startRow, int pageSize, RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) throws DBException
      {
        if (! isOpen ())
            return getDtoList (null);

        List<RecordingMetaData> rmdList = null;

        try
          {
            rmdList = rmdDao.find (startRow, pageSize, searchCriteria, filterCriteria);
          }
        catch (PersistenceException e)
          {
            throw new DBException (e.getMessage (), e);
          }

        return getDtoList (rmdList);
      }

    /**
     * Always throws; this database does not support finding the youngest or oldest recording.
     */
    @Override
    public RecordingDTO findYoungest () throws DBException
      {
        throw new DBException ("Not supported");
      }

    @Override
    public RecordingDTO findOldest () throws DBException
      {
        throw new DBException ("Not supported");
      }

    /**
     * Unlike find, this throws when closed. It returns null both for a DTO of another database and
     * for a row that no longer exists, including when the DAO reports a NoResultException as the
     * cause.
     */
    @Override
    public RecordingDTO refresh (RecordingDTO dto) throws DBException
      {
        checkOpen ();

        if (! isMine (dto))
            return null;

        RecordingMetaData rmd = null;

        try
          {
            rmd = rmdDao.find (dto.dbId);
          }
        catch (PersistenceException e)
          {
            if (e.getCause () instanceof NoResultException)
                return null;

            throw new DBException (e.getMessage (), e);
          }

        return (rmd != null) ? getDto (rmd) : null;
      }

    /**
     * DTOs that are foreign or deleted are dropped, so the result can be shorter than the input.
     * The order of the rest is kept.
     */
    @Override
    public List<RecordingDTO> refresh (List<RecordingDTO> dtoList) throws DBException
      {
        checkOpen ();

        List<RecordingDTO> newDtoList = new ArrayList<RecordingDTO> ();

        for (RecordingDTO dto : dtoList)
          {
            RecordingDTO newDto = refresh (dto);
            if (newDto != null)
                newDtoList.add (newDto);
          }

        return newDtoList;
      }

    @Override
    public void delete (RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) throws DBException
      {
        checkOpen ();

        // The loop ends only when a page comes back empty, so all matching rows are removed a
        // hundred at a time.
        int pageSize = 100;
        List<RecordingDTO> dtoList = getDtoList (null);

        // deleted rows drop out of the result, so the first page is read again each time
        do
          {
            dtoList = find (0, pageSize, searchCriteria, filterCriteria);
            if (! dtoList.isEmpty ())
                delete (dtoList);
          }
        while (! dtoList.isEmpty ());
      }

    /**
     * Foreign DTOs are skipped without error. A failure on one row stops the loop and is rethrown
     * as a DBException.
     */
    @Override
    public void delete (List<RecordingDTO> dtoList) throws DBException
      {
        checkOpen ();

        try
          {
            for (RecordingDTO dto : dtoList)
              {
                if (! isMine (dto))
                    continue;

                rmdDao.delete (dto.dbId);
              }
          }
        catch (PersistenceException e)
          {
            throw new DBException (e.getMessage (), e);
          }
      }

    /**
     * A foreign or new DTO is ignored rather than rejected.
     */
    @Override
    public void delete (RecordingDTO dto) throws DBException
      {
        checkOpen ();

        if (! isMine (dto))
            return;

        try
          {
            rmdDao.delete (dto.dbId);
          }
        catch (PersistenceException e)
          {
            throw new DBException (e.getMessage (), e);
          }
      }

    /**
     * Writes the same encoded note to every matching row. Pages move forward: page 1, 2, 3 start
     * at rows 0, 100, 200, and the loop stops at the first empty page.
     */
    @Override
    public void annotate (RecordingCriteria searchCriteria, RecordingCriteria filterCriteria, String note) throws DBException
      {
        checkOpen ();

        long pageNo = 1;
        int pageSize = 100;
        List<RecordingMetaData> rmdList = null;

        try
          {
            while (true)
              {
                long startRow = (pageNo - 1) * pageSize;
                rmdList = rmdDao.find (startRow, pageSize, searchCriteria, filterCriteria);

                if ((rmdList == null) || (rmdList.size () <= 0))
                    break;

                for (RecordingMetaData rmd : rmdList)
                    rmd.setNotes (DBCodec.encode (note));

                rmdDao.update (rmdList);

                pageNo++;
              }
          }
        catch (PersistenceException e)
          {
            throw new DBException (e.getMessage (), e);
          }
      }

    /**
     * Each of this database's DTOs is reloaded by id, and rows that are gone are skipped.
     */
    @Override
    public void annotate (List<RecordingDTO> dtoList, String note) throws DBException
      {
        checkOpen ();

        try
          {
            for (RecordingDTO dto : dtoList)
              {
                if (! isMine (dto))
                    continue;

                RecordingMetaData rmd = rmdDao.find (dto.dbId);
                if (rmd != null)
                  {
                    rmd.setNotes (DBCodec.encode (note));

                    rmdDao.update (rmd);
                  }
              }
          }
        catch (PersistenceException e)
          {
            throw new DBException (e.getMessage (), e);
          }
      }

    @Override
    public void flag (RecordingCriteria searchCriteria, RecordingCriteria filterCriteria, RecordingFlagsSet rfs) throws DBException
      {
        checkOpen ();

        int pageSize = 100;
        // The pages are worked from the last to the first: a flagged row may leave the match (as
        // when untagged recordings are tagged), which then shifts no row of a page still to come.
        long pageNo = (getCount (searchCriteria, filterCriteria) + pageSize - 1) / pageSize;
        List<RecordingMetaData> rmdList = null;

        try
          {
            while (pageNo > 0)
              {
                long startRow = (pageNo - 1) * pageSize;
                rmdList = rmdDao.find (startRow, pageSize, searchCriteria, filterCriteria);

                if ((rmdList == null) || (rmdList.size () <= 0))
                    break;

                for (RecordingMetaData rmd : rmdList)
                  {
                    // Only flag indexes 0, 1 and 5, stored as tagged, archived and locked, are
                    // written. The entity's other flags keep their values.
                    rmd.setTagged (rfs.get (0));
                    rmd.setArchived (rfs.get (1));
                    rmd.setLocked (rfs.get (5));
                  }

                rmdDao.update (rmdList);

                pageNo--;
              }
          }
        catch (PersistenceException e)
          {
            throw new DBException (e.getMessage (), e);
          }
      }

    /**
     * The same three flags as the criteria variant are set on each of this database's rows,
     * reloaded by id. Rows that no longer exist are skipped.
     */
    @Override
    public void flag (List<RecordingDTO> dtoList, RecordingFlagsSet rfs) throws DBException
      {
        checkOpen ();

        try
          {
            for (RecordingDTO dto : dtoList)
              {
                if (! isMine (dto))
                    continue;

                RecordingMetaData rmd = rmdDao.find (dto.dbId);
                if (rmd != null)
                  {
                    rmd.setTagged (rfs.get (0));
                    rmd.setArchived (rfs.get (1));
                    rmd.setLocked (rfs.get (5));

                    rmdDao.update (rmd);
                  }
              }
          }
        catch (PersistenceException e)
          {
            throw new DBException (e.getMessage (), e);
          }
      }
  }
