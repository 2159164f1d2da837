/*
 * Holds the result of one archive search: the paths found, without duplicates and in the order
 * first seen, plus the error text.
 */
package com.dorlatro.client.archive.process;

import com.dorlatro.process.ProcessObject;

import java.util.ArrayList;
import java.util.List;

public class FindNetArchiveCommandProcessObject extends ProcessObject {	
	private List<String> pathList = new ArrayList<String>();

	private String errorText = null;
	
	public List<String> getPathList() {
		return pathList;
	}
	public void addPath(String path) {
		// contains scans the whole list, so adding n paths takes quadratic time.
		if ( !pathList.contains(path))
			pathList.add(path);
	}
	public String getErrorText() {
		return errorText;
	}
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}	
}
