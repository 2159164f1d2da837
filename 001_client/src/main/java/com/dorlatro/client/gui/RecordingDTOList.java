/*
 * Serializable holder for a list of recording DTOs plus any source object the caller attaches; the
 * list is stored and returned by reference, not copied.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.db.RecordingDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecordingDTOList implements Serializable {
  private static final long serialVersionUID = 1849176592022546302L;
  
  private List<RecordingDTO> dtoList = new ArrayList<RecordingDTO>();
  /**
   * A non-null source must itself be serializable for this holder to serialize.
   */
  private Object source;

  public void add(RecordingDTO dto) {
    dtoList.add(dto);
  }

  public void add(List<RecordingDTO> l) {
    dtoList.addAll(l);
  }

  public void setDtoList(List<RecordingDTO> l) {
    dtoList = l;
  }

  public List<RecordingDTO> getDtoList() {
    return dtoList;
  }

  public void setSource(Object o) {
    source = o;
  }

  public Object getSource() {
    return source;
  }
}
