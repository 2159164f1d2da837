/*
 * A modal dialog for choosing a date and time: it wraps a DateTimeSelectorPanel with a clock icon
 * and OK/Cancel buttons. The caller should call setTime before showing it, then show it, which
 * blocks because the dialog is modal, and afterwards read isOk and getTime. Both actions store the
 * outcome in the shared ok flag and dispose the dialog, so the flag is only meaningful once the
 * dialog has closed.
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DateTimeSelectorDialog extends JDialog
{	
	private static final long serialVersionUID = -927580463870704287L;

	// Actions
	private class OkAction extends AbstractAction
	{
		private static final long serialVersionUID = -8460068920242975086L;

		public OkAction()
		{
			super(LanguageBundle.getInstance().getText("btn.ok"));
		}
	
		public void actionPerformed(ActionEvent e)
		{
			// Set before dispose so the caller, which resumes when the modal dialog closes, sees
			// true through isOk.
			ok = true;
			
			dispose();
		}
	}

	private class CancelAction extends AbstractAction
	{
		private static final long serialVersionUID = -830422679492382271L;

		public CancelAction()
		{
			super(LanguageBundle.getInstance().getText("btn.cancel"));
		}
	
		public void actionPerformed(ActionEvent e)
		{
			// Closing by other means leaves ok at its previous value, which is false for a newly
			// built dialog.
			ok = false;
			
			dispose();
		}
	}


	private JFrame owner;

	// Controls
	private DateTimeSelectorPanel pnlDateTime;

	private JButton btnOk;
	private JButton btnCancel;

	/**
	 * Outcome flag written by OkAction and CancelAction and read through isOk after the dialog
	 * closes.
	 */
	private boolean ok;
	
	private void initComponents()
	{
		// Create components
		pnlDateTime = new DateTimeSelectorPanel();
		pnlDateTime.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 10));

		btnOk = new JButton(new OkAction());
		btnCancel = new JButton(new CancelAction());

		JPanel pnlButtons = new JPanel(new MigLayout("", "push[][]", ""));
		// The MigLayout "ok" and "cancel" tags let the layout order the two buttons by platform
		// convention, so their on-screen order can differ from the order they are added in.
		pnlButtons.add(btnOk, "tag ok");
		pnlButtons.add(btnCancel, "tag cancel");

		final JLabel imageLabel = new JLabel(ResourcesUtility.getClockIcon(ImageSize.X48));
		imageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel pnlImage = new JPanel(new MigLayout("", "[]", ""));
		pnlImage.add(imageLabel);

		// Form layout
		this.getContentPane().setLayout(new BorderLayout());

		this.getContentPane().add(pnlImage, BorderLayout.WEST);
		this.getContentPane().add(pnlDateTime, BorderLayout.CENTER);
		this.getContentPane().add(pnlButtons, BorderLayout.SOUTH);
		
		this.setResizable(false);
		this.setIconImage(ResourcesUtility.getClockIcon(ImageSize.X16).getImage());
		// pack must run after all components are added so the fixed, non-resizable size fits them;
		// only then can the dialog be centred on the owner.
		this.pack();
		this.setLocationRelativeTo(owner);
	}
	
	public DateTimeSelectorDialog(JFrame owner)
	{
		// The final argument true makes the dialog modal.
		super(owner, LanguageBundle.getInstance().getText("dlg.date.time.title"), true);
		
		// Stored before initComponents, which uses owner for setLocationRelativeTo.
		this.owner = owner;
		this.ok = false;
		
		initComponents();
	}
	
	public boolean isOk()
	{
		return ok;
	}
	
	/**
	 * Delegates to the panel; returns 0 when no date is selected.
	 */
	public long getTime()
	{
		return pnlDateTime.getTime();
	}
	
	public void setTime(long time)
	{
		pnlDateTime.setTime(time);
	}
}
