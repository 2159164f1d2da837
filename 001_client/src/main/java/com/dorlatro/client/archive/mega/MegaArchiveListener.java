package com.dorlatro.client.archive.mega;

/**
 * Notified when a MEGA archive is there and when it goes.
 */
public interface MegaArchiveListener
{
	void onMegaArchiveAttached(MegaArchive ma, String baseDir);

	void onMegaArchiveDetached(MegaArchive ma, String baseDir);
}
