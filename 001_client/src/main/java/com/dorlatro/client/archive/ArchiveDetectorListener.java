package com.dorlatro.client.archive;

/**
 * This interfaces allows listeners to respond to an archive being plugged into
 * this DorlaTro machine and unplugged from the machine.
 * 
 *
 */
public interface ArchiveDetectorListener {

	
	/**
	 * Notification that an archive has been detected 
	 * @param archive
	 */
	void onArchiveDetected(final ArchiveDTO archive);
	
	
	/**
	 * Notification that an archive has been unplugged
	 * @param archive
	 */
	void onArchiveRemoved(final ArchiveDTO archive);	
}
