/*
 * Data flavor that transfers a RecordingDTOList as a serialized Java object.
 */
package com.dorlatro.client.gui;

import java.awt.datatransfer.DataFlavor;

public class RecordingDTOListDataFlavour extends DataFlavor {
  public RecordingDTOListDataFlavour() {
    super(RecordingDTOList.class, "Recording DTO List");
  }
}
