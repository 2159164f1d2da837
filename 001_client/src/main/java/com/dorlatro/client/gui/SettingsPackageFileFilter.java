/*
 * File chooser filter that shows directories and files with a trs extension.
 */
package com.dorlatro.client.gui;

import com.dorlatro.i18n.LanguageBundle;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SettingsPackageFileFilter extends FileFilter {
  public boolean accept(File f) {
    if (f == null) {
      return false;
    }
    if (f.isDirectory()) {
      return true;
    }
    String fileName = f.getAbsolutePath();
    // Takes the text after the last dot of the full path, so "a.TRS" matches, case-insensitively,
    // while "a.trs.bak" does not.
    String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
    if (fileExt.compareToIgnoreCase("trs") == 0) {
      return true;
    }
    return false;
  }

  public String getDescription() {
    return LanguageBundle.getInstance().getText("form.value.settings.package.files");
  }
}
