package com.dorlatro.file;

import static com.dorlatro.file.TrcFileUtility.HEADER_CRC_OFFSET;
import static com.dorlatro.file.TrcFileUtility.HEADER_SIZE;
import static com.dorlatro.file.TrcFileUtility.MAX_PAGE_PACKETS;
import static com.dorlatro.file.TrcFileUtility.PACKET_HEADER_SIZE;
import static com.dorlatro.file.TrcFileUtility.PACKET_MARK;
import static com.dorlatro.file.TrcFileUtility.PAGE_HEADER_SIZE;
import static com.dorlatro.file.TrcFileUtility.PAGE_MARK;
import static com.dorlatro.file.TrcFileUtility.TRCX_MAGIC;
import static com.dorlatro.file.TrcFileUtility.TRC_MAGIC;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks a version 3 TRC file in three stages: the header (magic, version, CRC), the pages
 * (marks, numbering, packet counts, CRCs, nothing left over) and the packets (marks, lengths,
 * time offsets not decreasing). Each stage reports a progress key and its first error (a bundle
 * key, page or packet number as {0}) to the listener and returns false on it.
 */
public class TrcFileIntegrityVerifier
{
	private static Logger logger = LoggerFactory.getLogger(TrcFileIntegrityVerifier.class);

	private final String fileName;

	private final TrcFileIntegrityVerifierListener listener;

	public TrcFileIntegrityVerifier(String fileName, TrcFileIntegrityVerifierListener listener)
	{
		this.fileName = fileName;
		this.listener = listener;
	}

	/**
	 * @return true if all three stages pass; stops at the first that fails.
	 */
	public boolean runAllChecks()
	{
		// Short-circuits, so a run reports at most one error.
		return checkHeader() && checkPages() && checkPackets();
	}

	public boolean checkHeader()
	{
		listener.handleIntegrityProgress("info.trc.check.header");
		byte[] block;
		try (InputStream is = new FileInputStream(fileName))
		{
			block = TrcFileUtility.readHeaderBlock(is, fileName);
		}
		catch (EOFException e)
		{
			// The file is shorter than the 1024-byte header.
			return error("error.trc.header.short", null, 0, null);
		}
		catch (IOException e)
		{
			// The exception message fills {0}, or the exception itself when the message is null.
			return error("error.trc.read", String.valueOf(e.getMessage() != null ? e.getMessage() : e), 0, null);
		}

		if (!TrcFileUtility.startsWith(block, TRC_MAGIC) && !TrcFileUtility.startsWith(block, TRCX_MAGIC))
			return error("error.trc.magic", null, 0, block);
		ByteBuffer bb = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
		// Read signed; a value above 32767 shows up negative but fails the check all the same.
		int version = bb.getShort(4);
		if (version != 3)
			return error("error.trc.version", String.valueOf(version), 0, block);
		// CRC32 of bytes 0 to 1019; both sides are compared as signed ints.
		if (bb.getInt(HEADER_CRC_OFFSET) != TrcFileUtility.crc(block, 0, HEADER_CRC_OFFSET))
			return error("error.trc.header.crc", null, HEADER_CRC_OFFSET,
					java.util.Arrays.copyOfRange(block, HEADER_CRC_OFFSET, HEADER_SIZE));
		return true;
	}

	public boolean checkPages()
	{
		listener.handleIntegrityProgress("info.trc.check.pages");
		return walkPages(false);
	}

	public boolean checkPackets()
	{
		listener.handleIntegrityProgress("info.trc.check.packets");
		return walkPages(true);
	}

