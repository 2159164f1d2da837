package com.dorlatro.client.gui;

import com.dorlatro.client.resources.ImageSize;
import com.dorlatro.client.resources.ResourcesUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

// The collapsible panel consists of 2 parts:
//
//   1. a header which displays a title text and a button
//        - the button collapses/expands the content of the panel
//
//   2. a panel which can be collapsed or expanded
//        - it can contain only 1 child component
//        - usually, the component is another panel containing other components

public class CollapsiblePanel extends JPanel
{
	private static final long serialVersionUID = 3831661805027593555L;

	// Title
	private String title;
	
	// Content
	private JPanel pnlContent;
	
	// Indicates if the panel is in expanded state
	// (i.e. its content is visible)
	private boolean expanded;
	
	// Controls
	private JButton btnExpandCollapse;
	
	// Actions
	private class ExpandAction extends AbstractAction
	{
		private static final long serialVersionUID = 8554191411035285973L;

		public ExpandAction()
		{
			super(null, ResourcesUtility.getPanelDownIcon(ImageSize.X16));
		}

		public void actionPerformed(ActionEvent e)
		{
			setExpanded(true);
		}
	}
	
	private class CollapseAction extends AbstractAction
	{
		private static final long serialVersionUID = 3908020881578755107L;

		public CollapseAction()
		{
			super(null, ResourcesUtility.getPanelUpIcon(ImageSize.X16));
		}

		public void actionPerformed(ActionEvent e)
		{
			setExpanded(false);
		}
	}
	
	private ExpandAction expandAction;
	private CollapseAction collapseAction;
	
	// Initializes the panel components
	private void initComponents()
	{
		JLabel lblTitle = new JLabel(title);
		Font fntTitle = lblTitle.getFont();
		Font fntBold = new Font(fntTitle.getFontName(), Font.BOLD, fntTitle.getSize());
		lblTitle.setFont(fntBold);
		lblTitle.setForeground(Color.white);
		
		expandAction = new ExpandAction();
		collapseAction = new CollapseAction();
		
		// The button is created with the action matching the current state; the constructor sets
		// expanded to false before this runs, so it starts as the expand action.
		btnExpandCollapse = new JButton(isExpanded() ? collapseAction : expandAction);
		
		// Header row: title on the left, pushed apart from the button on the right, with no
		// vertical gaps.
		JPanel pnlControls = new JPanel(new MigLayout("", "[]push[]0", "0[]0"));
		pnlControls.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		pnlControls.setBackground(pnlControls.getBackground().darker());
		pnlControls.add(lblTitle, "growx");
		pnlControls.add(btnExpandCollapse);

		pnlContent.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
		
		// One full-width column with zero insets; the second row grows to take the space left by
		// the header, and is empty while collapsed.
		setLayout(new MigLayout("", "0[fill, grow 100]0", "0[]0[fill, grow 100]0"));
		add(pnlControls, "wrap");
		// The content is attached only when expanded, so visibility is controlled by adding and
		// removing it, not by setVisible.
		if (isExpanded())
		{
			add(pnlContent);
		}
}
	
	public CollapsiblePanel(String title, JPanel pnlContent)
	{
		this.title = title;
		this.pnlContent = pnlContent;
		this.expanded = false;
		
		initComponents();
	}
	
	public boolean isExpanded()
	{
		return expanded;
	}
	
	/**
	 * Adds or removes the content and swaps the button action only on a real change, then
	 * revalidates and repaints so the layout reflows.
	 */
	public void setExpanded(boolean expanded)
	{
		boolean oldExpanded = this.expanded;
		
		if (oldExpanded != expanded)
		{
			this.expanded = expanded;
			if (expanded)
			{
				add(pnlContent);
				btnExpandCollapse.setAction(collapseAction);
			}
			else
			{
				remove(pnlContent);
				btnExpandCollapse.setAction(expandAction);
			}
			
			revalidate();
			repaint();
		}
		
		// Fired even when the state is unchanged; firePropertyChange suppresses events whose old
		// and new values are equal.
		firePropertyChange("expanded", oldExpanded, expanded);
	}
	
	/**
	 * Propagates the enabled state to the content and the button, so a disabled panel can neither
	 * be toggled nor edited.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		pnlContent.setEnabled(enabled);
		btnExpandCollapse.setEnabled(enabled);
	}
}
