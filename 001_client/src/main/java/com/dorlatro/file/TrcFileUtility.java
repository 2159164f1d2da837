package com.dorlatro.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.CRC32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dorlatro.file.trc.TrcFileHeader;
import com.dorlatro.file.trc.TrcHeaderInfo;

/**
 * Reads and rewrites the header of TRC recording files and converts version 2 files to version
 * 3. The layout (little-endian): a 1024-byte header block, then raw audio (version 2) or pages of
 * 20 ms packets (version 3).
 */
public class TrcFileUtility
{
	private static Logger logger = LoggerFactory.getLogger(TrcFileUtility.class);

	public static final int HEADER_SIZE = 1024;
	/** Version 3: the CRC32 of bytes 0 to 1019 is stored here. */
	static final int HEADER_CRC_OFFSET = 1020;
	public static final byte[] TRC_MAGIC = { 'T', 'R', 'C', 0x1A };
	public static final byte[] TRCX_MAGIC = { 'T', 'R', 'C', 'X' };
	public static final byte[] PAGE_MARK = { 'P', 'A', 'G', 'E' };
	/** PAGE mark, int32 page number, int16 packet count. */
	static final int PAGE_HEADER_SIZE = 10;
	/** int16 mark, int32 time offset, int16 data length. */
	static final int PACKET_HEADER_SIZE = 8;
	public static final int PACKET_MARK = 0xA55A;
	/**
	 * 50 packets of 20 ms make one second of audio per page.
	 */
	static final int MAX_PAGE_PACKETS = 50;
	static final int PACKET_MS = 20;

	private TrcFileUtility()
	{
	}

	/**
	 * @return true if the file starts with a TRC magic and version 2 or 3 (the header is not
	 *         checked further); false on any error.
	 */
	public static boolean isTrcFile(String fileName)
	{
		int version = peekVersion(fileName);
		return version == 2 || version == 3;
	}

	/**
	 * @return true if the file is a version 3 TRC file (either magic); false on any error.
	 */
	public static boolean isV3TrcFile(String fileName)
	{
		return peekVersion(fileName) == 3;
	}

	/**
	 * @return the file's version as getVersion gives it; -1 on any error.
	 */
	private static int peekVersion(String fileName)
	{
		if (fileName == null)
			return -1;
		// 4 magic bytes plus the 2-byte version.
		byte[] b = new byte[6];
		try (DataInputStream dis = new DataInputStream(new FileInputStream(fileName)))
		{
			dis.readFully(b);
		}
		catch (IOException e)
		{
			return -1;
		}
		return getVersion(b);
	}

	/**
	 * @param start the first bytes of a file (6 or more for a version).
	 * @return the version after a valid magic (TRCX only with version 3), else -1.
	 */
	public static int getVersion(byte[] start)
	{
		if (start.length < 6)
			return -1;
		// Little-endian: bytes 03 00 give 3. start[5] is sign-extended, but any negative result
		// matches no version.
		int version = (start[4] & 0xFF) | (start[5] << 8);
		if (startsWith(start, TRC_MAGIC) && (version == 2 || version == 3))
			return version;
		if (startsWith(start, TRCX_MAGIC) && version == 3)
			return version;
		return -1;
	}

	public static TrcHeaderInfo getHeaderInfo(String fileName) throws IOException
	{
		return getHeader(fileName).getHeaderInfo();
	}

	/**
	 * Reads and checks the header block.
	 * 
	 * @throws IOException if the file cannot be read, its magic or version is wrong or a version 3
	 *             header fails its CRC.
	 */
	public static TrcFileHeader getHeader(String fileName) throws IOException
	{
		try (InputStream is = new FileInputStream(fileName))
		{
			return parseHeader(readHeaderBlock(is, fileName), fileName);
		}
	}

