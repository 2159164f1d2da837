package com.dorlatro.medpro;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes TRC recordings once into 8 kHz 16-bit PCM WAV files (mono, or stereo for duplex
 * recordings) kept in a cache folder, named after the TRC file (x.trc gives x.trc.wav).
 */
public class TrcPcmFileCache
{
	private static Logger logger = LoggerFactory.getLogger(TrcPcmFileCache.class);

	private final Path cacheDir;

	/**
	 * @param cacheDir the cache folder; created if missing (a failure is logged and shows up when
	 *            files are decoded)
	 */
	public TrcPcmFileCache(Path cacheDir)
	{
		this.cacheDir = cacheDir;
		try
		{
			Files.createDirectories(cacheDir);
		}
		catch (IOException e)
		{
			logger.error("Cannot create the PCM cache folder " + cacheDir, e);
		}
	}

	/**
	 * Returns the WAV file of a TRC recording, decoding it if it is not cached or older than the
	 * recording.
	 * 
	 * @param trcFileName the TRC file
	 * @return the WAV file, or null if the recording cannot be decoded to PCM
	 * @throws IOException if the recording cannot be read or the WAV file not written
	 */
	public Path getPcmFile(String trcFileName) throws IOException
	{
		File trcFile = new File(trcFileName);
		// Only the file name is kept, so recordings with the same name in different folders share
		// one WAV file.
		Path pcmFile = cacheDir.resolve(trcFile.getName() + ".wav");
		// A cached file is reused when it is at least as new as the recording. lastModified gives
		// 0 for a missing TRC file, so an existing WAV is then returned.
		if (Files.isRegularFile(pcmFile)
				&& Files.getLastModifiedTime(pcmFile).toMillis() >= trcFile.lastModified())
			return pcmFile;

		AudioInputStream trcAis;
		try
		{
			trcAis = AudioSystem.getAudioInputStream(trcFile);
		}
		catch (UnsupportedAudioFileException e)
		{
			logger.warn("Cannot decode " + trcFileName, e);
			return null;
		}
		// Decoding goes to a temporary file in the cache folder and is then moved into place, so a
		// partial WAV is never left under the cache name. Being in the same folder lets the move
		// be atomic.
		Path tmpFile = Files.createTempFile(cacheDir, trcFile.getName(), ".tmp");
		try (AudioInputStream ais = trcAis)
		{
			// A mono source gives mono PCM; any other channel count gives stereo.
			AudioFormat pcmFormat = ais.getFormat().getChannels() == 1 ? PcmAudioFormats.NB_MONO
					: PcmAudioFormats.NB_STEREO;
			if (!AudioSystem.isConversionSupported(pcmFormat, ais.getFormat()))
			{
				logger.warn("Cannot decode " + trcFileName + ": " + ais.getFormat());
				return null;
			}
			try (AudioInputStream pcmAis = AudioSystem.getAudioInputStream(pcmFormat, ais))
			{
				AudioSystem.write(pcmAis, AudioFileFormat.Type.WAVE, tmpFile.toFile());
			}
			Files.move(tmpFile, pcmFile, StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
			return pcmFile;
		}
		finally
		{
			// After a successful move this finds nothing. After an early return or a failure it
			// removes the partial file.
			Files.deleteIfExists(tmpFile);
		}
	}
}