	/**
	 * Walks the pages after the header. A page's extent follows from its packet count and packet
	 * lengths, so both stages walk them; the page stage checks the page CRCs, the packet stage
	 * the packets themselves.
	 */
	private boolean walkPages(boolean checkPackets)
	{
		// The length is taken once; anything appended during the walk is not checked.
		long length = new File(fileName).length();
		try (DataInputStream in = new DataInputStream(
				new BufferedInputStream(new FileInputStream(fileName), 64 * 1024)))
		{
			// A file shorter than the header throws EOFException, reported as a read error.
			in.skipNBytes(HEADER_SIZE);
			long pos = HEADER_SIZE;
			int pageNo = 0;
			long packetNo = 0;
			int lastTime = 0;
			byte[] pageHeader = new byte[PAGE_HEADER_SIZE];
			byte[] packetHeader = new byte[PACKET_HEADER_SIZE];
			while (pos < length)
			{
				// Fewer than 10 bytes after a complete page cannot start another page.
				if (length - pos < PAGE_HEADER_SIZE)
					return error("error.trc.trailing.data", String.valueOf(length - pos), pos, null);
				in.readFully(pageHeader);
				ByteBuffer ph = ByteBuffer.wrap(pageHeader).order(ByteOrder.LITTLE_ENDIAN);
				if (!TrcFileUtility.startsWith(pageHeader, PAGE_MARK))
					return error("error.trc.page.mark", String.valueOf(pageNo), pos, pageHeader);
				// Pages are numbered from 0 without gaps.
				if (ph.getInt(4) != pageNo)
					return error("error.trc.page.number", String.valueOf(pageNo), pos, pageHeader);
				// Signed: a count above 32767 reads negative and fails the lower bound.
				int packetCnt = ph.getShort(8);
				if (packetCnt < 1 || packetCnt > MAX_PAGE_PACKETS)
					return error("error.trc.page.count", String.valueOf(pageNo), pos, pageHeader);
				CRC32 crc = new CRC32();
				crc.update(pageHeader);
				pos += PAGE_HEADER_SIZE;

				for (int i = 0; i < packetCnt; i++, packetNo++)
				{
					// Each packet needs at least its own header and the 4-byte page CRC after it.
					if (length - pos < PACKET_HEADER_SIZE + 4)
						return error("error.trc.page.length", String.valueOf(pageNo), pos, null);
					in.readFully(packetHeader);
					crc.update(packetHeader);
					ByteBuffer kh = ByteBuffer.wrap(packetHeader).order(ByteOrder.LITTLE_ENDIAN);
					int time = kh.getInt(2);
					// Unsigned, 0 to 65535.
					int dataLength = kh.getShort(6) & 0xFFFF;
					// Data plus the trailing page CRC must fit; e.g. at pos 1034 with 160 data
					// bytes the file needs at least 1034 + 8 + 160 + 4 = 1206 bytes.
					boolean fits = pos + PACKET_HEADER_SIZE + dataLength + 4 <= length;
					if (checkPackets)
					{
						if ((kh.getShort(0) & 0xFFFF) != PACKET_MARK)
							return error("error.trc.packet.mark", String.valueOf(packetNo), pos, packetHeader);
						// The page stage accepts a zero-length packet; only this stage refuses it.
						if (dataLength == 0 || !fits)
							return error("error.trc.packet.length", String.valueOf(packetNo), pos, packetHeader);
						// Time is carried across pages, not reset per page; equal times are
						// allowed.
						if (time < lastTime)
							return error("error.trc.packet.time", String.valueOf(packetNo), pos, packetHeader);
						lastTime = time;
					}
					else if (!fits)
					{
						return error("error.trc.page.length", String.valueOf(pageNo), pos, packetHeader);
					}
					// At most 65535 bytes, and fits has already confirmed they are there.
					byte[] data = new byte[dataLength];
					in.readFully(data);
					crc.update(data);
					pos += PACKET_HEADER_SIZE + dataLength;
				}

				// Stored little-endian while readInt reads big-endian, hence the byte reversal.
				// The value is read in both stages to stay aligned but compared only in the page
				// stage.
				int storedCrc = Integer.reverseBytes(in.readInt());
				if (!checkPackets && storedCrc != (int) crc.getValue())
					return error("error.trc.page.crc", String.valueOf(pageNo), pos, null);
				pos += 4;
				pageNo++;
			}
			return true;
		}
		catch (IOException e)
		{
			return error("error.trc.read", String.valueOf(e.getMessage() != null ? e.getMessage() : e), 0, null);
		}
	}

	/**
	 * Reports an error key (with msgInfo for {0} when not null) and a dump of where it is.
	 * 
	 * @return false
	 */
	private boolean error(String msgKey, String msgInfo, long offset, byte[] data)
	{
		logger.info("TRC check of " + fileName + " failed: " + msgKey + " " + (msgInfo == null ? "" : msgInfo));
		if (msgInfo == null)
			listener.handleIntegrityError(msgKey);
		else
			listener.handleIntegrityError(msgKey, msgInfo);
		StringBuilder sb = new StringBuilder(fileName + " @ " + offset + ":");
		// At most the first 16 bytes are dumped; with null data only the offset is given.
		for (int i = 0; data != null && i < data.length && i < 16; i++)
			sb.append(String.format(" %02X", data[i]));
		listener.handleIntegrityDump(sb.toString());
		return false;
	}
}
