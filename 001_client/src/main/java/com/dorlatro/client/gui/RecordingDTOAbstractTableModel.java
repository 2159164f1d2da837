/*
 * Supplies the twelve-column layout and the cell formatting shared by the recording tables, while
 * subclasses provide the rows by overriding getEntry and getRowCount. The four COLUMN_ arrays run
 * in parallel and are indexed by column. Adding a column means extending every array and the
 * switch in getValueAt together.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.i18n.LanguageBundle;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class RecordingDTOAbstractTableModel extends AbstractTableModel {
  private static final long serialVersionUID = -7035077569435674895L;
  
  protected final String[] COLUMN_NAMES = {
    LanguageBundle.getInstance().getText("tbl.col.start.at"), 
    LanguageBundle.getInstance().getText("tbl.col.duration"), 
    LanguageBundle.getInstance().getText("tbl.col.from.number"), 
    LanguageBundle.getInstance().getText("tbl.col.to.number"), 
    LanguageBundle.getInstance().getText("tbl.col.from.extension"), 
    LanguageBundle.getInstance().getText("tbl.col.to.extension"), 
    LanguageBundle.getInstance().getText("tbl.col.direction"), 
    LanguageBundle.getInstance().getText("tbl.col.agent"), 
    LanguageBundle.getInstance().getText("tbl.col.channel"), 
    LanguageBundle.getInstance().getText("tbl.col.dtmf"), 
    LanguageBundle.getInstance().getText("tbl.col.note"), 
    LanguageBundle.getInstance().getText("tbl.col.flags"),
  };
  
  protected final int[] COLUMN_WIDTHS = {
    120, 60, 100, 100, 80, 80, 60, 100, 40, 100, 100, 40
  };
  
  protected final Class<?>[] COLUMN_CLASSES = {
    String.class, String.class, String.class, String.class, String.class, 
    String.class, String.class, String.class, String.class, String.class, 
    String.class, String.class
  };
  
  /**
   * Agent, channel, DTMF and notes (columns 7 to 10) start hidden; isColumnVisible only reports
   * these flags.
   */
  protected final boolean[] COLUMN_VISIBLE_FLAGS = {
    true, true, true, true, true, 
    true, true, false, false, false, 
    false, true
  };

  /**
   * Without an override there are no entries and no rows, so the table stays empty.
   */
  public RecordingDTO getEntry(int rowIndex) {
    return null;
  }

  public int getRowCount() {
    return 0;
  }

  public int getColumnCount() {
    return COLUMN_NAMES.length;
  }

  public String getColumnName(int columnIndex) {
    return COLUMN_NAMES[columnIndex];
  }

  public int getColumnWidth(int columnIndex) {
    return COLUMN_WIDTHS[columnIndex];
  }

  public Class<?> getColumnClass(int columnIndex) {
    return COLUMN_CLASSES[columnIndex];
  }

  public boolean isColumnVisible(int columnIndex) {
    return COLUMN_VISIBLE_FLAGS[columnIndex];
  }

  /**
   * Fetches the row's DTO and formats one field, and a null entry gives an empty cell. Every value
   * is a String to match COLUMN_CLASSES, so the channel number is concatenated: a channelNo of 3
   * becomes "3". A column index outside 0 to 11 falls through to "--".
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    RecordingDTO te = getEntry(rowIndex);
    if (te == null) {
      return null;
    }
    switch (columnIndex) {
    case 0:
      return DisplayUtility.getDisplayDateTime(new Date(te.startDateTime));
    case 1:
      return DisplayUtility.getDisplayDuration(te.duration);
    case 2:
      return te.fromNumber;
    case 3:
      return te.toNumber;
    case 4:
      return te.fromExtension;
    case 5:
      return te.toExtension;
    case 6:
      return DisplayUtility.getDisplayDirection(te.direction);
    case 7:
      return te.agentName;
    case 8:
      return ("" + te.channelNo);
    case 9:
      return te.dtmfDigits;
    case 10:
      return DisplayUtility.getSingleLineNote(te.notes);
    case 11:
      return DisplayUtility.getDisplayFlags(te);
    }
    return "--";
  }
}
