package com.dorlatro.sampled.spi;

import static com.dorlatro.file.TrcFileUtility.HEADER_SIZE;
import static com.dorlatro.file.TrcFileUtility.PACKET_MARK;
import static com.dorlatro.file.TrcFileUtility.PAGE_MARK;
import static com.dorlatro.file.TrcFileUtility.TRCX_MAGIC;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dorlatro.file.TrcFileUtility;
import com.dorlatro.medpro.AudioFormats;

/**
 * Reads TRC recordings (.trc version 2 and 3, .trcx), detected by the magic of their 1024-byte
 * header, whose audio encoding gives the format. The audio is the raw data after the header
 * (version 2) or the payloads of the packets in the pages after it (version 3).
 */
public class TrcAudioFileReader extends AudioFileReader
{
	private static Logger logger = LoggerFactory.getLogger(TrcAudioFileReader.class);

	/** Audio formats of the header's audioEncoding codes 1 to 8. */
	private static final AudioFormat[] ENCODING_FORMATS = { AudioFormats.ALAW_FORMAT,
			AudioFormats.ALAW_DUPLEX_FORMAT, AudioFormats.ULAW_FORMAT, AudioFormats.ULAW_DUPLEX_FORMAT,
			AudioFormats.TRCSPX_FORMAT, AudioFormats.AMBE_34_FORMAT, AudioFormats.AMBE_34_DUPLEX_FORMAT,
			AudioFormats.HQVQ_FORMAT };

	/**
	 * Peeks at the start of a stream that supports mark and leaves it where it was.
	 */
	@Override
	public AudioFileFormat getAudioFileFormat(InputStream is) throws UnsupportedAudioFileException,
			IOException
	{
		// Without mark, the peeked bytes could not be put back, and the audio would then start 8
		// bytes late.
		if (!is.markSupported())
			throw new UnsupportedAudioFileException("Cannot peek stream header");
		byte[] start;
		// The read limit of 16 covers the 8 bytes peeked.
		is.mark(16);
		try
		{
			start = is.readNBytes(8);
		}
		finally
		{
			is.reset();
		}
		return getAudioFileFormat(start, AudioSystem.NOT_SPECIFIED);
	}

	/**
	 * @param length the file length if known, for the frame length of a version 2 file.
	 */
	private AudioFileFormat getAudioFileFormat(byte[] start, long length)
			throws UnsupportedAudioFileException
	{
		int version = TrcFileUtility.getVersion(start);
		// Under 8 bytes, the encoding at offsets 6 and 7 is missing, so such a start is refused.
		if (version < 0 || start.length < 8)
			throw new UnsupportedAudioFileException("TRC file header not detected");
		// The encoding is a little-endian short at bytes 6 and 7. Values above 32767 come out
		// negative and fail the range check.
		int encoding = ByteBuffer.wrap(start).order(ByteOrder.LITTLE_ENDIAN).getShort(6);
		if (encoding < 1 || encoding > ENCODING_FORMATS.length)
			throw new UnsupportedAudioFileException("Unsupported TRC audio encoding " + encoding);

		AudioFormat format = ENCODING_FORMATS[encoding - 1];
		int frameLength = AudioSystem.NOT_SPECIFIED;
		// Only version 2 stores plain audio after the header, so only there does the length give
		// frames. For example, a 17024-byte file with 1-byte frames has 16000 frames.
		if (version == 2 && length >= HEADER_SIZE)
			frameLength = (int) Math.min(Integer.MAX_VALUE, (length - HEADER_SIZE) / format.getFrameSize());
		return new AudioFileFormat(TrcFileUtility.startsWith(start, TRCX_MAGIC) ? FileFormatType.TRCX
				: FileFormatType.TRC, format, frameLength);
	}

	@Override
	public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException
	{
		try (InputStream is = url.openStream())
		{
			// The buffer adds the mark support that the peek needs. 16 bytes hold the 8 bytes
			// peeked.
			return getAudioFileFormat(new BufferedInputStream(is, 16));
		}
	}

	@Override
	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException
	{
		try (InputStream is = new FileInputStream(file))
		{
			// A file is read from its start, so no mark is needed.
			return getAudioFileFormat(is.readNBytes(8), file.length());
		}
	}

	@Override
	public AudioInputStream getAudioInputStream(InputStream is) throws UnsupportedAudioFileException,
			IOException
	{
		return getAudioInputStream(is, AudioSystem.NOT_SPECIFIED);
	}