	/**
	 * Rewrites the whole header block in place with the given fields, keeping the file's magic and
	 * version (version 3: with a new CRC). The file must have a valid header.
	 * 
	 * @throws IOException if the fields do not fit in the block or the file cannot be rewritten.
	 */
	public static void setHeaderInfo(String fileName, TrcHeaderInfo headerInfo) throws IOException
	{
		try (RandomAccessFile raf = new RandomAccessFile(fileName, "rw"))
		{
			byte[] block = new byte[HEADER_SIZE];
			raf.readFully(block);
			TrcFileHeader header = parseHeader(block, fileName);
			// The first 4 bytes keep the file's own magic, so TRCX stays TRCX. parseHeader and
			// encodeHeader both throw before anything is written.
			byte[] newBlock = encodeHeader(headerInfo, Arrays.copyOf(block, 4), header.getVersion());
			raf.seek(0);
			// Only the 1024-byte header is overwritten; the audio after it is untouched.
			raf.write(newBlock);
		}
	}

	/**
	 * Writes a version 2 file as version 3: the same header (TRC magic, version 3, CRC) and the raw
	 * audio cut into 20 ms packets, 50 to a page.
	 * 
	 * @throws IOException if from is not a valid version 2 file or a file cannot be read or
	 *             written; the partly written file is then removed.
	 */
	public static void convertV2toV3TrcFile(String from, String to) throws IOException
	{
		try (InputStream is = new BufferedInputStream(new FileInputStream(from), 64 * 1024))
		{
			// The header is read through the same buffered stream, so the next read starts at the
			// audio.
			TrcFileHeader header = parseHeader(readHeaderBlock(is, from), from);
			if (header.getVersion() != 2)
				throw new IOException("Not a version 2 TRC file: " + from);
			// An unknown encoding throws before the output file is created.
			int packetSize = getPacketSize(header.getHeaderInfo().getAudioEncoding());
			byte[] headerBlock = encodeHeader(header.getHeaderInfo(), TRC_MAGIC, 3);

			boolean done = false;
			try (OutputStream os = new BufferedOutputStream(new FileOutputStream(to), 64 * 1024))
			{
				os.write(headerBlock);
				// Sized for a full page: 10 + 50 * (8 + packetSize), e.g. 8410 bytes for 160-byte
				// packets.
				ByteBuffer page = ByteBuffer.allocate(PAGE_HEADER_SIZE
						+ MAX_PAGE_PACKETS * (PACKET_HEADER_SIZE + packetSize)).order(ByteOrder.LITTLE_ENDIAN);
				byte[] data = new byte[packetSize];
				int pageNo = 0;
				int packetCnt = 0;
				long packetNo = 0;
				int n;
				// Only the last packet can be shorter than packetSize; n is never 0, which
				// satisfies the verifier's length check.
				while ((n = is.readNBytes(data, 0, packetSize)) > 0)
				{
					if (packetCnt == 0)
					{
						page.clear();
						// The count is written as 0 here; writePage fills it in once it is known.
						page.put(PAGE_MARK).putInt(pageNo).putShort((short) 0);
					}
					// The time offset is packetNo * 20 ms, e.g. packet 75 starts at 1500.
					page.putShort((short) PACKET_MARK).putInt((int) (packetNo * PACKET_MS)).putShort((short) n);
					page.put(data, 0, n);
					packetCnt++;
					packetNo++;
					if (packetCnt == MAX_PAGE_PACKETS)
					{
						writePage(os, page, packetCnt);
						pageNo++;
						packetCnt = 0;
					}
				}
				if (packetCnt > 0)
					writePage(os, page, packetCnt);
				done = true;
			}
			finally
			{
				// Removes the output on any failure, including failures while writing.
				if (!done && !new File(to).delete())
					logger.warn("Cannot remove partly converted file " + to);
			}
		}
	}

