/*
 * Copies a file from a local SCP test server through RecorderScpClient. A login with the wrong
 * password must fail with IOException, and the right one must connect and copy the file byte for
 * byte.
 */
package com.dorlatro.client.recorder.ssh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlatro.security.PasswordUtility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecorderScpClientTest
{
	@Test
	void fetchesRecordingFromRecorder(@TempDir Path dir) throws Exception
	{
		Path root = Files.createDirectories(dir.resolve("recorder"));
		byte[] recording = new byte[5000];
		for (int i = 0; i < recording.length; i++)
		{
			// 5000 bytes that run through 0 to 255 repeatedly, so a shifted, cut or repeated block
			// would show in the comparison.
			recording[i] = (byte) i;
		}
		Files.write(Files.createDirectories(root.resolve("var/calls/r1")).resolve("call.trc"), recording);

		SshServer sshd = RecorderScpTestServer.start(root);
		RecorderScpClient client = new RecorderScpClient("127.0.0.1", sshd.getPort());
		try
		{
			// The encrypted password property is replaced between the two opens to switch from a
			// refused login to an accepted one.
			System.setProperty(RecorderScpClient.PASSWORD_PROPERTY, PasswordUtility.encrypt("wrong"));
			assertThrows(IOException.class, client::open);

			System.setProperty(RecorderScpClient.PASSWORD_PROPERTY, PasswordUtility.encrypt("secret"));
			client.open();
			assertTrue(client.isConnectionTo("127.0.0.1", sshd.getPort()));
			Path local = dir.resolve("local.trc");
			// The remote path is relative to the folder the server serves as its root.
			client.get("/var/calls/r1/call.trc", local.toString());
			assertArrayEquals(recording, Files.readAllBytes(local));
		}
		finally
		{
			// Stopping the server also clears the user and password properties, so later tests
			// start without them.
			client.close();
			RecorderScpTestServer.stop(sshd);
		}
	}
}
