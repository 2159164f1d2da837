/*
 * Lets a file chooser show only directories and application package files: names beginning with
 * "TRVRApplication" whose text after the last dot is "tgz" in any case.
 */
package com.dorlatro.client.gui;

import com.dorlatro.i18n.LanguageBundle;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for file choosers used to view Application Packages.
 */
public class ApplicationPackageFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		if (f == null) {
			return (false);
		}
		if (f.isDirectory()) {
			return (true);
		}
		String fileName = f.getName();
		// The prefix test is case-sensitive, while the extension test below ignores case.
		if (!fileName.startsWith("TRVRApplication")) {
			return (false);
		}
		// With no dot, lastIndexOf gives -1 and the whole name is compared.
		// "TRVRApplication.tar.gz" gives "gz" and is rejected, while "TRVRApplication-1.TGZ" gives
		// "TGZ" and is accepted.
		String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
		if (fileExt.compareToIgnoreCase("tgz") == 0) {
			return (true);
		}
		return (false);
	}

	@Override
	public String getDescription() {
		return (LanguageBundle.getInstance().getText("form.value.application.package.files"));
	}

}
