package com.dorlatro.client.media.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JScrollBar;

import org.junit.jupiter.api.Test;

class AudioTrackStackPanelTest
{
	/** In a scroll pane the track and strip stacks step one track, and a block is the viewport. */
	@Test
	void scrollsByTrackAndByViewport()
	{
		for (JComponent stack : new JComponent[] { new AudioTrackStackPanel(), new EventSegmentWaveFormStackPanel() })
		{
			JScrollPane pane = new JScrollPane(stack);
			// Sized and laid out so the viewport has a height to compare with.
			pane.setSize(300, 120);
			pane.doLayout();
			JScrollBar bar = pane.getVerticalScrollBar();
			// 60 is the height of one track.
			assertEquals(60, bar.getUnitIncrement(1));
			assertEquals(pane.getViewport().getHeight(), bar.getBlockIncrement(1));
		}
	}
}
