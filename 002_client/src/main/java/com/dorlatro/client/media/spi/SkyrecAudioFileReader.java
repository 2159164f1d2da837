/*
 * Recognises Skyrec files for Java Sound and opens them as A-law audio streams. Detection peeks at
 * the leading bytes of a markable stream, compares them with SKYREC_FILE_MARK and then resets the
 * stream, so nothing is consumed. The File and URL variants first require the .skyrec extension
 * and wrap the opened stream in a 16 KB buffer to get mark support. Opening a stream runs the same
 * detection, then hands the data to SkyrecFileInputStream, which turns the file's frames into raw
 * A-law bytes.
 */
package com.dorlatro.client.media.spi;

import static com.dorlatro.client.media.spi.ClientAudioFormats.SKYREC_FORMAT;
import static com.dorlatro.client.skysoft.api.file.SkyrecFileConstants.SKYREC_FILE_MARK;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

public class SkyrecAudioFileReader extends AudioFileReader {

	@Override
	public AudioFileFormat getAudioFileFormat(InputStream is) throws UnsupportedAudioFileException,
			IOException {
		// Without mark and reset the header bytes could not be pushed back, so an unmarkable
		// stream is refused rather than consumed.
		if (!is.markSupported()) {
			throw new UnsupportedAudioFileException("Cannot peek stream header");
		}

		// The read limit is twice the header length, which leaves margin for the reset below.
		is.mark(SKYREC_FILE_MARK.length * 2);
		byte headerBytes[] = new byte[SKYREC_FILE_MARK.length];
		try {
			is.read(headerBytes);
		} catch (IOException e) {
			throw new UnsupportedAudioFileException(e.getMessage());
		} finally {
			// Reset in finally so the stream is back at its start after both success and failure.
			is.reset();
		}

		if (!Arrays.equals(headerBytes, SKYREC_FILE_MARK)) {
			throw new UnsupportedAudioFileException("Skyrec file header not detected");
		}

		// The header does not give the length, so the frame count is NOT_SPECIFIED.
		return new AudioFileFormat(ClientFileFormatType.SKYREC, SKYREC_FORMAT,
				AudioSystem.NOT_SPECIFIED);
	}

	@Override
	public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException,
			IOException {
		String fileName = url.getFile();
		String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
		// The comparison ignores case, so a .SKYREC name is also accepted.
		if (fileExt.compareToIgnoreCase(ClientFileFormatType.SKYREC.getExtension()) != 0) {
			throw new UnsupportedAudioFileException("Incorrect file extension");
		}

		InputStream is = null;
		try {
			is = url.openStream();
			// The buffer supplies mark support. The stream is closed afterwards because only the
			// format is returned.
			return getAudioFileFormat(new BufferedInputStream(is, 16 * 1024));
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	@Override
	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException,
			IOException {
		String fileName = file.getAbsolutePath();
		String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
		if (fileExt.compareToIgnoreCase(ClientFileFormatType.SKYREC.getExtension()) != 0) {
			throw new UnsupportedAudioFileException("Incorrect file extension");
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			return getAudioFileFormat(new BufferedInputStream(fis, 16 * 1024));
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
	}

	@Override
	public AudioInputStream getAudioInputStream(InputStream is)
			throws UnsupportedAudioFileException, IOException {
		InputStream mis = is;
		// A markable stream is used as is. Otherwise the buffer becomes what both detection and
		// decoding read from, so the header peek is reset over that buffer.
		if (!mis.markSupported()) {
			mis = new BufferedInputStream(is, 16 * 1024);
		}

		AudioFileFormat aff = getAudioFileFormat(mis);

		try {
			// An IOException while setting up frame reading is reported as an unsupported file.
			SkyrecFileInputStream skyrecStream = new SkyrecFileInputStream(mis, aff.getFormat());
			return new AudioInputStream(skyrecStream, aff.getFormat(), AudioSystem.NOT_SPECIFIED);
		} catch (IOException e) {
			throw new UnsupportedAudioFileException(e.getMessage());
		}
	}

	@Override
	public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException,
			IOException {
		InputStream is = null;
		try {
			is = url.openStream();
			// On success the opened stream stays open because the returned stream reads from it.
			// It is closed only when an exception escapes.
			return getAudioInputStream(is);
		} catch (UnsupportedAudioFileException e) {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e1) {
			}
			throw e;
		} catch (IOException e) {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e1) {
			}
			throw e;
		}
	}

	@Override
	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException,
			IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// As with the URL variant, the file stream is closed only on failure.
			return getAudioInputStream(fis);
		} catch (UnsupportedAudioFileException e) {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e1) {
			}
			throw e;
		} catch (IOException e) {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e1) {
			}
			throw e;
		}
	}

}
