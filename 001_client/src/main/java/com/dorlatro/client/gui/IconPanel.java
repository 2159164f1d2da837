/*
 * Builds a transparent panel with an icon above a white title, plus a white subtitle in the second
 * constructor, all centred in a single MigLayout column.
 */
package com.dorlatro.client.gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class IconPanel extends JPanel {

    private static final long serialVersionUID = -2956550118864031159L;

    public IconPanel(ImageIcon icon, String title) {
        // Non-opaque, so the parent's background shows around the labels.
        setOpaque(false);
        JLabel lblImage = new JLabel(icon);
        lblImage.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JLabel lblTitle = new JLabel(title);
        lblTitle.setForeground(Color.WHITE);

        // "[center]" defines one centred column, and "wrap" after each label starts the next label
        // on a new row.
        setLayout(new MigLayout("", "[center]", ""));
        add(lblImage, "wrap");
        add(lblTitle);
    }

    public IconPanel(ImageIcon icon, String title, String subTitle) {
        setOpaque(false);
        JLabel lblImage = new JLabel(icon);
        lblImage.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JLabel lblTitle = new JLabel(title);
        lblTitle.setForeground(Color.WHITE);
        JLabel lblSubTitle = new JLabel(subTitle);
        lblSubTitle.setForeground(Color.WHITE);

        setLayout(new MigLayout("", "[center]", ""));
        add(lblImage, "wrap");
        add(lblTitle, "wrap");
        add(lblSubTitle, "wrap");
    }
}
