package com.dorlatro.client.media.gui;

import com.dorlatro.medpro.AudioSegmentQueue;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * An audio wave form display built from fixed-size segments of audio samples,
 * which redraws the entire wave form whenever the view port changes.
 * 
 * @see AudioSegmentQueue
 * 
 */
public class AudioSegmentWaveForm extends AudioWaveForm {

	/**
	 * The view port dimensions
	 */
	private Dimension viewPortDim;

	/**
	 * The view port duration in milliseconds
	 */
	private long viewPortDuration;

	/**
	 * The number of audio bytes per segment
	 */
	private int bytesPerSegment;

	/**
	 * Audio samples pending for segment processing
	 */
	private AudioSegmentQueue pendingSamplesQueue;

	/**
	 * Audio samples that have been processed
	 */
	private AudioSegmentQueue processedSamplesQueue;

	/**
	 * The wave form segments
	 */
	private List<AudioWaveFormSegment> waveFormSegments;

	/**
	 * The audio wave form grid
	 */
	private AudioWaveFormGridSegment[] gridSegments;

	/**
	 * Used to synchronised recreation of the wave form segments
	 */
	private Semaphore recreateSemaphore;

	/**
	 * Set the number of audio bytes per wave form segment, based upon the view
	 * port dimensions and duration
	 */
	private void setBytesPerSegment() {
		// Segment size is only known once both a positive duration and a view port exist; until
		// then it stays zero.
		if (0 < this.viewPortDuration && null != this.viewPortDim) {
			// One segment per horizontal pixel. With the 8 kHz 16-bit format (16 bytes per ms), a
			// 60000 ms view on 800 pixels gives 60000 * 16 / 800 = 1200 bytes per segment.
			this.bytesPerSegment = (int) ((this.viewPortDuration * AudioWaveFormConstants.BYTES_PER_MS) / this.viewPortDim.width);
			// Rounded down to an even count so a segment never splits a 2-byte sample between two
			// segments.
			if (1 == (this.bytesPerSegment & 0x1)) {
				this.bytesPerSegment--;
			}
			// A view with less than a sample per pixel still takes one sample per segment, so the
			// size is never zero.
			if (this.bytesPerSegment < AudioWaveFormConstants.BYTES_PER_SAMPLE) {
				this.bytesPerSegment = AudioWaveFormConstants.BYTES_PER_SAMPLE;
			}
		} else {
			this.bytesPerSegment = 0; // Indicate unknown
		}
	}

	/**
	 * Create a {@link AudioWaveFormSegment} from audio bytes
	 */
	private AudioWaveFormSegment createWaveFormSegment(byte[] sampleBytes) {
		double min = 0.0;
		double max = 0.0;
		for (int idx = 0; idx < sampleBytes.length; idx += AudioWaveFormConstants.BYTES_PER_SAMPLE) {
			double normalisedSample = 0.0;
			// Little-endian 16-bit: the high byte keeps its sign, the low byte is masked to stop
			// sign extension. Bytes 0x00, 0x80 give -32768.
			int sample = (sampleBytes[idx + 1] << 8) | (sampleBytes[idx] & 0xFF);
			// Dividing by SAMPLE_RANGE (32768) maps the sample into -1.0 to just under 1.0.
			normalisedSample = sample / AudioWaveFormConstants.SAMPLE_RANGE;
			// Both bounds start at zero, so an all-positive segment keeps min at 0 and an
			// all-negative one keeps max at 0.
			if (normalisedSample > max) {
				max = normalisedSample;
			} else if (normalisedSample < min) {
				min = normalisedSample;
			}
		}

		// The list is capped at one segment per pixel column; the oldest, at the end of the list,
		// are dropped to make room.
		while (this.waveFormSegments.size() >= this.viewPortDim.width) {
			this.waveFormSegments.remove(this.waveFormSegments.size() - 1);
		}
		AudioWaveFormSegment wfs = new AudioWaveFormSegment();
		wfs.x1 = 0.0;
		wfs.y1 = AudioWaveFormUtility.getY(max, this.viewPortDim);
		wfs.x2 = wfs.x1;
		wfs.y2 = AudioWaveFormUtility.getY(min, this.viewPortDim);

		// The newest segment goes in front, at x = 0, so the wave form scrolls to the right as
		// segments arrive.
		this.waveFormSegments.add(0, wfs);
		// Adjust the X coordinates to match the new position in the array.
		for (int idx = 0; idx < this.waveFormSegments.size(); idx++) {
			AudioWaveFormSegment segment = this.waveFormSegments.get(idx);
			// Every insert renumbers the whole list, so the x of each segment is its index and
			// matches its pixel column.
			segment.x1 = segment.x2 = idx;
		}
		return wfs;
	}

