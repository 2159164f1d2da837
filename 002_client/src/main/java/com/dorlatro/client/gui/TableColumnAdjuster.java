/*
 * Fits each column to its content by measuring the header and every cell through their renderers.
 * It then stores the widest size plus padding as the column width. Rows are read when
 * adjustColumns is called, so it must run again after the data changes.
 */
package com.dorlatro.client.gui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sets the width of each column of a table to the widest of its header and its cells.
 */
public class TableColumnAdjuster {

	/** Room added around the text of a column. */
	private static final int SPACING = 6;

	private JTable table;

	public TableColumnAdjuster(JTable table) {
		this.table = table;
	}

	/**
	 * Adjust the width of every (visible) column.
	 */
	public void adjustColumns() {
		TableColumnModel tcm = table.getColumnModel();
		// Columns removed from the column model are not visited.
		for (int col = 0; col < tcm.getColumnCount(); col++) {
			adjustColumn(col);
		}
	}

	private void adjustColumn(int col) {
		TableColumn tableColumn = table.getColumnModel().getColumn(col);
		// Columns the user may not resize keep their width.
		if (!tableColumn.getResizable()) {
			return;
		}

		int width = getHeaderWidth(tableColumn, col);
		for (int row = 0; row < table.getRowCount(); row++) {
			TableCellRenderer renderer = table.getCellRenderer(row, col);
			Component c = table.prepareRenderer(renderer, row, col);
			// prepareRenderer yields the component as it would paint that cell. For example, a
			// 50-pixel header and an 80-pixel cell with 1-pixel spacing give 81, which the padding
			// later raises to 87.
			width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
		}
		width += SPACING;

		JTableHeader header = table.getTableHeader();
		if (header != null) {
			// Marking this column as the one being resized lets the table's auto-resize take the
			// width change from other columns rather than this one.
			header.setResizingColumn(tableColumn);
		}
		tableColumn.setPreferredWidth(width);
		tableColumn.setWidth(width);
	}

	private int getHeaderWidth(TableColumn tableColumn, int col) {
		TableCellRenderer renderer = tableColumn.getHeaderRenderer();
		if (renderer == null && table.getTableHeader() != null) {
			renderer = table.getTableHeader().getDefaultRenderer();
		}
		// With neither a column renderer nor a header, the header counts as 0 wide.
		if (renderer == null) {
			return 0;
		}
		// Row -1 tells the renderer it is drawing a header.
		Component c = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, col);
		return c.getPreferredSize().width;
	}

}
