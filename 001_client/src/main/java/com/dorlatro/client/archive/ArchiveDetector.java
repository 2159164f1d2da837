package com.dorlatro.client.archive;

import com.dorlatro.client.archive.folder.PublicFolder;
import com.dorlatro.client.archive.folder.PublicFolderListener;
import com.dorlatro.client.archive.folder.PublicFolderManager;
import com.dorlatro.client.archive.mega.MegaArchive;
import com.dorlatro.client.archive.mega.MegaArchiveListener;
import com.dorlatro.client.archive.mega.MegaArchiveManager;
import com.dorlatro.client.archive.network.NetworkShare;
import com.dorlatro.client.archive.network.NetworkShareListener;
import com.dorlatro.client.archive.network.NetworkShareManager;
import com.dorlatro.client.archive.process.ArchiveProcessUtility;
import com.dorlatro.security.PasswordUtility;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to detect armed removable drives with Total Recall Video archives 
 * 
 */
public class ArchiveDetector 
	implements NetworkShareListener, PublicFolderListener, MegaArchiveListener
{	
	/**
	 * Delay in seconds between the end of one scan and the start of the next.
	 */
	private static final int SLEEP_TIME = 10; // In seconds
	
	private static Logger logger = LoggerFactory.getLogger(ArchiveDetector.class);
	/**
	 * The shared instance is built when the class loads. The constructor is still public, so other
	 * instances can exist with their own state.
	 */
	private static ArchiveDetector instance = new ArchiveDetector();
	
	private boolean detectArchives;
	private boolean detectFolders;
	
	private Object requestLock;
	private List<ArchiveDetectorListener> listenerList;	
	private Map<String, NetworkShare> networkArchiveMap;
	private Map<String, PublicFolder> publicFolderMap;	
	private Map<String, MegaArchive> megaArchiveMap;
	private List<ArchiveDTO> archiveList;

	private NetworkShareManager networkShareManager;
	private PublicFolderManager publicFolderManager;
	private MegaArchiveManager megaArchiveManager;
	private ScheduledExecutorService scheduler;	
	
	/**
	 * Get our instance of the Archive Detector 
	 * @return ArchiveDetector
	 */
	public static ArchiveDetector getInstance() {
		return instance;
	}

	
	/**
	 * Notify our listeners of a detected archive
	 * 
	 * @param archive
	 */
	private void notifyDetected(final ArchiveDTO archive) {
		
		// Detection is suppressed once the scheduler is gone, but removal is not. This lets stop()
		// still announce removals after it clears the scheduler.
		if (this.scheduler == null || this.scheduler.isShutdown() || this.scheduler.isTerminated()) {
			//
			// Paranoia, it makes sure the scheduler is still valid before dispatching the event
			//
			return;
		}
		
		if (archive == null) {
			return;
		}
		
		// Each listener's failure is logged and swallowed so the remaining listeners are still
		// notified.
		for (ArchiveDetectorListener l : this.listenerList) {
			try {
				l.onArchiveDetected(archive);
			}
			catch (Throwable t) {
				ArchiveDetector.logger.error("Unexpected problem", t);
			}
		}
	}
		
	/**
	 * Notify our listeners when an archive is removed
	 * 
	 * @param archive
	 */
	private void notifyRemoved(final ArchiveDTO archive) {
		
		if (archive == null) {
			return;
		}
		
		for (ArchiveDetectorListener l : this.listenerList) {
			try {
				l.onArchiveRemoved(archive);
			}
			catch (Throwable t) {
				ArchiveDetector.logger.error("Unexpected problem", t);
			}
		}		
	}
			
	/** 
	 * Append a recorder id to the archive description 
	 * @param description
	 * @param baseDir
	 * @return String
	 */
	private String getNetArchiveDescription(final String description, final String baseDir) {
		// baseDir must end with one separator character, which is dropped before the last path
		// element is taken. For example, description "Office" with "Z:\recs\R12\" gives "Office
		// (R12)". An empty baseDir throws here.
		String recorderID = baseDir.substring(0, baseDir.length() - 1);
		recorderID = recorderID.substring(recorderID.lastIndexOf(File.separatorChar) + 1);
		return description + " (" + recorderID + ")";		
	}
	
	
	/**
	 * Scan for archives and notify listeners
	 */
	private void scanArchives() {
		
		final List<ArchiveDTO> newArchiveList = new ArrayList<ArchiveDTO>();
		
		if (this.detectArchives) {
			
			ArchiveDTO a;
			File f;
			
			//
			// Get all known drive letters in this system and check them for archives
			//
			final Iterable<Path> rootDirs = FileSystems.getDefault().getRootDirectories();		
			for (Path p : rootDirs) {
			
				// Root path strings end in a separator, so "C:\" becomes "C:\archDB". A root that
				// holds the disc file is reported only as DISC and is not checked for USB.
				f = new File(p.toString() + ArchiveConstants.DISC_ARCHIVE_DB_FILE);
				if (f.exists()) {
					a = new ArchiveDTO(ArchiveType.DISC, p.toString(), p.toString());
					newArchiveList.add(a);
					continue;
				}
				
				f = new File(p.toString() + ArchiveConstants.USB_ARCHIVE_DB_FILE);
				if (f.exists()) {
					a = new ArchiveDTO(ArchiveType.USB, p.toString(), p.toString());
					newArchiveList.add(a);
				}
			}

			//
			// Repeat for removable network drives ...
			//
			Set<Entry<String, NetworkShare>> nsSet = this.networkArchiveMap.entrySet();
			for (Entry<String, NetworkShare> meNs : nsSet) {
				String localDrive = meNs.getKey();
				NetworkShare ns = meNs.getValue();
				Map<String, Integer> baseDirMap = ArchiveProcessUtility.findNetArchives(localDrive);
				if (baseDirMap == null) {
					continue;
				}
				
				Set<Entry<String, Integer>> baseDirSet = baseDirMap.entrySet();
				for (Entry<String, Integer> meBaseDir : baseDirSet) {
					String baseDir = meBaseDir.getKey();
					String description = getNetArchiveDescription(ns.getDescription(), baseDir);
					a = new ArchiveDTO(ArchiveType.NETWORK, description, meBaseDir.getKey());
					a.count = meBaseDir.getValue();
					newArchiveList.add(a);					
				}
			}
			
			//
			// Repeat for our MEGAs ...
			//
			Set<Entry<String, MegaArchive>> maSet = this.megaArchiveMap.entrySet();
			for (Entry<String, MegaArchive> meMa : maSet) {
				String baseDir = meMa.getKey();
				MegaArchive ma = meMa.getValue();
				// The stored password is decrypted for each scan, and the DTO carries it
				// decrypted.
				String dbPassword = PasswordUtility.decrypt(ma.getDbPassword());
				String dbServer = ma.getDbHost() + ":" + ma.getDbPort();
				a = new ArchiveDTO(ArchiveType.MEGA, ma.getDescription(), baseDir, ma.getDbName(),
						ma.getDbUserName(), dbPassword, dbServer);
				newArchiveList.add(a);					
			}
		}
		
		if (this.detectFolders) {
			//
			// Repeat for public folders (in case they are out of sync) ...
			//
			Set<Entry<String, PublicFolder>> pfSet = this.publicFolderMap.entrySet();
			for (Entry<String, PublicFolder> mePf : pfSet) {
				String baseDir = mePf.getKey();
				PublicFolder pf = mePf.getValue();
				
				switch (pf.getDbType()) {
					
					case LOCAL: {
						// A LOCAL folder is accepted with either the mv.db file or the h2.db file.
						// onPublicFolderAttached accepts only mv.db.
						File f = new File(mePf.getKey() + File.separatorChar + ArchiveConstants.FOLDER_ARCHIVE_DB_FILE);
						if (f.exists()) {
							ArchiveDTO a = new ArchiveDTO(ArchiveType.FOLDER, pf.getDescription(), baseDir);
							newArchiveList.add(a);	
						}
						else {
							//
							// Fallback to H2
							//
							f = new File(mePf.getKey() + File.separatorChar + ArchiveConstants.FOLDER_ARCHIVE_DB_H2_FILE);
							if (f.exists()) {
								ArchiveDTO a = new ArchiveDTO(ArchiveType.FOLDER, pf.getDescription(), baseDir);
								newArchiveList.add(a);	
							}
							else {
								// The folder stays registered in the map, so the warning repeats
								// on every scan until it is detached.
								ArchiveDetector.logger.warn("Missing local DB for Public Folder in " + baseDir);
							}
						}
					}
					break;
					
					case REMOTE: {				
						String dbPassword = PasswordUtility.decrypt(pf.getDbPassword());
						String dbServer = pf.getDbHost() + ":" + pf.getDbPort();
						ArchiveDTO a = new ArchiveDTO(ArchiveType.FOLDER, pf.getDescription(), baseDir, 
								pf.getDbName(), pf.getDbUserName(), dbPassword, dbServer);
						newArchiveList.add(a);	
					}			
					break;			
				}
			}
		}
				
		//
		// Any archives in the new archive list but not in the current archive list have
		// arrived and so need announcing ...
		//
		for (ArchiveDTO na : newArchiveList) {
			// Matching relies on ArchiveDTO equality, so an entry that is equal but differs only
			// in count is treated as the same archive.
			if (this.archiveList.contains(na)) {
				int idx = this.archiveList.indexOf(na);
				ArchiveDTO a = this.archiveList.get(idx);
				if (a.count == na.count) {
					// Nothing to do ... we are good!
				}
				else {
					ArchiveDetector.logger.warn("Different number of archives in " + na.baseDir + " (" + na.count + " != " + a.count + "). Reinitialising ...");
					// When the count changes, listeners get a remove and then a detect, so they
					// can re-initialise from the new count. The new DTO carries the new count.
					this.notifyRemoved(na);
					this.notifyDetected(na);
				}
				
				// Remove it to clear things up afterwards ...
				this.archiveList.remove(na);
				continue;
			}				
			this.notifyDetected(na);
		}		
		
		//
		// The remaining archives in the current list have left without notification
		// so we need to announce them ...
		//
		for (ArchiveDTO a : this.archiveList) {
			
			if (logger.isDebugEnabled()) {
				ArchiveDetector.logger.debug("Removing stale Archive in " + a.baseDir);
			}
			
			this.notifyRemoved(a);
		}		
		this.archiveList.clear();
		
		//
		// Lastly make the current list equal to the new list
		//
		this.archiveList = newArchiveList;			
	}
	
	
	/**
	 * Create a new archive detector
	 */
	public ArchiveDetector() {
		
		if (ArchiveDetector.logger.isDebugEnabled()) {
			ArchiveDetector.logger.debug("Archive Detector starting ...");
		}
		
		this.detectArchives = true;
		this.detectFolders = true;
		
		this.requestLock = new Object();
		this.listenerList = new ArrayList<ArchiveDetectorListener>();
		this.networkArchiveMap = new HashMap<String, NetworkShare>();
		this.publicFolderMap = new HashMap<String, PublicFolder>();	
		this.megaArchiveMap = new HashMap<String, MegaArchive>();			
		this.archiveList = new ArrayList<ArchiveDTO>();
		this.networkShareManager = null;
		this.publicFolderManager = null;
		this.megaArchiveManager = null;
		this.scheduler = null;
		
		if (ArchiveDetector.logger.isDebugEnabled()) {
			ArchiveDetector.logger.debug("Archive Detector ready");
		}
	}
	
	/**
	 * Add an archive listener
	 * @param listener
	 */
	public void addListener(final ArchiveDetectorListener listener) {
		
		// A listener already registered is not added twice, so it is never notified twice for one
		// event.
		synchronized(this.requestLock) {
			if (!this.listenerList.contains(listener)) {
				this.listenerList.add(listener);
			}
		}
	}
		
	/**
	 * Remove an archive listener
	 * @param listener
	 */
	public void removeListener(final ArchiveDetectorListener listener) {
		
		synchronized(this.requestLock) {
			this.listenerList.remove(listener);
		}
	}
	
	/**
	 * Allows archive detection to be enabled or dis-abled 
	 * @param flag (default true)
	 */
	public void setDetectArchives(final boolean flag) {	
		// Read at start() and on every scan, so changing it while running affects scans but not
		// which managers exist.
		this.detectArchives = flag;
	}

	/**
	 * Allows folder detection to be enabled or dis-abled
	 * @param flag (default true)
	 */
	public void setDetectFolders(final boolean flag) {
		this.detectFolders = flag;
	}
	
	
	/**
	 * Start archive detection
	 */
	public void start() {
		 // A second start() is ignored while a scheduler exists.
		 if (this.scheduler != null) {
			 return;
		 }
		 
		 // The scheduler exists before the managers start, so their attach events are announced.
		 this.scheduler = Executors.newScheduledThreadPool(1);
		 // Managers are created only for the kinds of detection enabled at start time. Change the
		 // detection flags before start() to have any effect here.
		 if (this.detectArchives) {
			 this.networkShareManager = new NetworkShareManager();
			 this.networkShareManager.addListener(this);
			 this.networkShareManager.start();	
			 
			 this.megaArchiveManager = new MegaArchiveManager();
			 this.megaArchiveManager.addListener(this);
			 this.megaArchiveManager.start();
		 }
		 
		 if (this.detectFolders) {
			this.publicFolderManager = new PublicFolderManager();
			this.publicFolderManager.addListener(this);
			this.publicFolderManager.start();
		 }
		 			 
		 final Runnable driveScan = new Runnable() {

			@Override
			public void run() {

				// Each scan holds requestLock, which serialises it with listener registration and
				// all attach and detach callbacks. All of these touch archiveList and the maps.
				synchronized (ArchiveDetector.this.requestLock) {

					//
					// Make sure a schedule request is still valid
					//
					if (ArchiveDetector.this.scheduler == null 
							|| ArchiveDetector.this.scheduler.isShutdown()
							|| ArchiveDetector.this.scheduler.isTerminated()) {

						if (ArchiveDetector.logger.isDebugEnabled()) {
							ArchiveDetector.logger.debug("Archive Detector done");
						}
						return;
					}
					
					if (ArchiveDetector.logger.isDebugEnabled()) {
						ArchiveDetector.logger.debug("Archive Detector check starting");
					}
					
					try {
						// A failed scan is logged and does not stop rescheduling, leaving
						// archiveList as it was before that scan.
						ArchiveDetector.this.scanArchives();
					}
					catch (Throwable t) {
						ArchiveDetector.logger.error("Unexpected problem", t);
					}
					
					//
					// Reschedule ourselves if we are still needed
					//
					if (ArchiveDetector.this.scheduler != null 
							&& (!ArchiveDetector.this.scheduler.isShutdown()
							|| !ArchiveDetector.this.scheduler.isTerminated())) {

						// Scans use one-shot scheduling that re-arms at the end of each run. Runs
						// never overlap, and the delay is counted from the end of the previous
						// scan.
						ArchiveDetector.this.scheduler.schedule(this, 
								ArchiveDetector.SLEEP_TIME, TimeUnit.SECONDS);
						if (ArchiveDetector.logger.isDebugEnabled()) {
							ArchiveDetector.logger.debug("Archive Detector check completed");
						}
					}
					else {
						if (ArchiveDetector.logger.isDebugEnabled()) {
							ArchiveDetector.logger.debug("Archive Detector done");
						}
					}
				}
			}
		 };
		 
		 //
		 // Schedule an event for archive detection
		 //
		 // The first scan runs at once on the single scheduler thread.
		 this.scheduler.schedule(driveScan, 0, TimeUnit.SECONDS);		 
	}

	
	/**
	 * Stop archive detection
	 */
	public void stop(){
		if (this.scheduler == null) {
			return;
		}
		
		if (ArchiveDetector.logger.isDebugEnabled()) {
			ArchiveDetector.logger.debug("Request to stop Archive Detector");
		}
		
		// shutdownNow cancels the pending rescan and interrupts a running one. Nulling the
		// scheduler afterwards makes notifyDetected drop any further detections.
		this.scheduler.shutdownNow();
		this.scheduler = null;
		
		// stop() calls the managers that start() created, whatever the flags are now.
		if (this.networkShareManager != null) {
			this.networkShareManager.stop();
			this.megaArchiveManager.stop();
		}
		this.networkShareManager = null;
		this.megaArchiveManager = null;
		
		if (this.publicFolderManager != null) {
			this.publicFolderManager.stop();
		}
		this.publicFolderManager = null;
		
		// The lock is taken once the managers have stopped, as their callbacks take it too
		synchronized (this.requestLock) {
			//
			// Notify on everything still here ...
			//
			for (ArchiveDTO a : this.archiveList) {
				this.notifyRemoved(a);
			}
			
			this.archiveList.clear();
			this.networkArchiveMap.clear();
			this.publicFolderMap.clear();
			this.megaArchiveMap.clear();
		}
	}

	
	/**
	 * Handle anything that may be removable from the network
	 * @param ns
	 * @param localDrive
	 */
	@Override
	public void onNetworkShareAttached(final NetworkShare ns, final String localDrive) {
		
		synchronized(this.requestLock) {
			
			if (localDrive == null) {
				return;
			}
			// A drive that is already registered is ignored, so repeated attach events do not
			// duplicate archives.
			if (this.networkArchiveMap.containsKey(localDrive)) {
				return;
			}

			// A null result means no archives were found. The share is then not remembered, so a
			// later attach event can try again.
			Map<String, Integer> baseDirMap = ArchiveProcessUtility.findNetArchives(localDrive);
			if (baseDirMap == null) {
				return;
			}
			
			//
			// Remember this share so that we don't detect multiples
			//
			this.networkArchiveMap.put(localDrive, ns);
			
			Set<Entry<String, Integer>> baseDirSet = baseDirMap.entrySet();
			for (Entry<String, Integer> me : baseDirSet) {
				
				String baseDir = me.getKey();
				if (ArchiveDetector.logger.isDebugEnabled()) {
					ArchiveDetector.logger.debug("Creating Network Archive for " + baseDir);
				}

				String description = this.getNetArchiveDescription(ns.getDescription(), baseDir);
				ArchiveDTO a = new ArchiveDTO(ArchiveType.NETWORK, description, baseDir);
				a.count = me.getValue();

				// The archive is added to archiveList before notifying, so the next scan sees it
				// as known rather than new.
				this.archiveList.add(a);
				this.notifyDetected(a);
			}			
		}
	}

	
	/**
	 * Handle anything that may have been removed from the network
	 * @param ns
	 * @param localDrive
	 */	
	@Override
	public void onNetworkShareDetached(final NetworkShare ns, final String localDrive) {
		
		synchronized(this.requestLock) {
			
			if (localDrive == null) {
				return;
			}
			if (!this.networkArchiveMap.containsKey(localDrive)) {
				return;
			}
			
			this.networkArchiveMap.remove(localDrive);
			Iterator<ArchiveDTO> archiveIterator = this.archiveList.iterator();
			while (archiveIterator.hasNext()) {
				ArchiveDTO a = archiveIterator.next();
				// Every archive whose baseDir starts with the drive is removed, since one share
				// can hold several recorder directories.
				if (a.baseDir.startsWith(localDrive)) {
					if (ArchiveDetector.logger.isDebugEnabled()) {
						ArchiveDetector.logger.debug("Removing detached Network Archive for " + a.baseDir);
					}
					this.notifyRemoved(a);
					archiveIterator.remove();	
				}
			}				
		}
	}
	

	/**
	 * Handle notification of a public folder being attached 
	 * @param PublicFolder pf
	 * @param String baseDir
	 */
	@Override
	public void onPublicFolderAttached(PublicFolder pf, String baseDir) {

		synchronized(this.requestLock) {
			
			if (baseDir == null) {
				return;
			}
			if (this.publicFolderMap.containsKey(baseDir)) {
				return;
			}
			
			switch (pf.getDbType()) {
				
				case LOCAL: {
					File f = new File(baseDir + File.separatorChar + ArchiveConstants.FOLDER_ARCHIVE_DB_FILE);
					if (f.exists()) {
						if (ArchiveDetector.logger.isDebugEnabled()) {
							ArchiveDetector.logger.debug("Creating Public Folder with local DB for " + baseDir);
						}
					}
					else {
						ArchiveDetector.logger.warn("Corrupt Public Folder, missing local DB in " + baseDir);
						// Without its database the folder is not registered, so a later attach
						// event for the same path is tried again.
						break;
					}
					
					// Registration happens only after the database file is found.
					this.publicFolderMap.put(baseDir, pf);
					ArchiveDTO a = new ArchiveDTO(ArchiveType.FOLDER, pf.getDescription(), baseDir);
					
					this.archiveList.add(a);
					this.notifyDetected(a);
				}
				break;
				
				case REMOTE:{
					if (ArchiveDetector.logger.isDebugEnabled()) {
						ArchiveDetector.logger.debug("Creating Public Folder with remote DB for " + baseDir);
					}
					this.publicFolderMap.put(baseDir, pf);
					// The DTO is built with the decrypted password, as in scanArchives.
					String dbPassword = PasswordUtility.decrypt(pf.getDbPassword());
					String dbServer = pf.getDbHost() + ":" + pf.getDbPort();
					ArchiveDTO a = new ArchiveDTO(ArchiveType.FOLDER, pf.getDescription(), baseDir, 
							pf.getDbName(), pf.getDbUserName(), dbPassword, dbServer);
					
					this.archiveList.add(a);
					this.notifyDetected(a);					
				}
				break;
			}								
		}		
	}
	
	
	/**
	 * Handle notification of a public folder being dis-connected
	 * @param PublicFolder pf
	 * @param String baseDir
	 */
	@Override
	public void onPublicFolderDetached(PublicFolder pf, String baseDir) {
		
		synchronized(this.requestLock) {
			
			if (baseDir == null) {
				return;
			}
			if (!this.publicFolderMap.containsKey(baseDir)) {
				return;
			}
			
			this.publicFolderMap.remove(baseDir);
			Iterator<ArchiveDTO> archiveIterator = this.archiveList.iterator();
			while (archiveIterator.hasNext()) {
				ArchiveDTO a = archiveIterator.next();
				// Paths are compared ignoring case, and only the first match is removed.
				if (baseDir.compareToIgnoreCase(a.baseDir) == 0) {
					if (ArchiveDetector.logger.isDebugEnabled()) {
						ArchiveDetector.logger.debug("Removing detached Public Folder with path " + a.baseDir);
					}
					this.notifyRemoved(a);
					archiveIterator.remove();
					break;
				}
			}										
		}		
	}
	

	/**
	 * Handle notification of a MEGA Archive being attached 
	 * @param ma
	 * @param baseDir
	 */
	@Override
	public void onMegaArchiveAttached(MegaArchive ma, String baseDir) {
			
		synchronized(this.requestLock) {
			if (baseDir == null) {
				return;
			}
			if (this.megaArchiveMap.containsKey(baseDir)) {
				return;
			}

			if (ArchiveDetector.logger.isDebugEnabled()) {
				ArchiveDetector.logger.debug("Creating Mega Archive with remote DB for " + baseDir);
			}
			this.megaArchiveMap.put(baseDir, ma);
			String dbPassword = PasswordUtility.decrypt(ma.getDbPassword());
			String dbServer = ma.getDbHost() + ":" + ma.getDbPort();
			ArchiveDTO a = new ArchiveDTO(ArchiveType.MEGA, ma.getDescription(), baseDir, 
					ma.getDbName(), ma.getDbUserName(), dbPassword, dbServer);
			
			this.archiveList.add(a);
			this.notifyDetected(a);	
		}
	}


	/**
	 * Handle notification of a MEGA Archive being dis-connected
	 * @param ma
	 * @param baseDir
	 */
	@Override
	public void onMegaArchiveDetached(MegaArchive ma, String baseDir) {

		synchronized(this.requestLock) {
			if (baseDir == null) {
				return;
			}
			if (!this.megaArchiveMap.containsKey(baseDir)) {
				return;
			}
			
			this.megaArchiveMap.remove(baseDir);
			Iterator<ArchiveDTO> archiveIterator = this.archiveList.iterator();
			while (archiveIterator.hasNext()) {
				ArchiveDTO a = archiveIterator.next();
				// Only the first archive whose path matches, ignoring case, is removed.
				if (baseDir.compareToIgnoreCase(a.baseDir) == 0) {
					if (ArchiveDetector.logger.isDebugEnabled()) {
						ArchiveDetector.logger.debug("Removing detached Mega Archive with path " + a.baseDir);
					}
					this.notifyRemoved(a);
					archiveIterator.remove();
					break;
				}
			}		
		}
	}
}
