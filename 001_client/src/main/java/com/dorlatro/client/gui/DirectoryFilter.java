package com.dorlatro.client.gui;

import com.dorlatro.i18n.LanguageBundle;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for file choosers used to select directories.
 */
public class DirectoryFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return (f != null && f.isDirectory());
	}

	@Override
	public String getDescription() {
		return (LanguageBundle.getInstance().getText("form.value.directories"));
	}

}