	/**
	 * Recreates the wave form segments from the processed audio samples
	 * 
	 * @see Semaphore#acquire()
	 */
	private void recreateWaveForm() {
		// Callers hold recreateSemaphore, so addSamples cannot add segments while the list is
		// rebuilt.
		this.waveFormSegments.clear();

		this.errorCode = null;
		this.errorArgs = null;

		for (AudioWaveFormListener l : this.listenerList) {
			l.handleAudioWaveFormReset();
		}

		// The rebuilt queue takes the place of the old one at the end, keeping only bytes that
		// formed whole segments at the new size.
		AudioSegmentQueue newProcessedSamplesQueue = new AudioSegmentQueue(AudioWaveFormFormats.PCM_FORMAT);
		newProcessedSamplesQueue.setDuration(this.viewPortDuration);

		// Traverse the processed samples and create segments
		while (this.processedSamplesQueue.available() >= this.bytesPerSegment) {
			byte[] sampleBytes = new byte[this.bytesPerSegment];
			this.processedSamplesQueue.get(sampleBytes);
			newProcessedSamplesQueue.add(sampleBytes);
			AudioWaveFormSegment wfs = createWaveFormSegment(sampleBytes);
			for (AudioWaveFormListener l : this.listenerList) {
				l.handleAudioWaveFormSegment(wfs);
			}
		}
		// Check if enough pending samples now exist to complete any
		// partial segment
		if (this.processedSamplesQueue.available() > 0) {
			int bytesRemaining = this.processedSamplesQueue.available();
			int bytesPending = this.bytesPerSegment - bytesRemaining;
			// If too few pending bytes exist, the leftover processed bytes are dropped when the
			// queue is replaced below.
			if (this.pendingSamplesQueue.available() >= bytesPending) {
				// Join the two partial segments
				byte[] sampleBytes = new byte[this.bytesPerSegment];
				// The buffer is bigger than the remaining bytes; only the first bytesRemaining
				// entries are filled before the pending bytes are appended.
				this.processedSamplesQueue.get(sampleBytes);
				byte[] pendingBytes = new byte[bytesPending];
				this.pendingSamplesQueue.get(pendingBytes);
				for (int idx = 0; idx < pendingBytes.length; idx++) {
					sampleBytes[bytesRemaining + idx] = pendingBytes[idx];
				}
				newProcessedSamplesQueue.add(sampleBytes);
				AudioWaveFormSegment wfs = createWaveFormSegment(sampleBytes);
				for (AudioWaveFormListener l : this.listenerList) {
					l.handleAudioWaveFormSegment(wfs);
				}
			}
		}

		this.processedSamplesQueue = newProcessedSamplesQueue;

		for (AudioWaveFormListener l : this.listenerList) {
			l.handleAudioWaveFormCompleted();
		}
	}

	/**
	 * Create an audio wave form display built from fixed-size segments of audio
	 * samples, which redraws the entire wave form whenever the view port changes.
	 */
	public AudioSegmentWaveForm() {
		this.viewPortDim = null;
		this.viewPortDuration = TimeLineConstants.AUDIO_SEGMENT_DURATION;
		this.bytesPerSegment = 0;
		this.pendingSamplesQueue = new AudioSegmentQueue(AudioWaveFormFormats.PCM_FORMAT);
		this.processedSamplesQueue = new AudioSegmentQueue(AudioWaveFormFormats.PCM_FORMAT);
		this.processedSamplesQueue.setDuration(this.viewPortDuration);
		this.waveFormSegments = new ArrayList<AudioWaveFormSegment>();
		this.gridSegments = null;
		this.recreateSemaphore = new Semaphore(1, true);
	}

