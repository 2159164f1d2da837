/*
 * Modal dialog for editing the outgoing e-mail (SMTP) settings held in AudioPlayerProperties:
 * host, user name, password and from address, all on one tab. The constructor builds the form and
 * then fills it from the properties. Save checks the input, writes the values back, stores the
 * properties and closes the dialog with ok set to true. Cancel, or the window's close button,
 * closes the dialog with ok left false. Because the dialog is modal, a caller reads isOk after
 * setVisible(true) returns.
 */
package com.dorlatro.client.app.audio.player;

import com.dorlatro.client.exception.ValidationException;
import com.dorlatro.client.gui.ButtonLabel;
import com.dorlatro.client.gui.FormEntryValidatorUtility;
import com.dorlatro.client.gui.SelectAllTextFocusListener;
import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.security.PasswordUtility;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

class AudioPlayerPreferencesDialog extends JDialog
{
	//-------------------------------------------------------------------------
	// STATIC DATA
	//-------------------------------------------------------------------------

	private static final long serialVersionUID = -3916281710417640358L;

	//-------------------------------------------------------------------------
	// INNER CLASSES (ACTION-RELATED)
	//-------------------------------------------------------------------------
	
	//----- SaveAction Inner Class -----

	private class SaveAction extends AbstractAction
	{
		private static final long serialVersionUID = 7214980519136587342L;

		public SaveAction()
		{
			super(LanguageBundle.getInstance().getText("btn.save"));
		}

		public void actionPerformed(ActionEvent event)
		{
			// Ensure the inputs are validated before updating the properties
			try
			{
				// If validation fails, the method returns here before any property is set, so the
				// dialog stays open and the stored values are unchanged.
				validateDataEntry();
			}
			catch (ValidationException e)
			{
				// Exception has already been handled
				return;
			}
			
			// Host, user and from address are trimmed, but the password is kept exactly as typed,
			// spaces included.
			String emailHost = txtEmailHost.getText().trim();
			String emailUser = txtEmailUser.getText().trim();
			char [] emailPassword = txtEmailPassword.getPassword();
			String from = txtFrom.getText().trim();
			
			appProperties.setProperty(AudioPlayerProperties.EMAIL_HOST, emailHost);
			appProperties.setProperty(AudioPlayerProperties.EMAIL_USER, emailUser);
			
			// An empty password is stored as an empty string and is not passed to encrypt.
			// loadProperties decrypts only values longer than zero, so it reads this back as no
			// password.
			if(emailPassword.length != 0)
			{
				appProperties.setProperty(AudioPlayerProperties.EMAIL_PASSWORD, PasswordUtility.encrypt(new String(emailPassword)));
			}
			else
			{
				appProperties.setProperty(AudioPlayerProperties.EMAIL_PASSWORD, "");
			}
			
			appProperties.setProperty(AudioPlayerProperties.EMAIL_FROM, from);

			appProperties.store();

			// Setting ok before dispose means the caller, blocked in setVisible of this modal
			// dialog, sees the save when control returns to it.
			ok = true;
			dispose();
		}
	}

	// ----- CancelAction Inner Class -----

	private class CancelAction extends AbstractAction
	{
		private static final long serialVersionUID = 5569330141602338211L;

		public CancelAction()
		{
			super(LanguageBundle.getInstance().getText("btn.cancel"));
		}

		public void actionPerformed(ActionEvent event)
		{
			// The properties are left as they were, and nothing typed in the form is written.
			ok = false;
			dispose();
		}
	}

	//-------------------------------------------------------------------------
	// INSTANCE DATA
	//-------------------------------------------------------------------------

	private JFrame owner;
	/**
	 * When false, the Cancel button is disabled, so Save or the window's close button is the only
	 * way out.
	 */
	private boolean showCancel;
	private AudioPlayerProperties appProperties;

	// UI Components
	private JTabbedPane pnlTabs;
	/**
	 * The e-mail tab is the first and only tab added, so its index is 0. The tab label's action
	 * and the validators receive this index.
	 */
	private final int emailTabIdx = 0;

	private JTextField txtEmailHost;
	private JTextField txtEmailUser;
	private JPasswordField txtEmailPassword;
	private JTextField txtFrom;
	
	private JButton btnSave;
	private JButton btnCancel;

	// Has the user pressed OK or not
	private boolean ok;

	//-------------------------------------------------------------------------
	// INTERNAL METHODS
	//-------------------------------------------------------------------------

