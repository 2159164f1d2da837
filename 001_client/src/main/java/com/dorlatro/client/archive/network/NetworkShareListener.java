package com.dorlatro.client.archive.network;

/**
 * Notified when a network share is mounted and when it goes.
 */
public interface NetworkShareListener
{
	/**
	 * @param ns
	 * @param localDrive the mount path, ending in a separator
	 */
	void onNetworkShareAttached(NetworkShare ns, String localDrive);

	/**
	 * @param ns
	 * @param localDrive the mount path given when attached
	 */
	void onNetworkShareDetached(NetworkShare ns, String localDrive);
}
