package com.dorlatro.client.archive.folder;

/**
 * Notified when a public folder is there and when it goes.
 */
public interface PublicFolderListener
{
	void onPublicFolderAttached(PublicFolder pf, String baseDir);

	void onPublicFolderDetached(PublicFolder pf, String baseDir);
}
