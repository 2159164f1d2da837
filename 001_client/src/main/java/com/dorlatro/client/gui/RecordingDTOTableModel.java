/*
 * Table model whose rows are a plain list of recording DTOs held by reference; setDtoList swaps
 * the list and tells listeners that all rows changed.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.db.RecordingDTO;

import java.util.ArrayList;
import java.util.List;

public class RecordingDTOTableModel extends RecordingDTOAbstractTableModel {
  private static final long serialVersionUID = 2173597011878070339L;
  
  private List<RecordingDTO> dtoList;

  public RecordingDTOTableModel() {
    dtoList = new ArrayList<RecordingDTO>();
  }

  public List<RecordingDTO> getDtoList() {
    return dtoList;
  }

  public void setDtoList(List<RecordingDTO> dtoList) {
    // A null list is replaced by a new empty list.
    this.dtoList = (dtoList == null ? new ArrayList<RecordingDTO>() : dtoList);
    fireTableDataChanged();
  }

  public RecordingDTO getEntry(int rowIndex) {
    if (rowIndex < 0 || rowIndex >= dtoList.size()) {
      return null;
    }
    return dtoList.get(rowIndex);
  }

  public int getRowCount() {
    return dtoList.size();
  }

  /**
   * Returns the row index of each DTO found, in argument order, matching by equals through
   * indexOf; missing DTOs are left out, so the array can be shorter than the input.
   */
  public int[] getRowIndex(List<RecordingDTO> dtoList) {
    ArrayList<Integer> idxList = new ArrayList<Integer>(dtoList.size());
    for (RecordingDTO dto : dtoList) {
      int idx = this.dtoList.indexOf(dto);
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
