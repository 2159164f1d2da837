/*
 * Modal Swing dialog that turns the current ProductLicense into a valid one from one of three
 * sources: a trial, an activation token plus registration details, or pasted license text. The
 * three radio buttons and the license's validity decide, through updateEnabling, which inputs and
 * actions are enabled. Activate validates the form, copies its values, and runs the
 * ProductLicenseFactory call on a SwingWorker; done() swaps in the new license, refreshes the
 * display through showLicense and re-enables the controls. The caller reads isOk() and
 * getLicense() after an action has disposed the dialog.
 */
package com.dorlatro.client.app.framework;

import com.dorlatro.client.exception.ValidationException;
import com.dorlatro.client.gui.DisplayUtility;
import com.dorlatro.client.gui.FormEntryValidatorUtility;
import com.dorlatro.client.gui.SelectAllTextFocusListener;
import com.dorlatro.client.gui.WorkInProgressPanel;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.license.l4j.ProductLicense;
import com.dorlatro.license.l4j.ProductLicenseConstants;
import com.dorlatro.license.l4j.ProductLicenseFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

public class ProductLicenseActivationDialog extends JDialog {

	private static final long serialVersionUID = 3603821902830193390L;

	//== MEMBER VARIABLES =====================================================

	private ProductLicense license;
	/**
	 * Parent window used for centering the dialog and for the error message boxes raised after
	 * activation.
	 */
	private JFrame owner;
	private JRadioButton btnTrialToken, btnActivationToken, btnLicenseText;
	private ButtonGroup bgToken;
	private JTextField txtActivationToken;
	private JTextArea txtLicenseText;
	private JTextField txtRegisteredTo, txtCompany, txtFullName, txtEmailAddress;
	private JTextField txtStatus, txtSessions, txtExpiry;
	private JButton btnOk, btnCancel, btnActivate;
	private ActivateAction activateAction;
	private OkAction okAction;
	private CancelAction cancelAction;
	private JPanel wipPanel;
	/**
	 * Set to true only by OkAction. CancelAction sets it back to false.
	 */
	private boolean ok;


    //== CONSTRUCTORS =========================================================

    public ProductLicenseActivationDialog( JFrame owner, ProductLicense productLicense ) {
        // The true flag makes the dialog modal, so showing it blocks the caller until OK or Cancel
        // disposes it.
        super( owner, LanguageBundle.getInstance().getText( "dlg.activation.title" ), true );
        this.owner = owner;
        this.license = productLicense;
        this.ok = false;
        // initComponents must run first because showLicense and updateEnabling write to the fields
        // it creates. Both of those also read license, which is assigned just above.
        initComponents();
        showLicense();
        updateEnabling();
    }


    //== ACTIONS ==============================================================

    private class OkAction extends AbstractAction {

		private static final long serialVersionUID = -3551350926340820709L;

		public OkAction() {
    		super( LanguageBundle.getInstance().getText( "btn.ok" ) );
    	}

		@Override
		public void actionPerformed(ActionEvent event) {
			// updateEnabling enables this action only while the license is valid, so ok becomes
			// true only when a valid license is held.
			ok = true;
			dispose();
		}
    }

    private class CancelAction extends AbstractAction {

		private static final long serialVersionUID = -6715868652769978294L;

		public CancelAction() {
    		super( LanguageBundle.getInstance().getText( "btn.cancel" ) );
    	}

		@Override
		public void actionPerformed(ActionEvent event) {
			ok = false;
			dispose();
		}
    }

    private class ActivateAction extends AbstractAction {

    	private static final long serialVersionUID = 7570885170508263480L;

		public ActivateAction() {
    		super( LanguageBundle.getInstance().getText( "btn.activate" ) );
    	}

		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				// A ValidationException from any check stops the activation here, and the current
				// license and controls are left untouched.
				validateDataEntry();
			} catch (ValidationException e) {
				return;
			}

