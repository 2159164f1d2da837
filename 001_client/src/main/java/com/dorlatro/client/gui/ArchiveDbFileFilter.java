package com.dorlatro.client.gui;

import com.dorlatro.i18n.LanguageBundle;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for file choosers used to select archive database files.
 */
public class ArchiveDbFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		if (f == null) {
			return (false);
		}
		if (f.isDirectory()) {
			return (true);
		}
		String fileName = f.getName();
		// Accepts the exact name "archdb" in any case, or any name whose text after the first dot
		// is "h2.db" or "mv.db".
		if (fileName.compareToIgnoreCase("archdb") == 0) {
			return (true);
		}
		// Uses the first dot, so "a.b.h2.db" yields "b.h2.db" and is rejected.
		String fileExt = fileName.substring(fileName.indexOf('.') + 1);
		if (fileExt.compareToIgnoreCase("h2.db") == 0 || fileExt.compareToIgnoreCase("mv.db") == 0) {
			return (true);
		}
		return (false);
	}

	@Override
	public String getDescription() {
		return (LanguageBundle.getInstance().getText("form.value.archive.db.files"));
	}

}