	/**
	 * Sets the packet count of a built page and writes it with its CRC.
	 */
	private static void writePage(OutputStream os, ByteBuffer page, int packetCnt) throws IOException
	{
		// The absolute put does not move the position, which still marks the end of the page data.
		page.putShort(8, (short) packetCnt);
		CRC32 crc = new CRC32();
		crc.update(page.array(), 0, page.position());
		os.write(page.array(), 0, page.position());
		// The CRC follows the page, little-endian, as the verifier reads it.
		ByteBuffer b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt((int) crc.getValue());
		os.write(b.array());
	}

	/**
	 * @return &lt;recorderId&gt;_&lt;channelNumber&gt;_&lt;yyyyMMddHHmmssSSS UTC&gt; followed by
	 *         _&lt;callId&gt; when there is one; the caller adds the extension.
	 */
	public static String getUniqueFileName(String fileName) throws IOException
	{
		TrcHeaderInfo hi = getHeaderInfo(fileName);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// UTC keeps the name independent of the local time zone.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String name = hi.getRecorderId() + "_" + hi.getChannelNumber() + "_"
				+ sdf.format(new Date(hi.getStartDateTimeMs()));
		if (!hi.getCallId().isEmpty())
			name += "_" + hi.getCallId();
		return name;
	}

	/**
	 * @return the bytes of one 20 ms packet in the encoding, as the raw audio of a version 2 file
	 *         is cut (the frame sizes of com.dorlatro.medpro.AudioFormats).
	 */
	static int getPacketSize(short audioEncoding) throws IOException
	{
		switch (audioEncoding)
		{
		case 1: // G.711 A-law mono
		case 3: // G.711 mu-law mono
			return 160;
		case 2: // G.711 A-law duplex
		case 4: // G.711 mu-law duplex
			return 320;
		case 5: // Speex narrowband mode 5 (quality 8) frame
			return 38;
		case 6: // AMBE-3400 frame
			return 9;
		case 7: // AMBE-3400 duplex
			return 18;
		case 8: // HQVQ frame
			return 10;
		default:
			throw new IOException("Unknown TRC audio encoding " + audioEncoding);
		}
	}

	static byte[] readHeaderBlock(InputStream is, String fileName) throws IOException
	{
		byte[] block = new byte[HEADER_SIZE];
		// A short file throws EOFException, which checkHeader tells apart from other read errors.
		if (is.readNBytes(block, 0, HEADER_SIZE) < HEADER_SIZE)
			throw new EOFException("TRC file shorter than its header: " + fileName);
		return block;
	}

	public static boolean startsWith(byte[] data, byte[] mark)
	{
		return data.length >= mark.length && Arrays.equals(Arrays.copyOf(data, mark.length), mark);
	}

	static int crc(byte[] data, int offset, int length)
	{
		CRC32 crc = new CRC32();
		crc.update(data, offset, length);
		// CRC32 gives an unsigned 32-bit value in a long; the cast keeps the low 32 bits for
		// comparison with getInt.
		return (int) crc.getValue();
	}

