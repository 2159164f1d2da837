package com.dorlatro.client.gui;

import com.dorlatro.i18n.LanguageBundle;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for file choosers used to select TRC recordings (directories are shown to move
 * through).
 */
public class TrcFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		if (f == null) {
			// Without a file nothing is shown.
			return (false);
		}
		if (f.isDirectory()) {
			// Directories are always accepted so the chooser can open them.
			return (true);
		}
		// The suffix test ignores case, so ".TRC" is accepted too.
		return (f.getName().toLowerCase().endsWith(".trc"));
	}

	@Override
	public String getDescription() {
		return (LanguageBundle.getInstance().getText("form.value.trc.files"));
	}

}
