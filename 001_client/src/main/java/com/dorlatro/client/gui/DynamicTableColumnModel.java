package com.dorlatro.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * A column model whose columns can be hidden and shown again. The table sees only the visible
 * columns; a column shown again takes its place by model index among the visible ones.
 */
public class DynamicTableColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = -3197302452404624066L;

	/** Every column, visible or hidden. */
	private List<TableColumn> allColumns = new ArrayList<TableColumn>();

	public DynamicTableColumnModel() {
		super();
	}

	@Override
	public void addColumn(TableColumn column) {
		// A hidden column left over from an earlier set of columns (the table recreates its
		// columns, removing only the visible ones) is replaced by the new one.
		for (int idx = allColumns.size() - 1; idx >= 0; idx--) {
			TableColumn tc = allColumns.get(idx);
			if (tc.getModelIndex() == column.getModelIndex() && !tableColumns.contains(tc)) {
				allColumns.remove(idx);
			}
		}
		allColumns.add(column);
		super.addColumn(column);
	}

	@Override
	public void removeColumn(TableColumn column) {
		allColumns.remove(column);
		super.removeColumn(column);
	}

	/**
	 * @param modelIndex the model index
	 * @return the column, visible or hidden, showing that model column; null if none
	 */
	public TableColumn getColumnByModelIndex(int modelIndex) {
		for (TableColumn tc : allColumns) {
			if (tc.getModelIndex() == modelIndex) {
				return tc;
			}
		}
		return null;
	}

	public boolean isColumnVisible(TableColumn column) {
		return tableColumns.contains(column);
	}

	/**
	 * Hide or show a column of this model.
	 */
	public void setColumnVisible(TableColumn column, boolean visible) {
		if (column == null || !allColumns.contains(column) || visible == isColumnVisible(column)) {
			return;
		}
		if (!visible) {
			super.removeColumn(column);
			return;
		}
		// In front of the first visible column with a higher model index.
		int position = tableColumns.size();
		for (int idx = 0; idx < tableColumns.size(); idx++) {
			if (tableColumns.get(idx).getModelIndex() > column.getModelIndex()) {
				position = idx;
				break;
			}
		}
		super.addColumn(column);
		super.moveColumn(tableColumns.size() - 1, position);
	}

	/**
	 * @param onlyVisible true: the visible columns, false: all columns
	 * @return the number of columns
	 */
	public int getColumnCount(boolean onlyVisible) {
		return (onlyVisible ? tableColumns.size() : allColumns.size());
	}

	/**
	 * @param onlyVisible true: the visible columns in view order, false: all columns in model order
	 * @return the columns
	 */
	public Enumeration<TableColumn> getColumns(boolean onlyVisible) {
		if (onlyVisible) {
			return getColumns();
		}
		List<TableColumn> columns = new ArrayList<TableColumn>(allColumns);
		Collections.sort(columns, Comparator.comparingInt(TableColumn::getModelIndex));
		return Collections.enumeration(columns);
	}

}
