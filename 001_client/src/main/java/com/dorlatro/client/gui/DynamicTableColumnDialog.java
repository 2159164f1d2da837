/*
 * Shows a modal dialog with one row per column of a DynamicTableColumnModel, each row holding the
 * column's header text and a check box preset to whether that column is visible. Confirming walks
 * the check boxes, writes each state back through setColumnVisible, then disposes; cancelling or
 * closing disposes without touching the model. The boxes are built in enumeration order but
 * applied by model index, so both orders must agree for each box to reach its own column.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class DynamicTableColumnDialog extends JDialog {

	private static final long serialVersionUID = 1376981434271603010L;
	private JFrame owner;
	/**
	 * One box per column; when OK is pressed, box i stands for the column with model index i.
	 */
	private JCheckBox[] cbColumnVisibleFlags;
	private JButton btnOk;
	private JButton btnCancel;
	
	private DynamicTableColumnModel mdlColumns;

	
	private class OkAction extends AbstractAction {

		private static final long serialVersionUID = -4208255055985918846L;

		public OkAction() {
			super(LanguageBundle.getInstance().getText("btn.ok"));
		}
        
		@Override
		public void actionPerformed(ActionEvent e) {
			// Every box is written back, including unchanged ones, so the model gets one
			// setColumnVisible call per column.
			for(int colIdx=0; colIdx<cbColumnVisibleFlags.length; colIdx++) {
				TableColumn tc = mdlColumns.getColumnByModelIndex(colIdx);
				mdlColumns.setColumnVisible(tc, cbColumnVisibleFlags[colIdx].isSelected());
			}
			dispose();
		}
	}

	private class CancelAction extends AbstractAction {

		private static final long serialVersionUID = -7230182488495086717L;

		public CancelAction() {
			super(LanguageBundle.getInstance().getText("btn.cancel"));
		}
        
		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}
	
	
	private void initComponents() {
		
		// ///////////////////
		// create components
		// ///////////////////
				
		JLabel[] lblColumnNames = new JLabel[mdlColumns.getColumnCount(false)];
		// Both arrays are sized with the same false argument that the enumeration below uses, so
		// colIdx never runs past either array.
		cbColumnVisibleFlags = new JCheckBox[mdlColumns.getColumnCount(false)];
		
		Enumeration<TableColumn> tableColumns = mdlColumns.getColumns(false);
		int colIdx = 0;
		while(tableColumns.hasMoreElements()) {
			TableColumn tc = tableColumns.nextElement();
			
			lblColumnNames[colIdx] = new JLabel(tc.getHeaderValue().toString());
			cbColumnVisibleFlags[colIdx] = new JCheckBox();
			cbColumnVisibleFlags[colIdx].setSelected(mdlColumns.isColumnVisible(tc));
			
			colIdx++;
		}
		
		
		// ///////////////////
		// create panels
		// ///////////////////
		
		JPanel pnlDataEntry = new JPanel(new MigLayout("", "[right]20[center]", ""));
		// cell 1 0 puts the heading over the check box column of row 0 and leaves the label column
		// empty; wrap starts the column rows below it.
		pnlDataEntry.add(new JLabel(LanguageBundle.getInstance().getText("form.value.visible")), "cell 1 0, wrap");
		for(colIdx=0; colIdx<cbColumnVisibleFlags.length; colIdx++) {
			pnlDataEntry.add(lblColumnNames[colIdx]);
			pnlDataEntry.add(cbColumnVisibleFlags[colIdx], "wrap");
		}
		
		
		
		btnOk = new JButton(new OkAction());
		btnCancel = new JButton(new CancelAction());
		
	    JPanel pnlButtons = new JPanel(new MigLayout("", "push[][]", ""));
	    // The ok and cancel tags let MigLayout order the two buttons by the platform's button
	    // convention.
	    pnlButtons.add(btnOk, "tag ok");
	    pnlButtons.add(btnCancel, "tag cancel");
	    

		JLabel lblImage = new JLabel(ResourcesUtility.getColumnsIcon(ImageSize.X48));
		lblImage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    JPanel pnlImage = new JPanel(new MigLayout("", "[]", ""));
	    pnlImage.add(lblImage);
	    
	    
	    // //////////////////////
	    // lay out main frame
	    // //////////////////////
	    
	    getContentPane().setLayout(new BorderLayout());
	    getContentPane().add(pnlImage, BorderLayout.WEST);
	    getContentPane().add(pnlDataEntry, BorderLayout.CENTER);
	    getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		
		
		// ///////////////////
		// configure dialog
		// ///////////////////
	    
	    setIconImage(ResourcesUtility.getColumnsIcon(ImageSize.X16).getImage());
	    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    pack();
	    setLocationRelativeTo(owner);

	    getRootPane().setDefaultButton(btnOk);
	    // Needs at least one column, since element 0 is read to take the initial focus.
	    cbColumnVisibleFlags[0].requestFocusInWindow();
	}
	
	public DynamicTableColumnDialog(JFrame owner, DynamicTableColumnModel columnModel) {
		super(owner, LanguageBundle.getInstance().getText("dlg.table.columns.title"), true);
		this.owner = owner;
		// Both fields are set before initComponents, which reads the model and centres the dialog
		// on the owner.
		mdlColumns = columnModel;
		initComponents();
	}
}
