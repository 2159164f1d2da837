package com.dorlatro.client.archive.mega;

import com.dorlatro.client.archive.ArchiveDefinitionManager;

import java.io.File;
import java.util.Properties;

/**
 * Reports the MEGA archives defined in etc/mega-archives/ (system property dir.mega.archives) as
 * attached while their base folder is there.
 */
public class MegaArchiveManager extends ArchiveDefinitionManager<MegaArchive, MegaArchiveListener>
{
	public MegaArchiveManager() {
		super("dir.mega.archives", "etc" + File.separatorChar + "mega-archives", "baseDir");
	}

	@Override
	protected MegaArchive createDefinition(final Properties props) {
		return new MegaArchive(props);
	}

	@Override
	protected void notifyListener(final MegaArchiveListener listener, final MegaArchive ma, final String baseDir, final boolean attached) {
		if (attached) {
			listener.onMegaArchiveAttached(ma, baseDir);
		}
		else {
			listener.onMegaArchiveDetached(ma, baseDir);
		}
	}
}
