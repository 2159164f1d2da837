package com.dorlatro.client.media.medpro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.dorlatro.client.media.spi.ClientFileFormatType;
import com.dorlatro.file.TrcTestFiles;
import com.dorlatro.medpro.TrcPcmFileCache;

public class AudioTranscodingTest
{
	/**
	 * Transcodes an event, or a TRC (duplex A-law), Skyrec, WAV, big-endian PCM AU or AIFC, .pcm or
	 * 2.5 s MP3 file, to every file type and encoding MediaUtility offers for it; each result must
	 * read back in that encoding and keep the length.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "event", "trc", "skyrec", "wav", "au", "aifc", "pcm", "mp3" })
	void transcodesToEveryOfferedFormat(String source, @TempDir Path dir) throws Exception
	{
		MediaUtility.initMediaProcessing();
		File trc = TrcTestFiles.writeV3Tone(dir.resolve("src.trc"), TrcTestFiles.ALAW_DUPLEX, 1000).toFile();
		File alaw = TrcTestFiles.writeV2Tone(dir.resolve("mono.trc"), TrcTestFiles.ALAW, 1000).toFile();
		// The WAV is the PCM decoding of the mono A-law TRC. It is the WAV source, the first event
		// segment and the input for the AU, AIFC and .pcm sources.
		File wav = new TrcPcmFileCache(dir).getPcmFile(alaw.getPath()).toFile();
		File src = trc;
		if (source.equals("skyrec"))
		{
			src = dir.resolve("src.skyrec").toFile();
			try (AudioInputStream ais = AudioSystem.getAudioInputStream(alaw))
			{
				AudioSystem.write(ais, ClientFileFormatType.SKYREC, src);
			}
		}
		else if (source.equals("wav"))
			src = wav;
		else if (source.equals("au") || source.equals("aifc"))
		{
			// big-endian, as Save As writes them: mono PCM in the AU, duplex in the AIFC
			src = dir.resolve("src." + source).toFile();
			AudioFileTranscoderFactory.getInstance().getAudioFileTranscoder(wav, src,
					source.equals("au") ? MediaEncodingType.PCM : MediaEncodingType.PCM_DUPLEX).transcode();
		}
		else if (source.equals("pcm"))
			src = Files.copy(wav.toPath(), dir.resolve("src.pcm")).toFile();
		else if (source.equals("mp3"))
		{
			// short reads of the MP3 decoder cut the end of a Speex copy of this length
			src = dir.resolve("src.mp3").toFile();
			AudioFileTranscoderFactory.getInstance().getAudioFileTranscoder(TrcTestFiles.writeV2Tone(
					dir.resolve("long.trc"), TrcTestFiles.ALAW, 2500).toFile(), src, MediaEncodingType.MPEG1L3).transcode();
		}
		// The event spans 0 to 1500 ms, so each of its transcodes is expected to last 1500 ms.
		AudioEvent event = new AudioEvent(new AudioEventSegment[] {
				new AudioEventSegment(wav.getPath(), 0, 1000), new AudioEventSegment(alaw.getPath(), 500, 1000) }, 0, 1500);

		// An event has no source file to look up, so it is tried against every writable file type.
		MediaFileType[] fileTypes = source.equals("event") ? MediaUtility.getWritableFileTypes()
				: MediaUtility.getSupportedFileTypes(MediaUtility.getMediaFileType(src));
		for (MediaFileType ft : fileTypes)
		{
			for (MediaEncodingType met : MediaUtility.getSupportedMediaTypes(ft))
			{
				// The encoding is part of the name, so each type and encoding pair writes its own
				// file in the temp folder.
				File out = dir.resolve("out-" + met + MediaUtility.getMediaFileTypeExtension(ft)).toFile();
				AudioTranscoder transcoder = source.equals("event")
						? new AudioEventTranscoder(event, out, AudioTranscoderUtility.getEncodeAudioFormat(met))
						: AudioFileTranscoderFactory.getInstance().getAudioFileTranscoder(src, out, met);
				transcoder.transcode();
				String what = source + " to " + out.getName();
				assertEquals(met, MediaUtility.getMediaType(out), what);
				long ms = getPcmMillis(out);
				// Allows 50 ms short and 250 ms long; a 1000 ms source passes from 950 to 1250 ms.
				long expected = source.equals("event") ? 1500 : source.equals("mp3") ? 2500 : 1000;
				assertTrue(ms >= expected - 50 && ms <= expected + 250, what + " lasts " + ms + " ms");
			}
		}
	}

	/** Decodes the file to PCM and returns its duration in ms. */
	public static long getPcmMillis(File file) throws Exception
	{
		try (AudioInputStream ais = AudioSystem.getAudioInputStream(file))
		{
			// 8 kHz, 16-bit signed little-endian with the source's channel count, so a frame is 2
			// bytes per channel.
			AudioFormat af = new AudioFormat(8000f, 16, ais.getFormat().getChannels(), true, false);
			// Bytes / frame size gives frames, and 8 frames make a millisecond: 16000 bytes of
			// mono are 8000 frames, 1000 ms. Integer division rounds down.
			return AudioSystem.getAudioInputStream(af, ais).readAllBytes().length / af.getFrameSize() / 8;
		}
	}
}