	private static TrcFileHeader parseHeader(byte[] block, String fileName) throws IOException
	{
		if (!startsWith(block, TRC_MAGIC) && !startsWith(block, TRCX_MAGIC))
			throw new IOException("Not a TRC file: " + fileName);
		ByteBuffer bb = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
		int version = bb.getShort(4);
		if (getVersion(block) < 0)
			throw new IOException("Unsupported TRC file version " + version + ": " + fileName);
		if (version == 3)
		{
			if (bb.getInt(HEADER_CRC_OFFSET) != crc(block, 0, HEADER_CRC_OFFSET))
				throw new IOException("TRC header CRC mismatch: " + fileName);
			// Version 3 fields must end before the CRC; the limit makes a field that runs into it
			// underflow.
			bb.limit(HEADER_CRC_OFFSET);
		}

		TrcHeaderInfo hi = new TrcHeaderInfo();
		// Fields start after the magic and version. The fixed fields end at offset 40, where the
		// strings begin.
		bb.position(6);
		try
		{
			hi.setAudioEncoding(bb.getShort());
			hi.setStartDateTimeMs(bb.getLong());
			hi.setDuration(bb.getLong());
			hi.setChannelNumber(bb.getShort());
			hi.setCallDirection(bb.getShort());
			hi.setFlags(bb.getInt());
			hi.setLabels(bb.getLong());
			hi.setRecorderId(getString(bb));
			hi.setMapFromCli(getString(bb));
			hi.setMapToCli(getString(bb));
			hi.setRawFromCli(getString(bb));
			hi.setRawToCli(getString(bb));
			hi.setFromExtension(getString(bb));
			hi.setToExtension(getString(bb));
			hi.setDtmfDigits(getString(bb));
			hi.setAgentName(getString(bb));
			hi.setStartDate(getString(bb));
			hi.setStartTime(getString(bb));
			hi.setStartDateUTC(getString(bb));
			hi.setStartTimeUTC(getString(bb));
			hi.setNotes(getString(bb));
			hi.setCallId(getString(bb));
		}
		catch (BufferUnderflowException e)
		{
			// Reached when a field runs past the limit or a string length is negative.
			throw new IOException("Bad TRC header fields: " + fileName);
		}
		return new TrcFileHeader(version, hi);
	}

	private static String getString(ByteBuffer bb)
	{
		// Signed: a length above 32767 reads negative and is refused.
		int length = bb.getShort();
		if (length < 0 || length > bb.remaining())
			throw new BufferUnderflowException();
		byte[] b = new byte[length];
		bb.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	/**
	 * @return the 1024-byte header block; the fields must end before offset 1020 in both
	 *         versions, which leaves room for the version 3 CRC.
	 */
	private static byte[] encodeHeader(TrcHeaderInfo hi, byte[] magic, int version) throws IOException
	{
		ByteBuffer bb = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		// Limited to 1020 in both versions, so the fields can never reach the CRC slot.
		bb.limit(HEADER_CRC_OFFSET);
		bb.put(magic);
		bb.putShort((short) version);
		bb.putShort(hi.getAudioEncoding());
		bb.putLong(hi.getStartDateTimeMs());
		bb.putLong(hi.getDuration());
		bb.putShort((short) hi.getChannelNumber());
		bb.putShort((short) hi.getCallDirection());
		bb.putInt(hi.getFlags());
		bb.putLong(hi.getLabels());
		try
		{
			// Each string is a 2-byte length plus UTF-8 bytes; 15 empty strings end the fields at
			// offset 70.
			putString(bb, hi.getRecorderId());
			putString(bb, hi.getMapFromCli());
			putString(bb, hi.getMapToCli());
			putString(bb, hi.getRawFromCli());
			putString(bb, hi.getRawToCli());
			putString(bb, hi.getFromExtension());
			putString(bb, hi.getToExtension());
			putString(bb, hi.getDtmfDigits());
			putString(bb, hi.getAgentName());
			putString(bb, hi.getStartDate());
			putString(bb, hi.getStartTime());
			putString(bb, hi.getStartDateUTC());
			putString(bb, hi.getStartTimeUTC());
			putString(bb, hi.getNotes());
			putString(bb, hi.getCallId());
		}
		catch (BufferOverflowException e)
		{
			throw new IOException("TRC header fields do not fit in the header block");
		}
		// This is the backing array, so the CRC put through bb below lands in block.
		byte[] block = bb.array();
		if (version == 3)
		{
			// Raises the limit so the absolute putInt at 1020 is allowed.
			bb.limit(HEADER_SIZE);
			bb.putInt(HEADER_CRC_OFFSET, crc(block, 0, HEADER_CRC_OFFSET));
		}
		return block;
	}

	private static void putString(ByteBuffer bb, String s)
	{
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		// The length must fit the signed 16-bit field that getString reads.
		if (b.length > Short.MAX_VALUE)
			throw new BufferOverflowException();
		bb.putShort((short) b.length);
		bb.put(b);
	}
}
