package com.dorlatro.client.connector;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * The stored state of a connector, persistence unit ConnectorDB. The CallMiner fields came later:
 * rows from before have no enableCallMiner (null) until ConnectorDBUpdater fills them.
 */
@Entity
public class ConnectorState
{
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Boolean enableCallMiner;
	private String callMinerHost;
	private String callMinerUser;
	private String callMinerPassword;
	private String callMinerDirName;

	public void setEnableCallMiner(Boolean enableCallMiner)
	{
		this.enableCallMiner = enableCallMiner;
	}

	public void setCallMinerHost(String callMinerHost)
	{
		this.callMinerHost = callMinerHost;
	}

	public void setCallMinerUser(String callMinerUser)
	{
		this.callMinerUser = callMinerUser;
	}

	public void setCallMinerPassword(String callMinerPassword)
	{
		this.callMinerPassword = callMinerPassword;
	}

	public void setCallMinerDirName(String callMinerDirName)
	{
		this.callMinerDirName = callMinerDirName;
	}
}
