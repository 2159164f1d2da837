/*
 * Checks that DynamicTableColumnModel can hide columns from the JTable while still listing all of
 * them, and that columns shown again go back to their model positions.
 */
package com.dorlatro.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;

class DynamicTableColumnModelTest
{
	/**
	 * Lists the model index of each column that getColumns enumerates. With onlyVisible false it
	 * also lists hidden columns, so the order can be compared as plain numbers.
	 */
	private static List<Integer> modelIndexes(DynamicTableColumnModel model, boolean onlyVisible)
	{
		List<Integer> indexes = new ArrayList<Integer>();
		for (TableColumn tc : Collections.list(model.getColumns(onlyVisible)))
		{
			indexes.add(tc.getModelIndex());
		}
		return indexes;
	}

	@Test
	void hiddenColumnsReturnInModelOrder()
	{
		DynamicTableColumnModel columns = new DynamicTableColumnModel();
		JTable table = new JTable();
		// The column model is set before the data model, so the columns JTable creates from the
		// four headers go into the dynamic model.
		table.setColumnModel(columns);
		table.setModel(new DefaultTableModel(new Object[] { "A", "B", "C", "D" }, 1));

		columns.setColumnVisible(columns.getColumnByModelIndex(1), false);
		columns.setColumnVisible(columns.getColumnByModelIndex(2), false);
		assertFalse(columns.isColumnVisible(columns.getColumnByModelIndex(2)));
		assertEquals(2, table.getColumnCount());
		assertEquals(List.of(0, 1, 2, 3), modelIndexes(columns, false));

		// The columns are shown again in the reverse of the hiding order, 2 before 1, yet they
		// return at their model positions: the visible list is 0, 1, 2, 3 and view column 2 is C
		// rather than B.
		columns.setColumnVisible(columns.getColumnByModelIndex(2), true);
		columns.setColumnVisible(columns.getColumnByModelIndex(1), true);
		assertEquals(List.of(0, 1, 2, 3), modelIndexes(columns, true));
		assertEquals("C", table.getColumnName(2));
	}
}
