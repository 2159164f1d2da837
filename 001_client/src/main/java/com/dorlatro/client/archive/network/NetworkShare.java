package com.dorlatro.client.archive.network;

import java.util.Properties;

/**
 * A network share that may hold network archives, defined by one file in etc/network-shares/:
 * description, and mountPath, the local folder the share is mounted at.
 */
public class NetworkShare
{
	private String description;

	NetworkShare(final Properties props) {
		this.description = props.getProperty("description", props.getProperty("mountPath"));
	}

	public String getDescription() {
		return this.description;
	}
}
