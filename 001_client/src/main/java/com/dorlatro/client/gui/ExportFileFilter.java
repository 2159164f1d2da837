/*
 * Lets a file chooser show directories plus files whose name ends in a csv, xml or pdf extension,
 * matched without regard to case.
 */
package com.dorlatro.client.gui;

import com.dorlatro.i18n.LanguageBundle;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExportFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {

    	if (f == null)
    		return false;
    	
        if (f.isDirectory()) 
            return true;
        
        String fileName = f.getAbsolutePath();
        // Takes the text after the last dot, so /out/Report.CSV gives CSV, which matches; with no
        // dot, lastIndexOf gives -1 and the whole path is compared.
        String fileExt = fileName.substring(fileName.lastIndexOf('.')+1);

        if (fileExt.compareToIgnoreCase("csv") == 0) 
            return true;
        if (fileExt.compareToIgnoreCase("xml") == 0) 
            return true;
        if (fileExt.compareToIgnoreCase("pdf") == 0) 
            return true;
        
        return false;
    }
    
    //The description of this filter
    @Override
    public String getDescription() {
        return LanguageBundle.getInstance().getText("form.value.export.files");
    }    
}
