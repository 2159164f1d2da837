/*
 * Builds a FindNetArchiveCommandProcessObject from the search script's output, one path per line,
 * and attaches the error output to that same object. parseErrorStream casts its argument, so it
 * needs the object that parseInputStream returned.
 */
package com.dorlatro.client.archive.process;

import com.dorlatro.process.ProcessObject;
import com.dorlatro.process.ProcessParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class FindNetArchiveCommandParser implements ProcessParser {

	@Override
	public ProcessObject parseInputStream(StringBuffer outsb) {
		final FindNetArchiveCommandProcessObject napo = new FindNetArchiveCommandProcessObject();		
		String line = null;
		BufferedReader br = new BufferedReader(new StringReader(outsb.toString()));
		try {
			while ( (line = br.readLine()) != null) {
				// Blank and whitespace-only lines are skipped, but kept lines are stored
				// untrimmed.
				if ( "".compareTo(line.trim()) == 0)
					continue;
				napo.addPath(line);
			}
		} catch ( IOException ioEx) {			
		} finally {
			try {
				br.close();
			} catch ( IOException e) {}
		}
		return napo;
	}

	@Override
	public ProcessObject parseErrorStream(StringBuffer errsb, ProcessObject po) {
		FindNetArchiveCommandProcessObject napo = (FindNetArchiveCommandProcessObject) po;
		napo.setErrorText(errsb.toString());
		return napo;
	}

}
