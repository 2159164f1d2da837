/*
 * Gives one recording archive a single service for counting, listing, paging, adding, deleting,
 * annotating and flagging recordings. The constructor picks the RecordingDB implementation from
 * the archive type: a SQLite file for USB and DISC, a set of SQLite files for a network drive, or
 * H2 for FOLDER and MEGA. Each public method then takes requestLock, opens that database, does its
 * work and closes it in a finally block, so concurrent callers run one at a time. Adding copies
 * each file to the path that getToPath derives, then inserts all copied rows in one batch.
 * Annotating and flagging update the rows first and then rewrite the matching TRC file headers,
 * reporting header failures only once, at the end.
 */
package com.dorlatro.client.archive;

import com.dorlatro.client.archive.process.ArchiveProcessUtility;
import com.dorlatro.client.db.RecordingDB;
import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.client.db.search.RecordingCriteria;
import com.dorlatro.client.db.search.RecordingFlagsSet;
import com.dorlatro.client.exception.ServiceException;
import com.dorlatro.client.recorder.ssh.RecorderScpClient;
import com.dorlatro.db.DBCodec;
import com.dorlatro.db.DBException;
import com.dorlatro.file.TrcFileUtility;
import com.dorlatro.file.trc.TrcHeaderInfo;
import com.dorlatro.search.Page;
import com.dorlatro.util.FileUtility;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveService {
	private static Logger logger = LoggerFactory.getLogger(ArchiveService.class);

	/**
	 * The archive's type and location; getToPath and delete(Path) build and prune paths under its
	 * baseDir.
	 */
	private ArchiveDTO archive;
	/**
	 * Monitor held by every public method. Java monitors are reentrant, so the methods that call
	 * getPage, getCount or delete(List) while holding it do not block themselves.
	 */
	private Object requestLock;
	/**
	 * Set once by a constructor; each operation opens it for the call and closes it again.
	 */
	private RecordingDB archiveDb;

	/**
	 * Maps a recording to its place under the archive as baseDir/relative path, as the archive's
	 * rows name it: under the recorder id in an H2 archive (ArchiveH2DB.getFileName), as on the
	 * recorder in a SQLite one. For example, a remote file under baseDir + "/var/calls/" with
	 * recorder "r1" and rest "2020/a.trc" becomes archive.baseDir/r1/2020/a.trc in a FOLDER
	 * archive and archive.baseDir/2020/a.trc in a DISC one. The prefix is stripped with a literal
	 * replace, so it only comes off when fileName actually contains it.
	 */
	private Path getToPath(RecordingDTO dto) {
		String prefix = dto.baseDir;
		if (dto.isRemoteFile()) {
			prefix += "/var/calls/";
		} else {
			// Appending the separator makes the replace remove the separator as well. For example,
			// "/data" becomes "/data/", and "/data/x.trc" becomes "x.trc" with no leading
			// separator.
			if (!prefix.endsWith(File.separator)) {
				prefix += File.separator;
			}
		}
		String toFileName = dto.fileName.replace(prefix, "");
		// Forward slashes from remote paths become the platform's separator.
		toFileName = toFileName.replace('/', File.separatorChar);
		// The check stops the recorder id from being prefixed twice. A name that already reads
		// "r1/2020/a.trc" is left as it is.
		if (archiveDb instanceof ArchiveH2DB && !toFileName.startsWith(dto.recorderId + File.separator)) {
			toFileName = dto.recorderId + File.separator + toFileName;
		}
		// A USB archive keeps its recordings next to its database, in trvr-archive.
		return Paths.get(archive.baseDir, archive.type == ArchiveType.USB ? ArchiveConstants.USB_ARCHIVE_DIR : "", toFileName);
	}

	/**
	 * Deletes the file at path, then removes each parent directory that is left empty. A dangling
	 * link still counts as present, because links are not followed.
	 */
	private void delete(Path path) throws ServiceException {
		if (Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
			// Delete the file
			try {
				Files.delete(path);
			} catch (IOException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.delete.file", e);
			}

			// Delete empty dirs
			Path archiveDir = Paths.get(archive.baseDir);
			Path fileDir = path.getParent();
			// The loop walks upward and stops at the first directory that is not empty or cannot
			// be deleted, or when it reaches baseDir, which is never removed. For
			// baseDir/r1/2020/a.trc it tries 2020, then r1.
			while (fileDir.compareTo(archiveDir) != 0) {
				try {
					Files.delete(fileDir);
				} catch (DirectoryNotEmptyException dne) {
					return;
				} catch (IOException ioe) {
					return;
				}
				fileDir = fileDir.getParent();
			}
		}
	}

	/**
	 * Locked recordings are left alone. The file is removed from the path stored in the row, not
	 * from getToPath.
	 */
	private void delete(RecordingDTO dto) throws ServiceException {
		if (dto.locked) {
			return;
		}

		Path dtoFilePath = Paths.get(dto.fileName);
		delete(dtoFilePath);
		// The row is deleted whenever no file remains at that path, including a row whose file was
		// already missing. If the file delete throws, the row stays.
		if (!Files.exists(dtoFilePath, LinkOption.NOFOLLOW_LINKS)) {
			try {
				archiveDb.delete(dto);
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}
		}
	}

	/**
	 * Builds only the database handle for the archive type. The database paths are made by plain
	 * string concatenation with baseDir, so baseDir must end in a separator for the per-directory
	 * paths of NETWORK to land inside it.
	 */
	public ArchiveService(ArchiveDTO archive) throws ServiceException {
		if (archive == null) {
			throw new IllegalArgumentException("Specify archive");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Archive Service starting for archive in " + archive.baseDir);
		}

		requestLock = new Object();
		switch (archive.type) {
		case USB:
			File dbFile = new File(archive.baseDir + ArchiveConstants.USB_ARCHIVE_DB_FILE);
			if (logger.isDebugEnabled()) {
				logger.debug("Archive Service using DB: " + dbFile.getAbsolutePath());
			}
			if (dbFile == null || !dbFile.exists()) {
				// The missing file's absolute path is passed as the message argument.
				throw new ServiceException("error.archive.db.missing", new String[] { dbFile.getAbsolutePath() });
			}
			try {
				this.archiveDb = new ArchiveSqliteDB(dbFile);
			} catch (DBException e) {
				throw new ServiceException("error.archive.db.access", e);
			}
			break;
		case DISC:
			dbFile = new File(archive.baseDir + ArchiveConstants.DISC_ARCHIVE_DB_FILE);
			if (dbFile == null || !dbFile.exists()) {
				throw new ServiceException("error.archive.db.missing", new String[] { dbFile.getAbsolutePath() });
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("Archive Service using DB: " + dbFile.getAbsolutePath());
			}

			// A DISC database is checked for the V3 format, and the matching SQLite reader is
			// chosen.
			if (ArchiveProcessUtility.isV3DBFile(dbFile)) {
				try {
					this.archiveDb = new ArchiveSqliteDB(dbFile);
				} catch (DBException e) {
					throw new ServiceException("error.archive.db.access", e);
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Not a V3 SQLite DB file: " + dbFile.getAbsolutePath());
				}
				try {
					this.archiveDb = new ArchiveSqliteV2DB(dbFile);
				} catch (DBException e) {
					throw new ServiceException("error.archive.db.access", e);
				}
			}
			break;
		case NETWORK:
			// Each subdirectory of baseDir is one archive with its own database, and all of them
			// are read through one ArchiveSqliteDBSet. File.list returns null when baseDir is not
			// a readable directory, so that case and an empty drive both report
			// error.archive.none.
			String[] archiveDirs = new File(archive.baseDir).list();
			if (archiveDirs == null || archiveDirs.length <= 0) {
				throw new ServiceException("error.archive.none", new String[] { archive.baseDir });
			}
			List<File> dbFileList = new ArrayList<File>();
			for (String dirName : archiveDirs) {
				File dir = new File(archive.baseDir + dirName);
				if (dir.isDirectory()) {
					dbFile = new File(archive.baseDir + dirName + File.separatorChar + ArchiveConstants.NET_ARCHIVE_DB_FILE);
					if (dbFile == null || !dbFile.exists()) {
						// One subdirectory without a database aborts the whole construction.
						throw new ServiceException("error.archive.db.missing", new String[] { dbFile.getAbsolutePath() });
					}
					dbFileList.add(dbFile);
				} else {
					// Plain files on the network drive are skipped
					logger.warn("Ignoring file on network drive: " + dir.getAbsolutePath());
				}
			}
			try {
				this.archiveDb = new ArchiveSqliteDBSet(dbFileList);
			} catch (DBException e) {
				throw new ServiceException("error.archive.db.access", e);
			}
			break;
		case FOLDER:
			// FOLDER uses an H2 server when the archive names one, and otherwise an embedded H2
			// database in baseDir.
			if (archive.isServerDB()) {
				this.archiveDb = new ArchiveH2DB(new File(archive.baseDir), archive.dbName, archive.dbUser,
						archive.dbPassword, archive.dbServer);
			} else {
				this.archiveDb = new ArchiveH2DB(new File(archive.baseDir));
			}
			break;
		case MEGA:
			this.archiveDb = new ArchiveH2DB(new File(archive.baseDir), archive.dbName, archive.dbUser,
					archive.dbPassword, archive.dbServer);
		default:
			break;
		}
		this.archive = archive;

		if (logger.isDebugEnabled()) {
			logger.debug("Archive Service starting for archive in " + archive.baseDir + " ready");
		}
	}

	/**
	 * Uses a database handle supplied by the caller instead of deriving one from the archive type.
	 */
	public ArchiveService(ArchiveDTO archive, RecordingDB archiveDb) throws ServiceException {
		if (archive == null) {
			throw new IllegalArgumentException("Specify archive");
		}
		if (archiveDb == null) {
			throw new IllegalArgumentException("Specify recording DB");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Archive Service starting for archive in " + archive.baseDir);
		}

		requestLock = new Object();
		this.archive = archive;
		this.archiveDb = archiveDb;

		if (logger.isDebugEnabled()) {
			logger.debug("Archive Service starting for archive in " + archive.baseDir + " ready");
		}
	}

	/**
	 * Counts matches for both criteria. The database is closed even when the count fails, and a
	 * DBException becomes error.archive.db.access.
	 */
	public long getCount(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) throws ServiceException {
		long result;
		synchronized (requestLock) {
			try {
				archiveDb.open();
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}
			long cnt = 0;
			try {
				cnt = archiveDb.getCount(searchCriteria, filterCriteria);
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			} finally {
				archiveDb.close();
			}
			result = cnt;
		}
		return result;
	}

	/**
	 * Returns every match in one list, without paging.
	 */
	public List<RecordingDTO> get(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria)
			throws ServiceException {
		List<RecordingDTO> result;
		synchronized (requestLock) {
			try {
				archiveDb.open();
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}
			List<RecordingDTO> dtoList = null;
			try {
				dtoList = archiveDb.find(searchCriteria, filterCriteria);
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			} finally {
				archiveDb.close();
			}
			result = dtoList;
		}
		return result;
	}

	public Page<RecordingDTO> getPage(long pageNo, int pageSize, RecordingCriteria searchCriteria,
			RecordingCriteria filterCriteria) throws ServiceException {
		Page<RecordingDTO> result;
		synchronized (requestLock) {
			Page<RecordingDTO> page = new Page<RecordingDTO>();
			// A non-positive page number or size returns an empty Page without touching the
			// database, and its count fields are never set.
			if (pageNo <= 0 || pageSize <= 0) {
				return page;
			}

			try {
				archiveDb.open();
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}
			long rowCount = 0;
			try {
				rowCount = archiveDb.getCount(searchCriteria, filterCriteria);
			} catch (DBException e) {
				// This step has no finally block, so the database is closed here before the
				// exception is thrown.
				archiveDb.close();
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}
			page.setItemsAvailable(rowCount);
			// With no matches, the page reports zero items available and carries no items.
			if (rowCount <= 0) {
				archiveDb.close();
				return page;
			}

			// Ceiling division: 250 rows at 100 per page gives 2, and since 250 > 200 the count
			// becomes 3. The product is computed as a long, because pageCount is long.
			long pageCount = rowCount / pageSize;
			if (rowCount > pageSize * pageCount) {
				pageCount++;
			}
			page.setPagesAvailable(pageCount);

			long actualPageNo = pageNo;
			// A page past the end is clamped to the last one: asking for page 5 of 3 returns page
			// 3.
			if (pageNo > pageCount) {
				actualPageNo = pageCount;
			}
			page.setPageNumber(actualPageNo);
			page.setItemsPerPage(pageSize);

			// The start row is zero-based: page 3 at size 100 starts at row 200.
			long startRow = (actualPageNo - 1) * pageSize;
			List<RecordingDTO> dtoList = null;
			try {
				dtoList = archiveDb.find(startRow, pageSize, searchCriteria, filterCriteria);
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			} finally {
				archiveDb.close();
			}
			page.setPageItems(dtoList);

			result = page;
		}
		return result;
	}

	/**
	 * Re-reads the items of an existing page. Items available is adjusted by the change in item
	 * count: 250 available, 100 items, and 97 returned gives 247. The page number and the pages
	 * available are copied, not recomputed.
	 */
	public Page<RecordingDTO> refresh(Page<RecordingDTO> page) throws ServiceException {
		Page<RecordingDTO> newPage;
		synchronized (requestLock) {
			try {
				archiveDb.open();
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}
			List<RecordingDTO> dtoList = null;
			try {
				dtoList = archiveDb.refresh(page.getPageItems());
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			} finally {
				archiveDb.close();
			}

			newPage = new Page<RecordingDTO>();
			if (dtoList != null) {
				newPage.setPageItems(dtoList);
			}
			newPage.setItemsPerPage(page.getItemsPerPage());
			newPage.setItemsAvailable(
					page.getItemsAvailable() - page.getPageItems().size() + dtoList.size());
			newPage.setPageNumber(page.getPageNumber());
			newPage.setPagesAvailable(page.getPagesAvailable());
		}
		return newPage;
	}

	/**
	 * Copies each recording that is not yet in the archive, then inserts the copied ones as rows.
	 */
	public void add(List<RecordingDTO> dtoList) throws ServiceException {
		synchronized (requestLock) {
			try {
				archiveDb.open();
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}

			// One SCP connection is reused across remote recordings on the same host and port. It
			// is replaced when the host or port changes, and it is closed in the final finally
			// block.
			RecorderScpClient scpClient = null;
			List<RecordingDTO> toAddDtoList = new ArrayList<RecordingDTO>();
			for (RecordingDTO dto : dtoList) {
				try {
					// A recording that already has a row is skipped without being copied.
					if (!archiveDb.exists(dto)) {
						Path fromPath = null;
						if (dto.isRemoteFile()) {
							URI uri = null;
							try {
								// A remote fileName is a URI whose host, port and path drive the
								// SCP fetch. A malformed URI skips only that recording.
								uri = new URI(dto.fileName);
							} catch (URISyntaxException e) {
								logger.error("Service problem", e);
								continue;
							}

							File tmpFile;
							try {
								tmpFile = File.createTempFile("scp", ".trc");
							} catch (IOException e) {
								logger.error("Service problem", e);
								continue;
							}

							if (scpClient != null) {
								if (!scpClient.isConnectionTo(uri.getHost(), uri.getPort())) {
									scpClient.close();
									scpClient = null;
								}
							}
							if (scpClient == null) {
								scpClient = new RecorderScpClient(uri.getHost(), uri.getPort());
								try {
									scpClient.open();
								} catch (IOException e) {
									// A failed connection aborts the whole call after the temp
									// file is removed and the database is closed, so no rows are
									// inserted.
									tmpFile.delete();
									archiveDb.close();
									throw new ServiceException("error.recorder.scp.client.create",
											new String[] { dto.recorderId }, e);
								}
							}
							try {
								scpClient.get(uri.getPath(), tmpFile.getAbsolutePath());
							} catch (IOException e) {
								logger.error("Service problem", e);
								tmpFile.delete();
								continue;
							}
							fromPath = Paths.get(tmpFile.getAbsolutePath());
						} else {
							fromPath = Paths.get(dto.fileName);
						}

						Path toPath = getToPath(dto);
						try {
							Path toPathParent = toPath.getParent();
							if (!Files.exists(toPathParent, LinkOption.NOFOLLOW_LINKS)) {
								Files.createDirectories(toPathParent);
							}
							// REPLACE_EXISTING overwrites any file already at the destination.
							// COPY_ATTRIBUTES carries over the source file's attributes, such as
							// its timestamps.
							Files.copy(fromPath, toPath, StandardCopyOption.REPLACE_EXISTING,
									StandardCopyOption.COPY_ATTRIBUTES);
							// The copied file is made writable, so later header updates and
							// deletes can modify it. Only file stores with the dos view have the flag.
							FileUtility.clearDosReadOnly(toPath);
						} catch (IOException e) {
							try {
								// On a copy failure, any partial destination and its empty
								// directories are removed, and that recording is skipped.
								delete(toPath);
							} catch (ServiceException se) {
								// Ignore
							}
							logger.error("Service problem", e);
							continue;
						} finally {
							// The temp file of a remote recording is removed whether the copy
							// succeeded or failed. Local sources are never touched.
							if (dto.isRemoteFile()) {
								try {
									Files.delete(fromPath);
								} catch (IOException e) {
									// Ignore
								}
							}
						}
						// Only recordings whose copy succeeded reach the insert.
						toAddDtoList.add(dto);
					}
				} catch (DBException e) {
					logger.error("Service problem", e);
					continue;
				}
			}

			// Update database
			try {
				// All rows go in one batch. If the batch fails, every file copied in this call is
				// deleted again, so files and rows stay in step.
				archiveDb.insert(toAddDtoList);
			} catch (DBException e) {
				// If there was a problem with the database, then delete any
				// files that have been written
				for (RecordingDTO dto : toAddDtoList) {
					Path toPath = getToPath(dto);
					try {
						delete(toPath);
					} catch (ServiceException se) {
						// Ignore
					}
				}
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			} finally {
				archiveDb.close();
				if (scpClient != null) {
					scpClient.close();
				}
			}
		}
	}

	/**
	 * Repeatedly fetches a page of 100 matches and deletes it until a page comes back empty. This
	 * relies on deleted rows dropping out of the match. Locked recordings are never removed: a
	 * page of which nothing could be deleted is passed over.
	 */
	public void delete(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria) throws ServiceException {
		synchronized (requestLock) {
			try {
				archiveDb.open();
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}

			int pageSize = 100;
			int pageNumber = 1;
			Page<RecordingDTO> page = null;
			try {
				do {
					// The nested getPage, delete and getCount calls each open and close the
					// database for themselves while this method still holds requestLock.
					page = getPage(pageNumber, pageSize, searchCriteria, filterCriteria);
					delete(page.getPageItems());
					// The count after deleting is compared with the items available before it. If
					// they are equal, nothing on the page was deleted and the next page is taken.
					// Otherwise the same page number is fetched again, because the remaining rows
					// have moved up. For example, 250 matches with 100 deleted leaves 150, not
					// 250, so page 1 is fetched again.
					if (getCount(searchCriteria, filterCriteria) == page.getItemsAvailable())
						pageNumber++;
				} while (page.getPageItems().size() > 0 && pageNumber <= page.getPagesAvailable());
			} catch (ServiceException e) {
				throw e;
			} finally {
				archiveDb.close();
			}
		}
	}

	/**
	 * Deletes in list order and stops at the first ServiceException; recordings deleted before it
	 * stay deleted.
	 */
	public void delete(List<RecordingDTO> dtoList) throws ServiceException {
		synchronized (requestLock) {
			try {
				archiveDb.open();
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}

			try {
				for (RecordingDTO dto : dtoList) {
					delete(dto);
				}
			} catch (ServiceException e) {
				throw e;
			} finally {
				archiveDb.close();
			}
		}
	}

	/**
	 * Stores the note on every matching row in one database call. It then walks the matches 100 at
	 * a time and writes the note into the header of each TRC file. Files that are not TRC are
	 * skipped. Header failures are counted, and a single error.archive.file.update is thrown after
	 * all files have been tried.
	 */
	public void annotate(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria, String note)
			throws ServiceException {
		synchronized (requestLock) {
			try {
				archiveDb.open();
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}

			try {
				archiveDb.annotate(searchCriteria, filterCriteria, note);
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			} finally {
				archiveDb.close();
			}

			int errorCnt = 0;
			int pageSize = 100;
			long pageNo = 1;
			Page<RecordingDTO> page;
			do {
				// The database was closed above, so each getPage reopens it for itself.
				page = getPage(pageNo, pageSize, searchCriteria, filterCriteria);
				for (RecordingDTO dto : page.getPageItems()) {
					if (!TrcFileUtility.isTrcFile(dto.fileName)) {
						continue;
					}
					TrcHeaderInfo hi = null;
					try {
						hi = TrcFileUtility.getHeaderInfo(dto.fileName);
					} catch (IOException e) {
						logger.error("Service problem", e);
						errorCnt++;
						continue;
					}

					// The header receives the DBCodec-encoded form of the note, not the raw text.
					hi.setNotes(DBCodec.encode(note));

					try {
						TrcFileUtility.setHeaderInfo(dto.fileName, hi);
					} catch (IOException e) {
						logger.error("Service problem", e);
						errorCnt++;
						continue;
					}
				}
				pageNo++;
			} while (pageNo <= page.getPagesAvailable());
			if (errorCnt > 0) {
				throw new ServiceException("error.archive.file.update");
			}
		}
	}

	/**
	 * Does the same for an explicit list. Rows are updated before files, so a header failure
	 * leaves the rows already changed.
	 */
	public void annotate(List<RecordingDTO> dtoList, String note) throws ServiceException {
		synchronized (requestLock) {
			try {
				archiveDb.open();
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}

			try {
				archiveDb.annotate(dtoList, note);
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			} finally {
				archiveDb.close();
			}

			int errorCnt = 0;
			for (RecordingDTO dto : dtoList) {
				if (!TrcFileUtility.isTrcFile(dto.fileName)) {
					continue;
				}
				TrcHeaderInfo hi = null;
				try {
					hi = TrcFileUtility.getHeaderInfo(dto.fileName);
				} catch (IOException e) {
					logger.error("Service problem", e);
					errorCnt++;
					continue;
				}

				hi.setNotes(DBCodec.encode(note));

				try {
					TrcFileUtility.setHeaderInfo(dto.fileName, hi);
				} catch (IOException e) {
					logger.error("Service problem", e);
					errorCnt++;
					continue;
				}
			}
			if (errorCnt > 0) {
				throw new ServiceException("error.archive.file.update");
			}
		}
	}

	/**
	 * Only the database update holds requestLock. The header pass that follows runs outside it,
	 * with each getPage taking the lock on its own.
	 */
	public void flag(RecordingCriteria searchCriteria, RecordingCriteria filterCriteria, RecordingFlagsSet rfs)
			throws ServiceException {
		int errorCnt;
		int pageSize;
		long pageNo;
		synchronized (requestLock) {
			try {
				archiveDb.open();
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}

			try {
				archiveDb.flag(searchCriteria, filterCriteria, rfs);
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			} finally {
				archiveDb.close();
			}

			errorCnt = 0;
			pageSize = 100;
			pageNo = 1;
		}
		Page<RecordingDTO> page;
		do {
			page = getPage(pageNo, pageSize, searchCriteria, filterCriteria);
			for (RecordingDTO dto : page.getPageItems()) {
				if (!TrcFileUtility.isTrcFile(dto.fileName)) {
					continue;
				}
				TrcHeaderInfo hi = null;
				try {
					hi = TrcFileUtility.getHeaderInfo(dto.fileName);
				} catch (IOException e) {
					logger.error("Service problem", e);
					errorCnt++;
					continue;
				}

				// Bits 0, 1 and 5 of the flag set become the header's tagged, archived and locked
				// flags; other bits are not written to the header.
				hi.setTagged(rfs.get(0));
				hi.setArchived(rfs.get(1));
				hi.setLocked(rfs.get(5));

				try {
					TrcFileUtility.setHeaderInfo(dto.fileName, hi);
				} catch (IOException e) {
					logger.error("Service problem", e);
					errorCnt++;
					continue;
				}
			}
			pageNo++;
		} while (pageNo <= page.getPagesAvailable());
		if (errorCnt > 0) {
			throw new ServiceException("error.archive.file.update");
		}
	}

	/**
	 * Flags the given rows, then rewrites the header flags of each TRC file in the list, counting
	 * failures and reporting them once at the end.
	 */
	public void flag(List<RecordingDTO> dtoList, RecordingFlagsSet rfs) throws ServiceException {
		synchronized (requestLock) {
			try {
				archiveDb.open();
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			}

			try {
				archiveDb.flag(dtoList, rfs);
			} catch (DBException e) {
				logger.error("Service problem", e);
				throw new ServiceException("error.archive.db.access", e);
			} finally {
				archiveDb.close();
			}

			int errorCnt = 0;
			for (RecordingDTO dto : dtoList) {
				if (!TrcFileUtility.isTrcFile(dto.fileName)) {
					continue;
				}
				TrcHeaderInfo hi = null;
				try {
					hi = TrcFileUtility.getHeaderInfo(dto.fileName);
				} catch (IOException e) {
					logger.error("Service problem", e);
					errorCnt++;
					continue;
				}

				hi.setTagged(rfs.get(0));
				hi.setArchived(rfs.get(1));
				hi.setLocked(rfs.get(5));

				try {
					TrcFileUtility.setHeaderInfo(dto.fileName, hi);
				} catch (IOException e) {
					logger.error("Service problem", e);
					errorCnt++;
					continue;
				}
			}
			if (errorCnt > 0) {
				throw new ServiceException("error.archive.file.update");
			}
		}
	}
}
