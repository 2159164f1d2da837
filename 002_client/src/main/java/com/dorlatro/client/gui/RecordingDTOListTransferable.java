/*
 * Makes a recording list the payload of a Swing data transfer. The list offers one flavor and
 * hands back itself when that flavor is asked for.
 */
package com.dorlatro.client.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Transfers a list of recordings (drag and drop) as a RecordingDTOList, flavor
 * RecordingDTOListDataFlavour.
 */
public class RecordingDTOListTransferable extends RecordingDTOList implements Transferable {

	private static final long serialVersionUID = -6519480913532711434L;

	/**
	 * The flavor is shared by all instances. Support is decided by DataFlavor.equals, so any equal
	 * flavor matches.
	 */
	private static final DataFlavor FLAVOR = new RecordingDTOListDataFlavour();

	public RecordingDTOListTransferable() {
		super();
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// The live list is returned, so the receiver sees changes made after the transfer began.
		return this;
	}

}
