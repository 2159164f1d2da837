/*
 * Runs real commands through ProcessUtility.executeProcess and checks what the returned process
 * objects collected. The first test needs a sh on the path.
 */
package com.dorlatro.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dorlatro.client.archive.process.FindNetArchiveCommandParser;
import com.dorlatro.client.archive.process.FindNetArchiveCommandProcessObject;

class ProcessUtilityTest
{
	@Test
	void commandOutputAndExitValueAreCollected()
	{
		// The script prints two lines to standard output and one to standard error, then exits
		// with 3.
		String[] command = { "sh", "-c", "echo /a/archDB; echo /b/archDB; echo oops >&2; exit 3" };
		FindNetArchiveCommandProcessObject po = (FindNetArchiveCommandProcessObject) ProcessUtility.executeProcess(command, 0,
				new FindNetArchiveCommandParser());
		// A run status of 1 together with an exit value of 3 shows that the status records that
		// the process ran, apart from its exit code.
		assertEquals(1, po.getRunStatus());
		assertEquals(3, po.getActualExitValue());
		assertEquals(2, po.getPathList().size());
		assertEquals("oops\n", po.getErrorText());
	}

	@Test
	void missingCommandGivesNotRunWithReason()
	{
		CommandProcessObject po = (CommandProcessObject) ProcessUtility.executeProcess(new String[] { "/no/such/command" }, 0,
				new CommandParser());
		// A status of -1 marks a command that could not be started, and the error text then holds
		// the reason.
		assertEquals(-1, po.getRunStatus());
		assertTrue(po.getErrorText().length() > 0);
	}
}
