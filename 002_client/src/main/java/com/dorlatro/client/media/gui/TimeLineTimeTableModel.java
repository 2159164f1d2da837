/*
 * Shows a list of TimeLineTimeDTO rows as a four-column table of label, start, end and duration
 * text. setDtoList replaces the whole list and fires a data-changed event so views re-read every
 * row. getValueAt derives the end from the start and duration, and formats each time by the row's
 * timeOnly flag.
 */
package com.dorlatro.client.media.gui;

import com.dorlatro.client.gui.DisplayUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TimeLineTimeTableModel extends AbstractTableModel
{
  private static final long serialVersionUID = 106781387056240518L;

  /**
   * Headers are looked up through LanguageBundle when each model is built; the first column, the
   * label, has no header text.
   */
  private final String[]		COLUMN_NAMES =
  { "",
      LanguageBundle.getInstance().getText("tbl.col.start.at"),
      LanguageBundle.getInstance().getText("tbl.col.end.at"),
      LanguageBundle.getInstance().getText("tbl.col.duration"),
  };
  /**
   * Widths are indexed in the same order as COLUMN_NAMES.
   */
  private final int[]			COLUMN_WIDTHS =
  { 60,
      120,
      120,
      80,
  };
  /**
   * Every column is String because getValueAt returns already formatted text.
   */
  private final Class<?>[]	COLUMN_CLASSES =
  { String.class,
      String.class,
      String.class,
      String.class,
  };

  private List<TimeLineTimeDTO>	dtoList;

  public TimeLineTimeTableModel()
  {
    this.dtoList = new ArrayList<TimeLineTimeDTO>();
  }

  public void setDtoList(List<TimeLineTimeDTO> dtoList)
  {
    // A null list becomes an empty one, so row counting and lookup never meet null.
    this.dtoList = (dtoList == null ? new ArrayList<TimeLineTimeDTO>() : dtoList);
    this.fireTableDataChanged();
  }

  @Override
  public int getRowCount()
  {
    return this.dtoList.size();
  }

  @Override
  public int getColumnCount()
  {
    return COLUMN_NAMES.length;
  }

  @Override
  public String getColumnName(int columnIndex)
  {
    return COLUMN_NAMES[columnIndex];
  }

  public int getColumnWidth(int columnIndex)
  {
    return COLUMN_WIDTHS[columnIndex];
  }

  @Override
  public Class<?> getColumnClass(int columnIndex)
  {
    return COLUMN_CLASSES[columnIndex];
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // If rows no longer exist in the table model
    if (rowIndex >= this.dtoList.size())
    {
      return null;
    }
    TimeLineTimeDTO	dto = this.dtoList.get(rowIndex);

    // Return the display value for the column
    switch (columnIndex)
    {
      case 0:
        return dto.what;

      case 1:
        // With timeOnly, startAt is an offset shown as a duration; otherwise it is epoch
        // milliseconds shown as a date and time.
        if (dto.timeOnly)
        {
          return DisplayUtility.getDisplayDurationMs(dto.startAt);
        }
        else
        {
          return DisplayUtility.getDisplayDateTimeMs(new Date(dto.startAt));
        }
      // The end is computed, not stored: startAt 5000 with duration 2000 shows 7000.
      case 2:
        if (dto.timeOnly)
        {
          return DisplayUtility.getDisplayDurationMs(dto.startAt + dto.duration);
        }
        else
        {
          return DisplayUtility.getDisplayDateTimeMs(new Date(dto.startAt + dto.duration));
        }

      case 3:
        return DisplayUtility.getDisplayDurationMs(dto.duration);
    }
    // A column index outside 0 to 3 shows "--".
    return "--";
  }

}
