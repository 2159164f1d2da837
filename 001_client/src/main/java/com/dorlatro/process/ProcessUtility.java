package com.dorlatro.process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs external processes and hands their output to a parser.
 */
public class ProcessUtility
{
	private static Logger logger = LoggerFactory.getLogger(ProcessUtility.class);

	/**
	 * Reads a stream to its end on its own thread, so a process filling one pipe never blocks.
	 */
	private static class StreamGobbler extends Thread
	{
		private final InputStream in;
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		StreamGobbler(InputStream in)
		{
			this.in = in;
			// A daemon thread, so a reader stuck on a stream never keeps the JVM running.
			setDaemon(true);
		}

		@Override
		public void run()
		{
			byte[] buf = new byte[4096];
			int n;
			try
			{
				while ((n = in.read(buf)) != -1)
					bytes.write(buf, 0, n);
			}
			catch (IOException e)
			{
				logger.debug("Process stream closed", e);
			}
		}

		StringBuffer getText()
		{
			// Decoded with the platform charset only after all bytes are collected, so a
			// multi-byte character split across reads stays whole.
			return new StringBuffer(new String(bytes.toByteArray(), Charset.defaultCharset()));
		}
	}

	/**
	 * Runs the command and waits for it. The parser reads the standard output first and then the
	 * error output into the same object; the run status is 0 when the exit value is the expected
	 * one, 1 when it is not, -1 when the command could not be run (the reason is then the error
	 * text). Never returns null.
	 */
	public static ProcessObject executeProcess(String[] command, int expectedExit, ProcessParser parser)
	{
		Process process;
		try
		{
			process = new ProcessBuilder(command).start();
		}
		catch (IOException | RuntimeException e)
		{
			// A null or empty command makes ProcessBuilder throw a RuntimeException, which is
			// caught here.
			logger.error("Cannot run process " + (command != null && command.length > 0 ? command[0] : ""), e);
			return notRun(parser, String.valueOf(e.getMessage()));
		}

		StreamGobbler out = new StreamGobbler(process.getInputStream());
		StreamGobbler err = new StreamGobbler(process.getErrorStream());
		// Both readers start before waitFor. Otherwise a process that fills a pipe would block and
		// never exit.
		out.start();
		err.start();
		int exitValue;
		try
		{
			// Closing stdin gives the process end of input, so a command that reads it does not
			// wait forever.
			process.getOutputStream().close();
			exitValue = process.waitFor();
			// Joining after exit ensures all output is collected before parsing.
			out.join();
			err.join();
		}
		catch (IOException | InterruptedException e)
		{
			// The process is killed, and on interrupt the flag is restored for the caller.
			process.destroy();
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			logger.error("Process " + command[0] + " did not finish", e);
			return notRun(parser, String.valueOf(e.getMessage()));
		}

		ProcessObject po = parser.parseInputStream(out.getText());
		po = parser.parseErrorStream(err.getText(), po);
		po.setActualExitValue(exitValue);
		// For example, expectedExit 0 and an exit of 2 give run status 1 and actual exit value 2.
		po.setRunStatus(exitValue == expectedExit ? 0 : 1);
		return po;
	}

	private static ProcessObject notRun(ProcessParser parser, String reason)
	{
		// Both parser steps still run, so the caller gets the parser's own object type, carrying
		// the reason as error text.
		ProcessObject po = parser.parseInputStream(new StringBuffer());
		po = parser.parseErrorStream(new StringBuffer(reason), po);
		po.setRunStatus(ProcessObject.NOT_RUN);
		return po;
	}
}