			// Form values are read here on the event thread, before the worker starts, so that
			// doInBackground never touches Swing components. The local copies are also what the
			// anonymous worker captures. Unlike the other fields, the license text is not trimmed.
			boolean useTrialToken = btnTrialToken.isSelected();
			boolean useActivationToken = btnActivationToken.isSelected();
			boolean useLicenseText = btnLicenseText.isSelected();
			String activationToken = txtActivationToken.getText().trim();
			String licenseText = txtLicenseText.getText();
			String registeredTo = txtRegisteredTo.getText().trim();
			String company = txtCompany.getText().trim();
			String fullName = txtFullName.getText().trim();
			String email = txtEmailAddress.getText().trim();

			SwingWorker<ProductLicense, String> worker = new SwingWorker<ProductLicense, String>() {

				@Override
				protected ProductLicense doInBackground() throws Exception {
					ProductLicenseFactory f = new ProductLicenseFactory();
					// The ButtonGroup allows at most one choice. The final null is returned only
					// if no button is selected, and done() then keeps the old license.
					if( useTrialToken ) {
						ProductLicense newLicense = f.create();
						newLicense.activateTrial( registeredTo, fullName, email, company );
						return newLicense;
					}
					else
					if( useActivationToken ) {
						ProductLicense newLicense = f.create();
						newLicense.activate( activationToken, registeredTo, fullName, email, company );
						return newLicense;
					}
					else
					if( useLicenseText ) {
						// The license text path ignores the registration fields, which
						// updateEnabling disables in this mode.
						return f.create( licenseText );
					}
					return null;
				}

				@Override
				protected void done() {
					try {
						// get() rethrows any failure from doInBackground wrapped in an
						// ExecutionException. The message box shows the cause's message when there
						// is a cause.
						ProductLicense newLicense = get();
						if( newLicense != null ) {
							// Any non-null result replaces the license, even one that is not
							// valid. Cancel can therefore leave getLicense returning a new,
							// invalid license.
							license = newLicense;
							showLicense();
						}
					} catch (ExecutionException e) {
						JOptionPane.showMessageDialog(
								owner,
								( e.getCause() == null ? e.getLocalizedMessage() : e.getCause().getLocalizedMessage() ),
								LanguageBundle.getInstance().getText( "dlg.error.title" ),
								JOptionPane.ERROR_MESSAGE );
						e.printStackTrace();
					} catch (InterruptedException e) {
					} finally {
						// This runs on every outcome. updateEnabling re-enables the actions that
						// were switched off before execute. If the license is still invalid, a
						// generic error follows, so a failed call shows two message boxes: first
						// the cause, then this one.
						wipPanel.setVisible( false );
						updateEnabling();
						if( license.isValid() == false ) {
							JOptionPane.showMessageDialog(
									owner,
									LanguageBundle.getInstance().getText( "error.license.activation" ),
									LanguageBundle.getInstance().getText( "dlg.error.title" ),
									JOptionPane.ERROR_MESSAGE );
						}
					}
				}
			};

