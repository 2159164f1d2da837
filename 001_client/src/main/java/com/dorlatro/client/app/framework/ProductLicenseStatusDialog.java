/*
 * Shows a modal, read-only summary of a product license: its validity, session count and expiry,
 * then the registered name, company, full name and email. The constructor stores the owner frame
 * and the license, builds and lays out every field in initComponents, then calls showLicense,
 * whose values are the ones the fields keep. The dialog is dismissed through the OK action, which
 * disposes it, while the title-bar close does nothing.
 */
package com.dorlatro.client.app.framework;

import com.dorlatro.client.gui.DisplayUtility;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.license.l4j.ProductLicense;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ProductLicenseStatusDialog extends JDialog {

	private static final long serialVersionUID = 3603821902830193390L;

	/**
	 * Read by both initComponents and showLicense, so it must be set before either runs.
	 */
	private ProductLicense license;

	/**
	 * Used only to centre the packed dialog over its frame.
	 */
	private JFrame owner;
	
	private JTextField txtRegisteredTo;
	private JTextField txtCompany;
	private JTextField txtFullName;
	private JTextField txtEmailAddress;
	
	private JTextField txtStatus;
	private JTextField txtSessions;
	private JTextField txtExpiry;
	
	private JButton btnOk;
	
	/**
	 * The same action serves the button and the root pane's default button, so a click and the
	 * Enter key both run it.
	 */
	private class OkAction extends AbstractAction { 
        
		private static final long serialVersionUID = -3551350926340820709L;
		
		public OkAction () { 
            super (LanguageBundle.getInstance ().getText ("btn.ok"));
        }
        
        public void actionPerformed (ActionEvent event) {
			// Disposing a modal dialog lets a caller blocked in setVisible(true) continue.
			dispose ();
        }
    }
	
	private void initComponents() {
        JLabel lblStatus = new JLabel (LanguageBundle.getInstance ().getText ("form.field.status"));  //$NON-NLS-1$
        txtStatus = new JTextField (20);
        // Sets the first status text and colour by validity; showLicense later writes the same
        // values again.
        if (license.isValid ()) {
        	txtStatus.setText (LanguageBundle.getInstance ().getText ("form.value.valid"));  //$NON-NLS-1$
        	txtStatus.setForeground (Color.GREEN);
        } else {
        	txtStatus.setText (LanguageBundle.getInstance ().getText ("form.value.invalid"));  //$NON-NLS-1$
        	txtStatus.setForeground (Color.RED);
        }
        // Read-only and unfocusable, so the fields cannot be edited and Tab moves focus to OK
        // instead of through them.
        txtStatus.setEditable (false);
        txtStatus.setFocusable (false);

        JLabel lblSessions = new JLabel (LanguageBundle.getInstance ().getText ("form.field.sessions"));  //$NON-NLS-1$
        txtSessions = new JTextField (20);
        // An invalid license leaves this and the later detail fields blank at this stage.
        if (license.isValid ()) {
        	txtSessions.setText ("" + license.getSessions ());
        } else {
        	txtSessions.setText ("");
        }
        txtSessions.setEditable (false);
        txtSessions.setFocusable (false);

        JLabel lblExpiry = new JLabel (LanguageBundle.getInstance ().getText ("form.field.expiry"));  //$NON-NLS-1$
        txtExpiry = new JTextField (20);
        if (license.isValid ()) {
        	// On a valid license a null expiry means no expiry, shown with the "never" text; a set
        	// date uses getDisplayDate here, while showLicense later writes getDisplayDateTime.
        	if (license.getExpiryDate() == null) {
        		txtExpiry.setText (LanguageBundle.getInstance ().getText ("form.value.expiry.never"));  //$NON-NLS-1$
        	} else {
        		txtExpiry.setText (DisplayUtility.getDisplayDate (license.getExpiryDate ()));
        	}
        } else {
        	txtExpiry.setText ("");
        }
        txtExpiry.setEditable (false);
        txtExpiry.setFocusable (false);

        JLabel lblRegisteredTo = new JLabel (LanguageBundle.getInstance ().getText ("form.field.registered.name"));  //$NON-NLS-1$
        txtRegisteredTo = new JTextField (30);
        if (license.isValid ()) {
        	txtRegisteredTo.setText (license.getRegisteredTo ());
        } else {
        	txtRegisteredTo.setText ("");
        }
        txtRegisteredTo.setEditable (false);
        txtRegisteredTo.setFocusable (false);

        JLabel lblCompany = new JLabel (LanguageBundle.getInstance ().getText ("form.field.company"));  //$NON-NLS-1$
        txtCompany = new JTextField (30);
        if (license.isValid ()) {
        	txtCompany.setText (license.getComapany ());
        } else {
        	txtCompany.setText ("");
        }
        txtCompany.setEditable (false);
        txtCompany.setFocusable (false);

        JLabel lblFullName = new JLabel (LanguageBundle.getInstance ().getText ("form.field.name"));  //$NON-NLS-1$
        txtFullName = new JTextField (30);
        if (license.isValid ()) {
        	txtFullName.setText (license.getFullName ());
        } else {
        	txtFullName.setText ("");
        }
        txtFullName.setEditable (false);
        txtFullName.setFocusable (false);

        JLabel lblEmailAddress = new JLabel (LanguageBundle.getInstance ().getText ("form.field.email"));  //$NON-NLS-1$
        txtEmailAddress = new JTextField (30);
        if (license.isValid ()) {
        	txtEmailAddress.setText (license.getEmail ());
        } else {
        	txtEmailAddress.setText ("");
        }
        txtEmailAddress.setEditable (false);
        txtEmailAddress.setFocusable (false);

        // The first column holds right-aligned labels and never grows; the second takes all extra
        // width, so each field lines up beside its label.
        JPanel pnlDataEntry = new JPanel (new MigLayout ("", "[right, grow 0][grow 100]", ""));   //$NON-NLS-1$ //$NON-NLS-2$
        pnlDataEntry.add (lblStatus);
        pnlDataEntry.add (txtStatus, "wrap");
        pnlDataEntry.add (lblSessions);
        pnlDataEntry.add (txtSessions, "wrap");
        pnlDataEntry.add (lblExpiry);
        pnlDataEntry.add (txtExpiry, "wrap");
        // Spans both columns and stretches across, setting the license state apart from the
        // registration details.
        pnlDataEntry.add (new JSeparator(), "span, growx");
        pnlDataEntry.add (lblRegisteredTo);
        pnlDataEntry.add (txtRegisteredTo, "wrap");
        pnlDataEntry.add (lblCompany);
        pnlDataEntry.add (txtCompany, "wrap");
        pnlDataEntry.add (lblFullName);
        pnlDataEntry.add (txtFullName, "wrap");
        pnlDataEntry.add (lblEmailAddress);
        pnlDataEntry.add (txtEmailAddress, "wrap");

        btnOk = new JButton (new OkAction ());
        
        // The leading push fills the space on the left, so the buttons sit at the right edge; "tag
        // ok" lets MigLayout place the button by the platform's button order.
        JPanel pnlButtons = new JPanel (new MigLayout ("", "push[][]", ""));   //$NON-NLS-1$ //$NON-NLS-2$
        pnlButtons.add (btnOk, "tag ok");
        
        // The 48 px key icon sits in the west region with a 10 px empty margin on each side.
        JLabel imageLabel = new JLabel (ResourcesUtility.getKeyIcon (ImageSize.X48));
        imageLabel.setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));

        JPanel pnlImage = new JPanel (new MigLayout ("", "[]", ""));  
        pnlImage.add (imageLabel);

        getContentPane ().setLayout (new BorderLayout ());
        getContentPane ().add (pnlImage, BorderLayout.WEST);
        getContentPane ().add (pnlDataEntry, BorderLayout.CENTER);
        getContentPane ().add (pnlButtons, BorderLayout.SOUTH);
        
        setResizable (false);
        setIconImage (ResourcesUtility.getKeyIcon (ImageSize.X16).getImage ());
        // Closing from the title bar is ignored, leaving OK or Enter as the way out.
        setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
        // Packing first gives the dialog its final size, which setLocationRelativeTo needs to
        // centre it on the owner.
        pack ();
        setLocationRelativeTo (owner);
        
        btnOk.requestFocusInWindow ();
        
        getRootPane ().setDefaultButton (btnOk);
	}
	
	/**
	 * Refreshes every field from the license; unlike initComponents it writes the session count
	 * and any set expiry whatever the validity, and turns null text values into empty strings. For
	 * example, an invalid license with 5 sessions shows "5" here.
	 */
	private void showLicense () {
    	txtStatus.setText (license.isValid () ?
    			LanguageBundle.getInstance ().getText ("form.value.valid") :   //$NON-NLS-1$
    			LanguageBundle.getInstance ().getText ("form.value.invalid")); //$NON-NLS-1$
    	txtStatus.setForeground (license.isValid () ? Color.GREEN : Color.RED);
    
    	// A null expiry shows "never" when valid and nothing when invalid; a non-null expiry
    	// always shows its date and time.
    	if (license.getExpiryDate () == null) {
        	txtExpiry.setText (license.isValid () ? LanguageBundle.getInstance ().getText ("form.value.expiry.never") : ""); //$NON-NLS-1$
    	} else {
    		String displayDate = DisplayUtility.getDisplayDateTime (license.getExpiryDate ());
    		txtExpiry.setText (displayDate);
    	}
    	
   		// The empty-string concatenation turns the number into text, so 3 sessions shows "3".
   		txtSessions.setText ("" + license.getSessions ());
   		
    	txtRegisteredTo.setText (license.getRegisteredTo () == null ? "" : license.getRegisteredTo ()); //$NON-NLS-1$
    	txtCompany.setText (license.getComapany () == null ? "" : license.getComapany ());  //$NON-NLS-1$
    	txtFullName.setText (license.getFullName () == null ? "" : license.getFullName ());  //$NON-NLS-1$
    	txtEmailAddress.setText (license.getEmail () == null ? "" : license.getEmail ());    //$NON-NLS-1$
	}
	
	/**
	 * Creates the dialog as modal with a localised title; owner and license are assigned before
	 * initComponents reads them, and showLicense runs last because it needs the built fields.
	 */
	public ProductLicenseStatusDialog (JFrame owner, ProductLicense productLicense) {
		super (owner, LanguageBundle.getInstance ().getText ("dlg.activation.status.title"), true);  //$NON-NLS-1$
		this.owner = owner;
		this.license = productLicense;
		initComponents ();
		showLicense ();
	}
}