	/**
	 * Detects the file on the stream (made mark-capable when it is not), then skips the header.
	 */
	private AudioInputStream getAudioInputStream(InputStream is, long length)
			throws UnsupportedAudioFileException, IOException
	{
		// Wrapped only when mark is missing. From here on, the stream is read only through mis.
		InputStream mis = is.markSupported() ? is : new BufferedInputStream(is, 16 * 1024);
		mis.mark(16);
		byte[] start;
		try
		{
			start = mis.readNBytes(8);
		}
		finally
		{
			mis.reset();
		}
		AudioFileFormat aff = getAudioFileFormat(start, length);

		// After the reset, this consumes the whole header, including the 8 peeked bytes.
		byte[] header = mis.readNBytes(HEADER_SIZE);
		if (header.length < HEADER_SIZE)
			throw new UnsupportedAudioFileException("TRC file shorter than its header");
		// Byte 4 is the version. Anything but 2 is read as version 3 pages.
		int version = header[4];
		InputStream audio = version == 2 ? mis : new TrcPacketInputStream(mis);
		return new AudioInputStream(audio, aff.getFormat(), aff.getFrameLength());
	}

	@Override
	public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException
	{
		InputStream is = url.openStream();
		try
		{
			return getAudioInputStream(is, AudioSystem.NOT_SPECIFIED);
		}
		catch (UnsupportedAudioFileException | IOException e)
		{
			// The stream is closed only on failure. On success, the returned AudioInputStream owns
			// it.
			is.close();
			throw e;
		}
	}

	@Override
	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException
	{
		InputStream is = new FileInputStream(file);
		try
		{
			// The file length gives the frame count of version 2 files.
			return getAudioInputStream(new BufferedInputStream(is, 64 * 1024), file.length());
		}
		catch (UnsupportedAudioFileException | IOException e)
		{
			is.close();
			throw e;
		}
	}

	/**
	 * The packet payloads of the pages of a version 3 file, read from just after the header. A
	 * broken page or packet structure ends the stream (logged), as does the end of the file.
	 */
	static class TrcPacketInputStream extends InputStream
	{
		private final InputStream in;

		/** Packets left in the current page. */
		private int packetsLeft;

		/** Payload bytes left in the current packet. */
		private int bytesLeft;

		private boolean ended;

		TrcPacketInputStream(InputStream in)
		{
			this.in = in;
		}

		/**
		 * Moves to the next packet with data, reading a page CRC and page header on the way.
		 * 
		 * @return false at the end of the audio.
		 */
		private boolean nextPacket() throws IOException
		{
			// Empty packets are skipped, so this returns only with payload waiting or at the end.
			while (!ended && bytesLeft == 0)
			{
				if (packetsLeft == 0)
				{
					// A page header is 10 bytes. No bytes at all is a normal end; a partial header
					// is a broken page.
					byte[] pageHeader = in.readNBytes(10);
					if (pageHeader.length == 0)
						return end(null);
					ByteBuffer bb = ByteBuffer.wrap(pageHeader).order(ByteOrder.LITTLE_ENDIAN);
					if (pageHeader.length < 10 || !TrcFileUtility.startsWith(pageHeader, PAGE_MARK))
						return end("bad TRC page");
					// The count is signed, so counts above 32767 are negative and refused.
					packetsLeft = bb.getShort(8);
					if (packetsLeft < 1)
						return end("bad TRC page packet count");
				}
				// A packet header is 8 bytes: an unsigned 16-bit mark at 0 and the payload length
				// at 6, up to 65535.
				byte[] packetHeader = in.readNBytes(8);
				ByteBuffer bb = ByteBuffer.wrap(packetHeader).order(ByteOrder.LITTLE_ENDIAN);
				if (packetHeader.length < 8 || (bb.getShort(0) & 0xFFFF) != PACKET_MARK)
					return end("bad TRC packet");
				bytesLeft = bb.getShort(6) & 0xFFFF;
				packetsLeft--;
				// read skips the CRC only after payload. Without this, the CRC would be read as
				// the next page header.
				if (packetsLeft == 0 && bytesLeft == 0)
					in.readNBytes(4); // page CRC after an empty last packet
			}
			return !ended;
		}

		private boolean end(String problem)
		{
			if (problem != null)
				logger.warn("TRC audio ends early: " + problem);
			ended = true;
			return false;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException
		{
			if (len == 0)
				return 0;
			if (!nextPacket())
				return -1;
			// Reads stay within the current packet, so headers and CRCs are never returned as
			// audio.
			int n = in.read(b, off, Math.min(len, bytesLeft));
			if (n < 0)
			{
				end("truncated TRC packet");
				return -1;
			}
			bytesLeft -= n;
			// The page CRC follows the last packet of a page; it is not checked here.
			if (bytesLeft == 0 && packetsLeft == 0)
				in.readNBytes(4);
			return n;
		}

		@Override
		public int read() throws IOException
		{
			byte[] b = new byte[1];
			return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
		}

		@Override
		public int available() throws IOException
		{
			// Counts only the payload left in the current packet; the headers ahead are not audio.
			return ended ? 0 : Math.min(bytesLeft, in.available());
		}

		@Override
		public void close() throws IOException
		{
			in.close();
		}
	}
}
