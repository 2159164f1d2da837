/*
 * Keeps a table's rows as a list of T and fires the matching AbstractTableModel event after each
 * change so attached tables refresh. Subclasses must supply the column count and cell values,
 * which are not implemented here. Out-of-range row indexes are ignored or return null instead of
 * throwing.
 */
package com.dorlatro.client.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The Class ListBasedTableModel.
 */
public abstract class ListBasedTableModel<T> extends AbstractTableModel {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -4194913522433882454L;

    /** Array list based entry list. */
    protected ArrayList<T> entryList;

    public ListBasedTableModel() {
        super();
        entryList = new ArrayList<T>();
    }

    /**
     * Returns the live list, not a copy; changing it directly fires no event, so tables will not
     * refresh.
     */
    public List<T> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<T> entryList) {
        // Copies the entries into a fresh list, so later changes to the caller's list do not reach
        // the model; null gives an empty table.
        this.entryList = new ArrayList<T>();
        if (entryList != null) {
            this.entryList.addAll(entryList);
        }
        fireTableDataChanged();
    }

    public T getEntry(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= entryList.size()) {
            return null;
        }
        return entryList.get(rowIndex);
    }

    public void addEntry(T entry) {
        entryList.add(entry);
        fireTableRowsInserted(entryList.size() - 1, entryList.size() - 1);
    }

    public void updateEntry(int rowIndex, T entry) {
        if (rowIndex < 0 || rowIndex >= entryList.size()) {
            return;
        }
        entryList.set(rowIndex, entry);
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    public T removeEntry(int rowIndex) {
        T entry;
        if (rowIndex < 0 || rowIndex >= entryList.size()) {
            return null;
        }
        entry = entryList.remove(rowIndex);
        fireTableRowsDeleted(rowIndex, rowIndex);
        return entry;
    }

    public T moveUpEntry(int rowIndex) {
        T entry;
        // Row 0 cannot move up. Moving row 3 removes it and reinserts it at 2, swapping it with
        // the old row 2, and rows 2 and 3 are reported as updated.
        if (rowIndex < 1 || rowIndex >= entryList.size()) {
            return null;
        }
        entry = entryList.remove(rowIndex);
        entryList.add(rowIndex - 1, entry);

        fireTableRowsUpdated(rowIndex - 1, rowIndex);
        return entry;
    }

    public T moveDownEntry(int rowIndex) {
        T entry;
        // The last row cannot move down, since rowIndex must be below size - 1.
        if (rowIndex < 0 || rowIndex >= entryList.size() - 1) {
            return null;
        }
        entry = entryList.remove(rowIndex);
        entryList.add(rowIndex + 1, entry);

        fireTableRowsUpdated(rowIndex, rowIndex + 1);
        return entry;
    }

    @Override
    public int getRowCount() {
        return entryList.size();
    }
}
