package com.dorlatro.client.recorder.ssh;

import com.dorlatro.security.PasswordUtility;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.scp.client.ScpClient;
import org.apache.sshd.scp.client.ScpClientCreator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies recordings from a recorder over SCP (SSH).
 * 
 * The user and password come from the system properties recorder.scp.user and
 * recorder.scp.password (encrypted with PasswordUtility). The recorders stand in a closed network,
 * so the recorder's host key is accepted without check.
 */
public class RecorderScpClient
{
	private static Logger logger = LoggerFactory.getLogger(RecorderScpClient.class);

	/** System property: the SSH user on the recorder. */
	public static final String USER_PROPERTY = "recorder.scp.user";
	/** System property: the SSH password on the recorder, encrypted with PasswordUtility. */
	public static final String PASSWORD_PROPERTY = "recorder.scp.password";

	/** Port used for a port of -1. */
	private static final int DEFAULT_PORT = 22;
	/** Time allowed to connect and to log in. */
	private static final Duration TIMEOUT = Duration.ofSeconds(30);

	private String host;
	private int port;
	private SshClient client;
	private ClientSession session;

	/**
	 * @param host the recorder host
	 * @param port the SSH port, -1 for 22
	 */
	public RecorderScpClient(String host, int port)
	{
		this.host = host;
		// Any negative port maps to 22, not only -1.
		this.port = (port < 0 ? DEFAULT_PORT : port);
	}

	/**
	 * Connect and log in to the recorder.
	 * 
	 * @throws IOException if the connection or the login fails
	 */
	public void open() throws IOException
	{
		// A repeated open first drops the old session and client, so only one is ever held.
		close();

		// A missing and an empty user are both refused before anything connects.
		String user = System.getProperty(USER_PROPERTY, "");
		if (user.isEmpty())
		{
			throw new IOException("No SCP user set for the recorders (" + USER_PROPERTY + ")");
		}
		String password = PasswordUtility.decrypt(System.getProperty(PASSWORD_PROPERTY, ""));

		client = SshClient.setUpDefaultClient();
		client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
		// The client must be started before connect.
		client.start();
		try
		{
			session = client.connect(user, host, port).verify(TIMEOUT).getSession();
			// No password identity is added when the decrypted password is null or empty.
			if (password != null && !password.isEmpty())
			{
				session.addPasswordIdentity(password);
			}
			session.auth().verify(TIMEOUT);
			logger.info("SCP connection to " + user + "@" + host + ":" + port);
		}
		catch (IOException e)
		{
			// A failed connect or login leaves session and client null, so the next get opens
			// again.
			close();
			throw e;
		}
	}

	/**
	 * @return true if this client is for the host and port (-1 for 22)
	 */
	public boolean isConnectionTo(String host, int port)
	{
		// Ports are normalised as in the constructor, so (host, -1) and (host, 22) match; host
		// names match in any case.
		return (this.host != null && this.host.equalsIgnoreCase(host) && this.port == (port < 0 ? DEFAULT_PORT : port));
	}

	/**
	 * Copy a file from the recorder; connects first if not connected.
	 * 
	 * @param remotePath the path of the file on the recorder
	 * @param localFile the local file written
	 * @throws IOException if the copy fails
	 */
	public void get(String remotePath, String localFile) throws IOException
	{
		if (session == null || !session.isOpen())
		{
			open();
		}
		// A new ScpClient on each call; they all share the one session.
		ScpClient scpClient = ScpClientCreator.instance().createScpClient(session);
		scpClient.download(remotePath, Paths.get(localFile));
	}

	/**
	 * Close the connection; does nothing if not connected.
	 */
	public void close()
	{
		try
		{
			if (session != null)
			{
				session.close();
			}
			if (client != null)
			{
				client.stop();
			}
		}
		catch (IOException e)
		{
			logger.warn("Cannot close SCP connection to " + host + ":" + port, e);
		}
		finally
		{
			// Cleared even when closing failed, so get never reuses a half-closed session.
			session = null;
			client = null;
		}
	}
}
