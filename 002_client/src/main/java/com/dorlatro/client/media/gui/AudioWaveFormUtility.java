/*
 * Maps normalised sample values to vertical pixel positions in a viewport, either across the full
 * height or within one of several stacked channel bands, and builds full-width horizontal
 * reference lines at those positions. createGrid and createCenterLine both go through getY, so the
 * scaling rule lives in one place.
 */
package com.dorlatro.client.media.gui;

import java.awt.Dimension;

public class AudioWaveFormUtility {

	public AudioWaveFormUtility()
	{
	}
	
	public static double getY(double normalisedSample, Dimension viewPortDim)
	{ 
		float margin = 2.2F;
		// The first term uses integer division, while height/margin is a float division, so the
		// scale is not truncated. For example, height 100 gives 50 - s*45.45: a sample of 1.0
		// lands at 4.55 and -1.0 at 95.45, so full-scale peaks stay slightly inside the edges.
		return viewPortDim.height/2 - (normalisedSample*(viewPortDim.height/margin));
	}
	
	public static double getY(double normalisedSample, Dimension viewPortDim,
			int channelNo, int channelCnt)
	{
		// channelNo is 1-based. Each channel gets an equal band, and the same 2.2 margin is
		// applied to the band height instead of the full height.
		if (channelCnt == 1)
		{
			return getY(normalisedSample, viewPortDim);
		}
		else
		{
			int segmentHeight = viewPortDim.height/channelCnt;
			// For example, height 200 with 2 channels gives bands of 100, and channel 2 centres at
			// 50 + 100 = 150. With an odd height such as 101, the integer division drops the
			// leftover pixel.
			int segmentMid = (segmentHeight/2) + (segmentHeight * (channelNo-1));
			float margin = 2.2F;
			return segmentMid - (normalisedSample*(segmentHeight/margin));
		}
	}	

	public static AudioWaveFormGridSegment[] createGrid(Dimension viewPortDim, int channelCnt)
	{
		// Each channel gets seven lines: three labelled levels, the zero line, then the same three
		// levels negated in reverse order. A channel count of zero yields an empty array.
		int gridSegmentCnt = 7*(channelCnt);
		int segIdx = 0;
		AudioWaveFormGridSegment[] grid  = new AudioWaveFormGridSegment[gridSegmentCnt];
		for(int chIdx=1;chIdx<=channelCnt;chIdx++)
		{
			grid[segIdx]  = new AudioWaveFormGridSegment();
			grid[segIdx].label="-3dB";
			grid[segIdx].x1=0;
			grid[segIdx].y1=getY(AudioWaveFormConstants.LEVEL_3DB, viewPortDim, chIdx, channelCnt);
			grid[segIdx].x2=viewPortDim.width;
			grid[segIdx].y2=grid[segIdx].y1;
			segIdx++;
			
			grid[segIdx]  = new AudioWaveFormGridSegment();
			grid[segIdx].label="-6dB";
			grid[segIdx].x1=0;
			grid[segIdx].y1=getY(AudioWaveFormConstants.LEVEL_6DB, viewPortDim, chIdx, channelCnt);
			grid[segIdx].x2=viewPortDim.width;
			grid[segIdx].y2=grid[segIdx].y1;
			segIdx++;
				
			grid[segIdx]  = new AudioWaveFormGridSegment();
			grid[segIdx].label="-16dB";
			grid[segIdx].x1=0;
			grid[segIdx].y1=getY(AudioWaveFormConstants.LEVEL_16DB, viewPortDim, chIdx, channelCnt);
			grid[segIdx].x2=viewPortDim.width;
			grid[segIdx].y2=grid[segIdx].y1;
			segIdx++;
			
			grid[segIdx]  = new AudioWaveFormGridSegment();
			// The zero line carries no label, unlike the six level lines.
			grid[segIdx].label=null;
			grid[segIdx].x1=0;
			grid[segIdx].y1=getY(0, viewPortDim, chIdx, channelCnt);
			grid[segIdx].x2=viewPortDim.width;
			grid[segIdx].y2=grid[segIdx].y1;
			segIdx++;
		
			grid[segIdx]  = new AudioWaveFormGridSegment();
			grid[segIdx].label="-16dB";
			grid[segIdx].x1=0;
			grid[segIdx].y1=getY(-AudioWaveFormConstants.LEVEL_16DB, viewPortDim, chIdx, channelCnt);
			grid[segIdx].x2=viewPortDim.width;
			grid[segIdx].y2=grid[segIdx].y1;
			segIdx++;
		
			grid[segIdx]  = new AudioWaveFormGridSegment();
			grid[segIdx].label="-6dB";
			grid[segIdx].x1=0;
			grid[segIdx].y1=getY(-AudioWaveFormConstants.LEVEL_6DB, viewPortDim, chIdx, channelCnt);
			grid[segIdx].x2=viewPortDim.width;
			grid[segIdx].y2=grid[segIdx].y1;
			segIdx++;
			
			grid[segIdx]  = new AudioWaveFormGridSegment();
			grid[segIdx].label="-3dB";
			grid[segIdx].x1=0;
			grid[segIdx].y1=getY(-AudioWaveFormConstants.LEVEL_3DB, viewPortDim, chIdx, channelCnt);
			grid[segIdx].x2=viewPortDim.width;
			grid[segIdx].y2=grid[segIdx].y1;
			segIdx++;
		}
		return grid;
	}
	
	public static AudioWaveFormSegment createCenterLine(Dimension viewPortDim)
	{
		AudioWaveFormSegment s  = new AudioWaveFormSegment();
		s.x1=0;
		// Uses the single-channel form, so the line sits at mid-height of the whole viewport
		// whatever the channel count.
		s.y1=getY(0, viewPortDim);
		s.x2=viewPortDim.width;
		s.y2=s.y1;
		return s;
	}
	
}
