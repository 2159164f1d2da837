package com.dorlatro.client.app.framework;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;
import com.dorlatro.i18n.LanguageBundle;
import com.dorlatro.license.tral.ActivationLicense;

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
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Modal, read-only status of an activation licence key, closed with OK.
 */
public class ActivationLicenseDialog extends JDialog {

	private static final long serialVersionUID = -2766051170963236455L;

	private JFrame owner;
	private ActivationLicense license;
	private short applicationId;

	private class OkAction extends AbstractAction {

		private static final long serialVersionUID = 5386384930236010446L;

		public OkAction() {
			super(LanguageBundle.getInstance().getText("btn.ok"));
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			dispose();
		}
	}

	private JTextField createField(String text, int columns) {
		// A null text, such as a license without a key, shows as an empty field.
		JTextField field = new JTextField(text == null ? "" : text, columns);
		// The fields are read-only and take no focus, so focus stays on OK and Enter closes the
		// dialog.
		field.setEditable(false);
		field.setFocusable(false);
		return field;
	}

	private void initComponents() {
		// isValid is asked twice; both the text and its green or red colour follow it.
		JTextField txtStatus = createField(LanguageBundle.getInstance().getText(
				license.isValid() ? "form.value.valid" : "form.value.invalid"), 20);
		txtStatus.setForeground(license.isValid() ? Color.GREEN : Color.RED);

		// The label column is right-aligned and does not grow; the value column takes any extra
		// width.
		JPanel pnlDataEntry = new JPanel(new MigLayout("", "[right, grow 0][grow 100]", ""));
		pnlDataEntry.add(new JLabel(LanguageBundle.getInstance().getText("form.field.status")));
		pnlDataEntry.add(txtStatus, "wrap");
		pnlDataEntry.add(new JLabel(LanguageBundle.getInstance().getText("form.field.license.text")));
		pnlDataEntry.add(createField(license.getKey(), 34), "wrap");
		pnlDataEntry.add(new JLabel(LanguageBundle.getInstance().getText("form.field.application.id")));
		// The short is shown as a plain signed decimal number.
		pnlDataEntry.add(createField("" + applicationId, 20), "wrap");

		JButton btnOk = new JButton(new OkAction());
		JPanel pnlButtons = new JPanel(new MigLayout("", "push[]", ""));
		// The "ok" tag lets MigLayout place the button where the platform's button order puts OK.
		pnlButtons.add(btnOk, "tag ok");

		JLabel imageLabel = new JLabel(ResourcesUtility.getKeyIcon(ImageSize.X48));
		imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel pnlImage = new JPanel(new MigLayout("", "[]", ""));
		pnlImage.add(imageLabel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pnlImage, BorderLayout.WEST);
		getContentPane().add(pnlDataEntry, BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);

		setResizable(false);
		setIconImage(ResourcesUtility.getKeyIcon(ImageSize.X16).getImage());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// pack comes first so that centring on the owner uses the final size.
		pack();
		setLocationRelativeTo(owner);
		getRootPane().setDefaultButton(btnOk);
	}

	/**
	 * @param owner the owner frame
	 * @param licence the activation licence shown
	 * @param applicationId the id of the application (activation.key.appid)
	 * @param keyEntry whether a new key may be entered; the library that decodes keys cannot be
	 *        had, so the dialog shows the status only either way
	 */
	public ActivationLicenseDialog(JFrame owner, ActivationLicense licence, short applicationId, boolean keyEntry) {
		// The dialog is modal. The constructor only builds it, and the caller's setVisible(true)
		// blocks until OK or the window close, both of which dispose it.
		super(owner, LanguageBundle.getInstance().getText("dlg.activation.status.title"), true);
		this.owner = owner;
		this.license = licence;
		this.applicationId = applicationId;
		initComponents();
	}
}