			// All three actions are disabled while the worker runs, so the user can neither start
			// a second activation nor close the dialog mid-call. execute returns at once, and the
			// progress panel is shown.
			activateAction.setEnabled( false );
			okAction.setEnabled( false );
			cancelAction.setEnabled( false );
			worker.execute();
			wipPanel.setVisible( true );
		}
    }


    //== METHODS ==============================================================

    private void initComponents() {

    	JLabel lblTrialToken = new JLabel( LanguageBundle.getInstance().getText( "form.field.token.trial" ) );
    	btnTrialToken = new JRadioButton();
    	// Trial is the default choice. updateEnabling moves the choice to the activation token
    	// when the loaded license is already a trial.
    	btnTrialToken.setSelected( true );
    	// Each radio listener re-runs updateEnabling so that the inputs match the chosen source.
    	btnTrialToken.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabling();
			}
    	});

    	JLabel lblActivationToken = new JLabel( LanguageBundle.getInstance().getText( "form.field.token.activation" ) );
    	btnActivationToken = new JRadioButton();
    	btnActivationToken.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabling();
			}
    	});

    	JLabel lblLicenseText = new JLabel( LanguageBundle.getInstance().getText( "form.field.license.text" ) );
    	btnLicenseText = new JRadioButton();
    	btnLicenseText.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabling();
			}
    	});

    	bgToken = new ButtonGroup();
    	bgToken.add( btnTrialToken );
    	bgToken.add( btnActivationToken );
    	bgToken.add( btnLicenseText );

    	txtActivationToken = new JTextField( 40 );
    	txtActivationToken.addFocusListener( new SelectAllTextFocusListener() );

    	txtLicenseText = new JTextArea();
    	txtLicenseText.setRows( 5 );
    	txtLicenseText.setColumns( 40 );
    	txtLicenseText.addFocusListener( new SelectAllTextFocusListener() );
    	JScrollPane spLicenseText = new JScrollPane( txtLicenseText );
    	spLicenseText.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
    	spLicenseText.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

    	JLabel lblRegisteredTo = new JLabel( LanguageBundle.getInstance().getText( "form.field.registered.name" ) );
    	txtRegisteredTo = new JTextField( 30 );
    	txtRegisteredTo.addFocusListener( new SelectAllTextFocusListener() );

    	JLabel lblCompany = new JLabel( LanguageBundle.getInstance().getText( "form.field.company" ) );
    	txtCompany = new JTextField( 30 );
    	txtCompany.addFocusListener( new SelectAllTextFocusListener() );

    	JLabel lblFullName = new JLabel( LanguageBundle.getInstance().getText( "form.field.name" ) );
    	txtFullName = new JTextField( 30 );
    	txtFullName.addFocusListener( new SelectAllTextFocusListener() );


    	JLabel lblEmailAddress = new JLabel( LanguageBundle.getInstance().getText( "form.field.email" ) );
    	txtEmailAddress = new JTextField( 30 );
    	txtEmailAddress.addFocusListener( new SelectAllTextFocusListener() );

    	JLabel lblStatus = new JLabel( LanguageBundle.getInstance().getText( "form.field.status" ) );
    	txtStatus = new JTextField( 20 );
    	txtStatus.setEditable( false );
    	txtStatus.setFocusable( false );

    	JLabel lblSessions = new JLabel( LanguageBundle.getInstance().getText( "form.field.sessions" ) );
    	txtSessions = new JTextField( 20 );
    	txtSessions.setEditable( false );
    	txtSessions.setFocusable( false );

    	JLabel lblExpiry = new JLabel( LanguageBundle.getInstance().getText( "form.field.expiry" ) );
    	txtExpiry = new JTextField( 20 );
    	txtExpiry.setEditable( false );
    	txtExpiry.setFocusable( false );

    	// The first column holds right-aligned labels and does not grow. The second column takes
    	// the extra width, and "wrap" ends each row.
    	JPanel pnlDataEntry = new JPanel( new MigLayout( "", "[right, grow 0][grow 100]", "" ) );

    	pnlDataEntry.add( lblTrialToken );
    	pnlDataEntry.add( btnTrialToken, "wrap" );

    	pnlDataEntry.add( lblActivationToken );
    	pnlDataEntry.add( btnActivationToken, "wrap" );
    	// The empty label fills the label column, so the token field lines up under its radio
    	// button in the second column.
    	pnlDataEntry.add( new JLabel() );
    	pnlDataEntry.add( txtActivationToken, "wrap" );

    	pnlDataEntry.add( lblLicenseText );
    	pnlDataEntry.add( btnLicenseText, "wrap" );
    	pnlDataEntry.add( new JLabel() );
    	pnlDataEntry.add( spLicenseText, "wrap" );

   		// "span, growx" stretches the separator across both columns.
   		pnlDataEntry.add( new JSeparator(), "span, growx" );

    	pnlDataEntry.add( lblRegisteredTo );
    	pnlDataEntry.add( txtRegisteredTo, "wrap" );

     	pnlDataEntry.add( lblCompany );
    	pnlDataEntry.add( txtCompany, "wrap" );

     	pnlDataEntry.add( lblFullName );
    	pnlDataEntry.add( txtFullName, "wrap" );

    	pnlDataEntry.add( lblEmailAddress );
    	pnlDataEntry.add( txtEmailAddress, "wrap" );

   		pnlDataEntry.add( new JSeparator(), "span, growx" );

   		pnlDataEntry.add( lblStatus );
    	pnlDataEntry.add( txtStatus, "wrap" );

   		pnlDataEntry.add( lblSessions );
    	pnlDataEntry.add( txtSessions, "wrap" );

   		pnlDataEntry.add( lblExpiry );
    	pnlDataEntry.add( txtExpiry, "wrap" );

    	activateAction = new ActivateAction();
    	okAction = new OkAction();
    	cancelAction = new CancelAction();

    	btnActivate = new JButton( activateAction );
    	btnOk = new JButton( okAction );
    	btnCancel = new JButton( cancelAction );

    	// "push" moves the buttons to the right. The ok and cancel tags let MigLayout order those
    	// two buttons by platform convention.
    	JPanel pnlButtons = new JPanel( new MigLayout( "", "push[][][]", "" ) );
    	pnlButtons.add( btnActivate );
    	pnlButtons.add( btnOk, "tag ok" );
    	pnlButtons.add( btnCancel, "tag cancel" );


        JLabel imageLabel = new JLabel( ResourcesUtility.getKeyIcon( ImageSize.X48 ) );
        imageLabel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

    	wipPanel = new WorkInProgressPanel();
    	// This panel is made visible when Activate starts the worker and hidden again in done().
    	wipPanel.setSize( 48, 48 );

    	JPanel pnlImage = new JPanel( new MigLayout( "", "[center]", "" ) );
    	pnlImage.add( imageLabel );
    	pnlImage.add( imageLabel, "wrap" );
    	pnlImage.add( wipPanel );

        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add( pnlImage, BorderLayout.WEST );
        getContentPane().add( pnlDataEntry, BorderLayout.CENTER );
        getContentPane().add( pnlButtons, BorderLayout.SOUTH );

        setResizable( false );
        setIconImage( ResourcesUtility.getKeyIcon( ImageSize.X16 ).getImage() );
        // The window's close control does nothing. In this code the dialog is disposed only by the
        // OK and Cancel actions, and Cancel is disabled once the license is valid.
        setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
        // pack sets the size before setLocationRelativeTo centers the dialog on the owner.
        pack();
        setLocationRelativeTo( owner );
        btnTrialToken.requestFocusInWindow();
        // Enter triggers Cancel while that action is enabled.
        getRootPane().setDefaultButton( btnCancel );
    }

    /**
     * If the loaded license is already a trial, the trial option is disabled. When trial was the
     * current choice, the activation token becomes the choice instead. The text inputs then follow
     * the choice: the token field is enabled only for a token, the text area only for license
     * text, and the four registration fields whenever license text is not chosen.
     */
    private void updateEnabling() {
    	btnTrialToken.setEnabled( license.isTrial() == false );
    	if( btnTrialToken.isEnabled() == false ) {
    		btnActivationToken.setSelected( btnTrialToken.isSelected() );
    		btnTrialToken.setSelected( false );
    	}

    	if( btnTrialToken.isSelected() ) {
    		txtActivationToken.setEnabled( false );
    		txtLicenseText.setEnabled( false );
    	}
    	else if( btnActivationToken.isSelected() ) {
    		txtActivationToken.setEnabled( true );
    		txtLicenseText.setEnabled( false );
    	}
    	else if( btnLicenseText.isSelected() ) {
    		txtActivationToken.setEnabled( false );
    		txtLicenseText.setEnabled( true );
    	}

    	txtRegisteredTo.setEnabled( btnLicenseText.isSelected() == false );
    	txtCompany.setEnabled( btnLicenseText.isSelected() == false );
    	txtFullName.setEnabled( btnLicenseText.isSelected() == false );
    	txtEmailAddress.setEnabled( btnLicenseText.isSelected() == false );


    	// check if we are currently valid - if so, disable the activation button
    	if( license.isValid() ) {
    		// A valid license can only be confirmed with OK. An invalid one offers Activate and
    		// Cancel.
    		activateAction.setEnabled( false );
    		okAction.setEnabled( true );
    		cancelAction.setEnabled( false );
    	}
    	else {
    		activateAction.setEnabled( true );
    		okAction.setEnabled( false );
    		cancelAction.setEnabled( true );
    	}
    }

    private void validateDataEntry() throws ValidationException {
    	// A token must be non-blank, and its trimmed length must equal CRYPTO_TOKEN_LENGTH. A
    	// token one character shorter or longer is declared invalid.
    	if( btnActivationToken.isSelected() ) {
    		FormEntryValidatorUtility.validateAsNotBlank( txtActivationToken, "error.license.token.invalid" );
    		String token = txtActivationToken.getText().trim();
    		if( token.length() != ProductLicenseConstants.CRYPTO_TOKEN_LENGTH ) {
    			FormEntryValidatorUtility.declareInvalid(txtActivationToken, "error.license.token.invalid");
    		}
    	}
     	if( btnLicenseText.isSelected() ) {
    		FormEntryValidatorUtility.validateAsNotBlank( txtLicenseText, "error.license.text.invalid" );
    	}
     	// The registration fields are required for both the trial and the token paths, and the
     	// email must also pass the email check. The license text path skips all four fields.
     	if( btnLicenseText.isSelected() == false ) {
     		FormEntryValidatorUtility.validateAsNotBlank( txtRegisteredTo, "error.license.registeredto.invalid" );
     		FormEntryValidatorUtility.validateAsNotBlank( txtCompany, "error.license.company.invalid" );
     		FormEntryValidatorUtility.validateAsNotBlank( txtFullName, "error.license.name.invalid" );
     		FormEntryValidatorUtility.validateAsEmail( txtEmailAddress, "error.license.email.invalid" );
    	}
   }

    /**
     * Fills the read-only status fields from the current license and overwrites the registration
     * fields with its values. After an activation, the form therefore shows what the license holds
     * rather than what was typed.
     */
    private void showLicense() {

    	txtStatus.setText(
    			license.isValid() ?
    					LanguageBundle.getInstance().getText( "form.value.valid" ) :
    						LanguageBundle.getInstance().getText( "form.value.invalid" )
    			);

    	// The status color follows the same validity test as the status text: green for valid, red
    	// for invalid.
    	txtStatus.setForeground(
    			license.isValid() ?
    					Color.GREEN :
    						Color.RED
    			);


    	// A null expiry reads "never" on a valid license and stays blank on an invalid one.
    	if( license.getExpiryDate() == null ) {
    		txtExpiry.setText(
        			license.isValid() ?
        					LanguageBundle.getInstance().getText( "form.value.expiry.never" ) : ""
        			);
    	}
    	else {
    		String displayDate = DisplayUtility.getDisplayDateTime( license.getExpiryDate() );
    		txtExpiry.setText( displayDate );
    	}

    	// Concatenating with an empty string turns the session count into text.
    	txtSessions.setText( "" + license.getSessions() );

    	// Null values from the license are shown as empty fields, so the text fields are never
    	// given null.
    	txtRegisteredTo.setText( license.getRegisteredTo() == null ? "" : license.getRegisteredTo() );
    	txtCompany.setText( license.getComapany() == null ? "" : license.getComapany() );
    	txtFullName.setText( license.getFullName() == null ? "" : license.getFullName() );
    	txtEmailAddress.setText( license.getEmail() == null ? "" : license.getEmail() );

    }

    //== PROPERTY ACCESS CONTROL ==============================================

    public ProductLicense getLicense() {
    	// This is the most recent license, including one replaced by an activation whose result
    	// was not valid.
    	return license;
    }

    public boolean isOk() {
    	// This is true only if the dialog was closed with OK.
    	return ok;
    }
}