	//----- User Interface Components -----

	/**
	 * Return the contents of the Email tab
	 *       
	 * @return Contents for the Email tab
	 */
	private JPanel getEmailPanel()
	{
		JLabel lblEmailHost = 
				new JLabel(
					LanguageBundle.getInstance().getText("form.field.host.smtp"));
		// The 20 columns give the host field a preferred width, which sets the width of the field
		// column when pack sizes the dialog; the other fields fill that column.
		txtEmailHost = new JTextField(20);
		txtEmailHost.addFocusListener(new SelectAllTextFocusListener());
		
		JLabel lblEmailUser = 
				new JLabel(
					LanguageBundle.getInstance().getText("form.field.user.name"));
		txtEmailUser = new JTextField();
		txtEmailUser.addFocusListener(new SelectAllTextFocusListener());
		
		JLabel lblEmailPassword =
				new JLabel(
					LanguageBundle.getInstance().getText("form.field.password"));
		txtEmailPassword = new JPasswordField();
		txtEmailPassword.addFocusListener(new SelectAllTextFocusListener());
		
		JLabel lblFrom = 
				new JLabel(
					LanguageBundle.getInstance().getText("form.field.from"));
		txtFrom = new JTextField();
		txtFrom.addFocusListener(new SelectAllTextFocusListener());
		
		// There are two columns: labels are right-aligned and keep their size, and fields fill the
		// second column and take all the extra width.
		JPanel pnlDataEntry = new JPanel(new MigLayout("", "[right, grow 0][fill, grow 100]", ""));
		
		// Email host
		pnlDataEntry.add(lblEmailHost);
		pnlDataEntry.add(txtEmailHost, "wrap");

		JLabel lblCredentials = 
				new JLabel(
					LanguageBundle.getInstance().getText("form.region.credentials"));
		// The section heading spans the whole row and splits it in two, sharing it with the
		// separator added next, which grows to fill the rest of the row.
		pnlDataEntry.add(lblCredentials, "gaptop 10, gapbottom 1, span, split 2, aligny center");
		
		JSeparator spDetails = new JSeparator();
		pnlDataEntry.add(spDetails, "gaptop 10, gapleft rel, growx");

		// User name
		pnlDataEntry.add(lblEmailUser);
		pnlDataEntry.add(txtEmailUser, "wrap");

		// Password
		pnlDataEntry.add(lblEmailPassword);
		pnlDataEntry.add(txtEmailPassword, "wrap");

		// Message region
		JLabel lblNotification = 
				new JLabel(
					LanguageBundle.getInstance().getText("form.region.message"));
		pnlDataEntry.add(lblNotification, "gaptop 10, gapbottom 1, span, split 2, aligny center");

		JSeparator spNotification =	new JSeparator();
		pnlDataEntry.add(spNotification, "gaptop 10, gapleft rel, growx");

		// From address
		pnlDataEntry.add(lblFrom);
		// There is no wrap here because this is the last row of the form.
		pnlDataEntry.add(txtFrom);
		
		//----- Main Email Panel -----

		JLabel lblImage = new JLabel(ResourcesUtility.getEmailIcon(ImageSize.X48));
		lblImage.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel pnlImage = new JPanel(new MigLayout("", "[]", ""));
		pnlImage.add(lblImage);

		JPanel pnl = new JPanel(new BorderLayout());
		pnl.add(pnlImage, BorderLayout.WEST);
		pnl.add(pnlDataEntry, BorderLayout.CENTER);

		return pnl;
	}

