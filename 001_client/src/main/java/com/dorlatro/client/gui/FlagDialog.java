/*
 * Builds a modal dialog with three flag check boxes (tagged, locked, archived), a read-only
 * progress area, a work-in-progress indicator and Flag and Cancel buttons. The Flag button calls
 * flag(), which is empty here, so a subclass that overrides it decides what the boxes mean and
 * reads them through the protected fields. Cancel and the close button dispose the dialog. Layout,
 * default button and initial focus are fixed once in initComponents, which the constructor calls
 * after storing the owner.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

public class FlagDialog extends JDialog {

	private static final long serialVersionUID = 2213545016988120509L;
	protected JFrame owner;
	/**
	 * Created unselected in initComponents; their state is not read anywhere in this class.
	 */
	protected JCheckBox cbTagged;
	protected JCheckBox cbArchived;
	protected JCheckBox cbLocked;
	
	protected LineLimitedTextArea txtProgress;
	
	protected JPanel wipPanel;
	protected JButton btnFlag;
	protected JButton btnCancel;
	
	protected FlagAction flagAction;
	protected CancelAction cancelAction;
	

	///////////////////
	// Event handling 
	///////////////////
	
	protected class FlagAction extends AbstractAction {

		private static final long serialVersionUID = -6498455155866392020L;

		public FlagAction() {
			super(LanguageBundle.getInstance().getText("btn.flag"));
		}
        
		@Override
		public void actionPerformed(ActionEvent event) {
			// Dispatches to the overridable hook rather than doing the work itself.
			flag();
		}
	};
	
	protected class CancelAction extends AbstractAction {

		private static final long serialVersionUID = -7237508679341917816L;

		public CancelAction() {
			super(LanguageBundle.getInstance().getText("btn.cancel"));
		}
        
		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}
	
	/**
	 * Hook for subclasses; as it stands, a click on Flag has no visible effect and leaves the
	 * dialog open.
	 */
	protected void flag() {
		// do nothing
	}
	
	private void initComponents() {
		
		// ////////////////////
		// create components
		// ////////////////////
		
		JLabel lblFlags = new JLabel(LanguageBundle.getInstance().getText("form.field.flags"));
		
		cbTagged = new JCheckBox(LanguageBundle.getInstance().getText("form.value.tagged"));
		cbArchived = new JCheckBox(LanguageBundle.getInstance().getText("form.value.archived"));
		cbLocked = new JCheckBox(LanguageBundle.getInstance().getText("form.value.locked"));
		
		// Three columns separated by 10 pixels; the boxes are added as tagged, locked, archived,
		// which differs from the order they were created in.
		JPanel pnlFlags = new JPanel(new MigLayout("", "[]10[]10[]", ""));
		pnlFlags.add(cbTagged);
		pnlFlags.add(cbLocked);
		pnlFlags.add(cbArchived);
		
		JLabel lblProgress = new JLabel(LanguageBundle.getInstance().getText("form.field.progress"));
		
		txtProgress = new LineLimitedTextArea();
		txtProgress.setRows(7);
		txtProgress.setColumns(30);
		txtProgress.setEditable(false);
		txtProgress.setFocusable(false);
		
		JScrollPane spProgress = new JScrollPane(txtProgress);
		spProgress.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		spProgress.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		
		// ////////////////////
		// create panels
		// ////////////////////
		
	    JPanel pnlDataEntry = new JPanel(new MigLayout("", "[right, grow 0][fill, grow 100]", "[][][grow 100]"));

	    // Row 0 holds the flags, row 1 the separator and row 2 the progress area, which is the row
	    // given any spare height.
	    pnlDataEntry.add(lblFlags);
	    pnlDataEntry.add(pnlFlags, "wrap");
	    pnlDataEntry.add(new JSeparator(), "gaptop 5, span 3, growx, wrap");
	    pnlDataEntry.add(lblProgress, "aligny top");
	    pnlDataEntry.add(spProgress, "growy");
		
	    flagAction = new FlagAction();
	    cancelAction = new CancelAction();
	    
	    btnFlag = new JButton(flagAction);
		btnCancel = new JButton(cancelAction);
		
	    JPanel pnlButtons = new JPanel(new MigLayout("", "push[][]", ""));
	    // The ok and cancel tags let MigLayout place the buttons in the platform's usual order.
	    pnlButtons.add(btnFlag, "tag ok");
	    pnlButtons.add(btnCancel, "tag cancel");
	    

		JLabel imageLabel = new JLabel(ResourcesUtility.getFlagIcon(ImageSize.X48));
		imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// Placed under the icon in the image column, with a size matching the 48-pixel icon.
		wipPanel = new WorkInProgressPanel();
		wipPanel.setSize(48, 48);
		
		JPanel pnlImage = new JPanel(new MigLayout("", "[center]", ""));
		pnlImage.add(imageLabel, "wrap");
		pnlImage.add(wipPanel);
	    
	    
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
	    
	    setIconImage(ResourcesUtility.getFlagIcon(ImageSize.X16).getImage());
	    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    pack();
	    setLocationRelativeTo(owner);

	    // Enter triggers Flag, and the first box takes the initial focus.
	    getRootPane().setDefaultButton(btnFlag);
	    cbTagged.requestFocusInWindow();
	}
	
	
	public FlagDialog(JFrame owner) {
		super(owner, LanguageBundle.getInstance().getText("dlg.flag.title"), true);
		// Set before initComponents, which centres the dialog on the owner.
		this.owner =  owner;
		initComponents();
	}

}