	@Override
	public void dispose() {
		this.pendingSamplesQueue.clear();
		this.processedSamplesQueue.clear();
		this.waveFormSegments.clear();
		this.gridSegments = null;
		this.infoMessage = null;
		this.errorCode = null;
		this.errorArgs = null;

		for (AudioWaveFormListener l : this.listenerList) {
			l.handleAudioWaveFormReset();
		}
	}

	@Override
	public void setViewPortDimension(Dimension newViewPortDim) {
		// Sizes this small are rejected to match the contract in AudioWaveForm; the panel catches
		// this while it has no real size.
		if (newViewPortDim.height <= 1 || newViewPortDim.width <= 2) {
			throw new IllegalArgumentException("Invalid view port dimensions: " + newViewPortDim.toString());
		}
		if (null != this.viewPortDim && newViewPortDim.equals(this.viewPortDim)) {
			return;
		}
		try {
			// Blocks until any running rebuild or addSamples pass ends. If interrupted, the new
			// size is ignored and the semaphore is not held.
			this.recreateSemaphore.acquire();
		} catch (InterruptedException e) {
			return;
		}
		this.viewPortDim = newViewPortDim;
		setBytesPerSegment();

		this.gridSegments = AudioWaveFormUtility.createGrid(this.viewPortDim, 1);
		// An empty wave form has nothing to rebuild; later samples will be cut at the new segment
		// size. Without a segment size (a zero duration) the segments are kept as they are.
		if (0 != this.waveFormSegments.size() && 0 < this.bytesPerSegment) {
			recreateWaveForm();
		}
		this.recreateSemaphore.release();
	}

	@Override
	public void setViewPortTimeRange(long startTime, long endTime) {
		if (endTime < startTime) {
			throw new IllegalArgumentException("End time: " + endTime + " is before start time: " + startTime);
		}

		long duration = endTime - startTime;
		// Only the duration matters; shifting the range without changing its length does not
		// rebuild.
		if (this.viewPortDuration == duration) {
			return;
		}
		try {
			this.recreateSemaphore.acquire();
		} catch (InterruptedException e) {
			return;
		}

		this.viewPortDuration = duration;
		setBytesPerSegment();
		if (0 != this.waveFormSegments.size() && 0 < this.bytesPerSegment) {
			recreateWaveForm();
		}
		this.recreateSemaphore.release();
	}

	public void addSamples(byte[] sampleBuff) {
		if (null == sampleBuff) {
			throw new IllegalArgumentException("Missing buffer with samples");
		}
		// Samples are always queued, even before the view port is known, so none are lost while
		// waiting.
		this.pendingSamplesQueue.add(sampleBuff);

		if (null == this.viewPortDim || 0 >= this.viewPortDuration) {
			return; // Cannot correctly handle samples
		}

		// A rebuild in progress holds the semaphore; the queued samples are taken on the next
		// call.
		if (!this.recreateSemaphore.tryAcquire()) {
			// Waveform being recreated
			return;
		}

		// The view port check above ensures bytesPerSegment is positive here, so this loop ends.
		while (this.pendingSamplesQueue.available() >= this.bytesPerSegment) {
			byte[] sampleBytes = new byte[this.bytesPerSegment];
			this.pendingSamplesQueue.get(sampleBytes);
			this.processedSamplesQueue.add(sampleBytes);
			AudioWaveFormSegment wfs = createWaveFormSegment(sampleBytes);
			for (AudioWaveFormListener l : this.listenerList) {
				l.handleAudioWaveFormSegment(wfs);
			}
		}

		this.recreateSemaphore.release();
	}
	
	@Override
	public AudioWaveFormSegment[] getWaveFormSegments() {
		// A snapshot copy; the segments themselves are shared and may change x while being drawn.
		return this.waveFormSegments.toArray(new AudioWaveFormSegment[0]);
	}

	@Override
	public AudioWaveFormGridSegment[] getGridSegments() {
		return this.gridSegments;
	}
}
