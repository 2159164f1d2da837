package com.dorlatro.client.archive.folder;

import com.dorlatro.client.archive.ArchiveDefinitionManager;

import java.io.File;
import java.util.Properties;

/**
 * Reports the public folders defined in etc/public-folders/ (system property dir.public.folders)
 * as attached while their base folder is there.
 */
public class PublicFolderManager extends ArchiveDefinitionManager<PublicFolder, PublicFolderListener>
{
	public PublicFolderManager() {
		super("dir.public.folders", "etc" + File.separatorChar + "public-folders", "baseDir");
	}

	@Override
	protected PublicFolder createDefinition(final Properties props) {
		return new PublicFolder(props);
	}

	@Override
	protected void notifyListener(final PublicFolderListener listener, final PublicFolder pf, final String baseDir, final boolean attached) {
		if (attached) {
			listener.onPublicFolderAttached(pf, baseDir);
		}
		else {
			listener.onPublicFolderDetached(pf, baseDir);
		}
	}
}
