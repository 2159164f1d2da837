package com.dorlatro.client.recorder.ssh;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import com.dorlatro.security.PasswordUtility;

/**
 * Shared test helper: a recorder's SCP server on 127.0.0.1 (a free port) serving a folder to user
 * "rec" with password "secret", which RecorderScpClient is set to log in with.
 */
public final class RecorderScpTestServer
{
	private RecorderScpTestServer()
	{
	}

	/**
	 * @return the started server; end it with stop.
	 */
	public static SshServer start(Path root) throws IOException
	{
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the system pick a free port; getPort reports it once started.
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((user, password, session) -> "rec".equals(user) && "secret".equals(password));
		sshd.setCommandFactory(new ScpCommandFactory());
		// Paths the client asks for, such as /var/calls/..., resolve under root.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
		sshd.start();
		// These properties are process-wide, so every test that runs meanwhile sees this login.
		System.setProperty(RecorderScpClient.USER_PROPERTY, "rec");
		System.setProperty(RecorderScpClient.PASSWORD_PROPERTY, PasswordUtility.encrypt("secret"));
		return sshd;
	}

	/**
	 * Stops the server and clears RecorderScpClient's user and password.
	 */
	public static void stop(SshServer sshd) throws IOException
	{
		// true stops the server at once rather than waiting for sessions to end.
		sshd.stop(true);
		System.clearProperty(RecorderScpClient.USER_PROPERTY);
		System.clearProperty(RecorderScpClient.PASSWORD_PROPERTY);
	}
}
