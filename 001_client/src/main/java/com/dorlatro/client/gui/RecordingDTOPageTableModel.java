/*
 * Table model whose rows are the items of one result Page; setPage swaps the page and tells
 * listeners that all rows changed.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.db.RecordingDTO;
import com.dorlatro.search.Page;

import java.util.ArrayList;
import java.util.List;

public class RecordingDTOPageTableModel extends RecordingDTOAbstractTableModel {
  private static final long serialVersionUID = -6715176750553676446L;
  
  private Page<RecordingDTO> page;

  public RecordingDTOPageTableModel() {
    page = new Page<RecordingDTO>();
  }

  public Page<RecordingDTO> getPage() {
    return page;
  }

  public void setPage(Page<RecordingDTO> page) {
    // A null page is replaced by an empty Page, so the page field itself is never null.
    this.page = (page == null ? new Page<RecordingDTO>() : page);
    fireTableDataChanged();
  }

  public RecordingDTO getEntry(int rowIndex) {
    if (rowIndex < 0 || rowIndex >= page.getPageItems().size()) {
      return null;
    }
    return page.getPageItems().get(rowIndex);
  }

  public int getRowCount() {
    return page.getPageItems().size();
  }

  /**
   * Maps DTOs to their row indices with indexOf, so equals decides each match, a duplicate gets
   * its first row, and absent DTOs are skipped. For example, rows [a, b, c] with the argument [c,
   * x, a] give [2, 0].
   */
  public int[] getRowIndex(List<RecordingDTO> dtoList) {
    ArrayList<Integer> idxList = new ArrayList<Integer>(dtoList.size());
    for (RecordingDTO dto : dtoList) {
      int idx = page.getPageItems().indexOf(dto);
      if (idx < 0) {
        continue;
      }
      idxList.add(new Integer(idx));
    }

    int[] idxArray = new int[idxList.size()];
    for (int i = 0; i < idxList.size(); i++) {
      idxArray[i] = idxList.get(i).intValue();
    }

    return idxArray;
  }
}
