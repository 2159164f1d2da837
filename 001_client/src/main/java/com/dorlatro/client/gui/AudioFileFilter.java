/*
 * Lets a file chooser show directories and files whose extension, compared without regard to case,
 * is one of a fixed list of audio and recording formats.
 */
package com.dorlatro.client.gui;

import com.dorlatro.i18n.LanguageBundle;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for file choosers used to select audio files.
 */
public class AudioFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		if (f == null) {
			return (false);
		}
		// Directories are accepted so the user can move through folders in the chooser.
		if (f.isDirectory()) {
			return (true);
		}
		// The full path is used, so when the file name has no dot, the text after the last dot
		// anywhere in the path is compared. For "/data.v1/clip" that is "v1/clip", which matches
		// nothing.
		String fileName = f.getAbsolutePath();
		// Example: "/rec/call.MP3" gives "MP3", which the case-insensitive check for "mp3"
		// accepts.
		String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
		if (fileExt.compareToIgnoreCase("wav") == 0) {
			return (true);
		}
		if (fileExt.compareToIgnoreCase("mp3") == 0) {
			return (true);
		}
		if (fileExt.compareToIgnoreCase("trc") == 0) {
			return (true);
		}
		if (fileExt.compareToIgnoreCase("trcx") == 0) {
			return (true);
		}
		if (fileExt.compareToIgnoreCase("spx") == 0) {
			return (true);
		}
		if (fileExt.compareToIgnoreCase("alaw") == 0) {
			return (true);
		}
		if (fileExt.compareToIgnoreCase("ulaw") == 0) {
			return (true);
		}
		if (fileExt.compareToIgnoreCase("pcm") == 0) {
			return (true);
		}
		if (fileExt.compareToIgnoreCase("aifc") == 0) {
			return (true);
		}
		if (fileExt.compareToIgnoreCase("au") == 0) {
			return (true);
		}
		if (fileExt.compareToIgnoreCase("skyrec") == 0) {
			return (true);
		}
		return (false);
	}

	@Override
	public String getDescription() {
		return (LanguageBundle.getInstance().getText("form.value.audio.files"));
	}

}
