package com.dorlatro.client.archive.network;

import com.dorlatro.client.archive.ArchiveDefinitionManager;

import java.io.File;
import java.util.Properties;

/**
 * Reports the network shares defined in etc/network-shares/ (system property dir.network.shares)
 * as attached while their mount path is there.
 */
public class NetworkShareManager extends ArchiveDefinitionManager<NetworkShare, NetworkShareListener>
{
	public NetworkShareManager() {
		super("dir.network.shares", "etc" + File.separatorChar + "network-shares", "mountPath");
	}

	@Override
	protected NetworkShare createDefinition(final Properties props) {
		return new NetworkShare(props);
	}

	@Override
	protected String toReportedFolder(final String folder) {
		// Listeners take the mount path as a prefix of the archive folders below it
		return folder.endsWith(File.separator) ? folder : folder + File.separatorChar;
	}

	@Override
	protected void notifyListener(final NetworkShareListener listener, final NetworkShare ns, final String localDrive, final boolean attached) {
		if (attached) {
			listener.onNetworkShareAttached(ns, localDrive);
		}
		else {
			listener.onNetworkShareDetached(ns, localDrive);
		}
	}
}