	/**
	 * Initialise the UI components
	 */
	private void initComponents()
	{
		pnlTabs = new JTabbedPane();

		// Email Panel
		ButtonLabel lblEmailTab = 
				new ButtonLabel(
					LanguageBundle.getInstance().getText("btn.email"), ResourcesUtility.getEmailIcon(ImageSize.X22));
		lblEmailTab.setFocusable(false);
		lblEmailTab.addActionListener(new ActionListener() 
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Clicking the tab's label selects the e-mail tab and moves focus to the host
				// field.
				pnlTabs.setSelectedIndex(emailTabIdx);
				txtEmailHost.requestFocusInWindow();
			}
		});
		
		// The tab title is null because setTabComponentAt, on the next line, puts the
		// icon-and-text label in its place.
		pnlTabs.addTab(null, getEmailPanel());
		pnlTabs.setTabComponentAt(emailTabIdx, lblEmailTab);
		
		//----- Buttons -----

		// Buttons
		btnSave = new JButton(new SaveAction());

		// The cancel button is only enabled if requested
		CancelAction cancelAction = new CancelAction();
		cancelAction.setEnabled(showCancel);
		btnCancel = new JButton(cancelAction);

		// Create a panel for the save and cancel buttons
		JPanel pnlButtons = new JPanel(new MigLayout("", "push[][]", ""));
		// The ok and cancel tags let MigLayout order the buttons by platform convention, and the
		// leading push keeps them on the right.
		pnlButtons.add(btnSave, "tag ok");
		pnlButtons.add(btnCancel, "tag cancel");

		//----- Create Main Dialog -----

		setLayout(new BorderLayout());
		add(pnlTabs, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);

		setIconImage(ResourcesUtility.getPreferencesIcon(ImageSize.X16).getImage());

		//----- Show the Dialog -----

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// pack runs only after every component is added, so the dialog is sized to fit them;
		// setLocationRelativeTo needs that size to centre the dialog on its owner.
		pack();
		setLocationRelativeTo(owner);
	}

	//----- Data Processing -----
	
	/**
	 * Load properties and display in UI
	 */
	private void loadProperties()
	{
		// Load email properties
		String	emailHost = appProperties.getProperty(AudioPlayerProperties.EMAIL_HOST, AudioPlayerProperties.EMAIL_HOST_VALUE);
		txtEmailHost.setText(emailHost);
		String	emailUser = appProperties.getProperty(AudioPlayerProperties.EMAIL_USER, AudioPlayerProperties.EMAIL_USER_VALUE);
		txtEmailUser.setText(emailUser);
		String	emailPassword = appProperties.getProperty(AudioPlayerProperties.EMAIL_PASSWORD, AudioPlayerProperties.EMAIL_PASSWORD_VALUE);
		// Only a non-empty stored password is decrypted; the empty default leaves the password
		// field blank.
		if(emailPassword.length() > 0)
		{
			emailPassword = PasswordUtility.decrypt(emailPassword);
			txtEmailPassword.setText(emailPassword);
		}
		else
		{
			txtEmailPassword.setText("");
		}
		String fromAddress = appProperties.getProperty(AudioPlayerProperties.EMAIL_FROM, AudioPlayerProperties.EMAIL_FROM_VALUE);
		txtFrom.setText(fromAddress);
		
		txtEmailHost.requestFocusInWindow();
	}

	//----- Validation -----

	private void validateDataEntry() throws ValidationException
	{
		//
		// Email Properties
		//
		// * All email properties are optional
		// * If email host is supplied, the host should be valid (i.e. name or IP address)
		//   and the from address should be a valid email address
		//
		
		String emailHost = txtEmailHost.getText();
		// The checks run only when the host is non-empty after trimming. For example, a host of "
		// " skips them and is saved as an empty host. Otherwise both the host and the from address
		// must pass; the user name and password are never checked.
		if((emailHost != null) && ("".compareTo(emailHost.trim()) != 0))
		{
			// Email Properties are configured (though we do not check for consistency)
			FormEntryValidatorUtility.validateAsHostname(pnlTabs, emailTabIdx, txtEmailHost, "error.properties.email.host");		
			FormEntryValidatorUtility.validateAsEmail(pnlTabs, emailTabIdx, txtFrom, "error.email.from.invalid");
		}
	}

	//-------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------

	/**
	 * Constructor
	 * 
	 * @param owner
	 *            Parent of this window
	 * @param appProperties
	 *            Reference to application properties
	 * @param showCancel 
	 * 			  Should the cancel button be enabled
	 */
	public AudioPlayerPreferencesDialog(JFrame owner, AudioPlayerProperties appProperties, boolean showCancel)
	{
		super(owner, LanguageBundle.getInstance().getText("dlg.preferences.title"), true);

		this.owner = owner;
		this.showCancel = showCancel;
		this.appProperties = appProperties;
		// ok stays false unless Save succeeds, so closing the window with its close button also
		// reports not OK.
		this.ok = false;

		// This order is required, because loadProperties writes into the text fields that
		// initComponents creates.
		initComponents();
		loadProperties();
	}

	//-------------------------------------------------------------------------
	// INTERFACE METHODS
	//-------------------------------------------------------------------------

	/**
	 * Has the user pressed ok?
	 * 
	 * @return 'true' if the user has pressed OK and 'false' otherwise
	 */
	public boolean isOk()
	{
		return ok;
	}
}
