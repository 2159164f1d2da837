package com.dorlatro.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.CRC32;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.dorlatro.file.trc.TrcHeaderInfo;

/**
 * Shared test helper: writes TRC files (version 2, version 3, .trcx) to the layout of
 * /work/shared/trc-format.md, on its own (not through the code under test).
 */
public final class TrcTestFiles
{
	/** audioEncoding codes of the header. */
	public static final short ALAW = 1, ALAW_DUPLEX = 2, ULAW = 3, ULAW_DUPLEX = 4, TRCSPX = 5,
			AMBE_34 = 6, AMBE_34_DUPLEX = 7, HQVQ = 8;
	/** The first page of a version 3 file starts here. */
	public static final int HEADER_SIZE = 1024;
	/** PAGE, int32 number, int16 packet count; then each packet: int16 mark, int32 ms, int16 n. */
	public static final int PAGE_HEADER_SIZE = 10, PACKET_HEADER_SIZE = 8;
	/** Start time of headerInfo(): 2023-11-14 22:13:20.000 UTC. */
	public static final long START_MS = 1700000000000L;

	private TrcTestFiles()
	{
	}

	/**
	 * @return a header with every string set (recorderId "REC01", channel 3, incoming, callId
	 *         "CALL42", notes "note"), start START_MS, the given encoding and duration.
	 */
	public static TrcHeaderInfo headerInfo(short encoding, long durationMs)
	{
		TrcHeaderInfo hi = new TrcHeaderInfo();
		hi.setAudioEncoding(encoding);
		hi.setStartDateTimeMs(START_MS);
		hi.setDuration(durationMs);
		hi.setChannelNumber(3);
		hi.setCallDirection(0);
		hi.setLabels(7L);
		hi.setRecorderId("REC01");
		hi.setMapFromCli("Alice");
		hi.setMapToCli("Bob");
		hi.setRawFromCli("0123456789");
		hi.setRawToCli("0987654321");
		hi.setFromExtension("201");
		hi.setToExtension("202");
		hi.setDtmfDigits("12#");
		hi.setAgentName("Agent Smith");
		// Derived from START_MS in the local and the UTC zone, so the text fields agree with the
		// start time wherever the tests run.
		hi.setStartDate(format("yyyy.MM.dd", TimeZone.getDefault()));
		hi.setStartTime(format("HH:mm:ss", TimeZone.getDefault()));
		hi.setStartDateUTC(format("yyyy.MM.dd", TimeZone.getTimeZone("UTC")));
		hi.setStartTimeUTC(format("HH:mm:ss", TimeZone.getTimeZone("UTC")));
		hi.setNotes("note");
		hi.setCallId("CALL42");
		return hi;
	}

	private static String format(String pattern, TimeZone tz)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(tz);
		return sdf.format(new Date(START_MS));
	}

	/**
	 * @return ms of a G.711 tone (encoding ALAW, ALAW_DUPLEX, ULAW or ULAW_DUPLEX): 8 bytes per ms
	 *         and channel; 440 Hz at amplitude 8000, duplex channel 2 at 1000 Hz.
	 */
	public static byte[] tone(short encoding, int ms) throws IOException
	{
		int channels = encoding == ALAW_DUPLEX || encoding == ULAW_DUPLEX ? 2 : 1;
		// 8000 frames per second: 8 per ms.
		int frames = ms * 8;
		ByteBuffer pcm = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < frames; i++)
		{
			pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
			// Duplex samples are interleaved, channel 1 then channel 2, in each frame.
			if (channels == 2)
				pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 8000.0)));
		}
		AudioFormat pcmFormat = new AudioFormat(8000f, 16, channels, true, false);
		// Relies on the A-law codes being 1 and 2. Only the four G.711 codes are meant; any other
		// code above 2 is taken as µ-law.
		AudioFormat.Encoding law = encoding <= ALAW_DUPLEX ? AudioFormat.Encoding.ALAW : AudioFormat.Encoding.ULAW;
		// One byte per channel per frame: 100 ms mono gives 800 bytes, duplex 1600.
		AudioFormat lawFormat = new AudioFormat(law, 8000f, 8, channels, channels, 8000f, false);
		try (AudioInputStream ais = AudioSystem.getAudioInputStream(lawFormat,
				new AudioInputStream(new ByteArrayInputStream(pcm.array()), pcmFormat, frames)))
		{
			return ais.readAllBytes();
		}
	}

	/** Writes a version 2 file: header block and the raw audio. */
	public static Path writeV2(Path file, TrcHeaderInfo info, byte[] audio) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header(info, 2, false));
		out.write(audio);
		return Files.write(file, out.toByteArray());
	}

	/**
	 * Writes a version 3 file (TRCX magic if the name ends with .trcx): the G.711 audio cut into
	 * 20 ms packets (160 bytes per channel), 50 to a page.
	 */
	public static Path writeV3(Path file, TrcHeaderInfo info, byte[] audio) throws IOException
	{
		// 20 ms of G.711 is 160 bytes per channel.
		int size = info.getAudioEncoding() == ALAW_DUPLEX || info.getAudioEncoding() == ULAW_DUPLEX ? 320 : 160;
		List<byte[]> packets = new ArrayList<>();
		// The last packet keeps whatever is left and may be shorter.
		for (int i = 0; i < audio.length; i += size)
			packets.add(java.util.Arrays.copyOfRange(audio, i, Math.min(audio.length, i + size)));
		return writeV3Packets(file, info, packets);
	}

	/**
	 * Writes a version 3 file (TRCX magic if the name ends with .trcx) holding the given packet
	 * payloads, at time offsets 0, 20, 40 ... ms, 50 to a page.
	 */
	public static Path writeV3Packets(Path file, TrcHeaderInfo info, List<byte[]> packets)
			throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header(info, 3, file.toString().endsWith(".trcx")));
		// An empty packet list writes the header alone.
		for (int p = 0; p * 50 < packets.size(); p++)
		{
			List<byte[]> pagePackets = packets.subList(p * 50, Math.min(packets.size(), p * 50 + 50));
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			page.write(new byte[] { 'P', 'A', 'G', 'E' });
			// Pages are numbered from 0.
			page.write(le(4, p));
			page.write(le(2, pagePackets.size()));
			for (int i = 0; i < pagePackets.size(); i++)
			{
				// Every packet starts with this mark; the packet check looks for it.
				page.write(le(2, 0xA55A));
				// The offset follows the packet's index across the file, not its payload length:
				// packet 51 is at 1020 ms.
				page.write(le(4, (p * 50 + i) * 20));
				page.write(le(2, pagePackets.get(i).length));
				page.write(pagePackets.get(i));
			}
			out.write(page.toByteArray());
			// The CRC32 covers the whole page from "PAGE" on, stored as int32 right behind it.
			out.write(le(4, crc(page.toByteArray(), page.size())));
		}
		return Files.write(file, out.toByteArray());
	}

	/** Writes a version 2 file of a G.711 tone of ms milliseconds (header from headerInfo). */
	public static Path writeV2Tone(Path file, short encoding, int ms) throws IOException
	{
		return writeV2(file, headerInfo(encoding, ms), tone(encoding, ms));
	}

	/** Writes a version 3 file of a G.711 tone of ms milliseconds (header from headerInfo). */
	public static Path writeV3Tone(Path file, short encoding, int ms) throws IOException
	{
		return writeV3(file, headerInfo(encoding, ms), tone(encoding, ms));
	}

	/**
	 * Recomputes every page CRC of a version 3 file (after a test changed a packet), walking the
	 * pages by their packet counts and lengths.
	 */
	public static void rewritePageCrcs(Path file) throws IOException
	{
		try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "rw"))
		{
			long pos = HEADER_SIZE;
			while (pos < raf.length())
			{
				byte[] head = new byte[PAGE_HEADER_SIZE];
				raf.seek(pos);
				raf.readFully(head);
				// The packet count is the int16 at offset 8, after "PAGE" and the page number.
				int count = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getShort(8);
				long end = pos + PAGE_HEADER_SIZE;
				for (int i = 0; i < count; i++)
				{
					// The length is the last int16 of the packet header. RandomAccessFile reads
					// big-endian, hence the byte swap; & 0xFFFF reads it unsigned.
					raf.seek(end + 6);
					end += PACKET_HEADER_SIZE + (Short.reverseBytes(raf.readShort()) & 0xFFFF);
				}
				byte[] page = new byte[(int) (end - pos)];
				raf.seek(pos);
				raf.readFully(page);
				// After readFully the file pointer stands just past the page, where its CRC
				// belongs.
				raf.write(le(4, crc(page, page.length)));
				// Skip the CRC to the next page.
				pos = end + 4;
			}
		}
	}

	private static byte[] header(TrcHeaderInfo hi, int version, boolean trcx)
	{
		// Both versions use a zero-filled 1024-byte block. Strings that overrun it throw
		// BufferOverflowException.
		ByteBuffer bb = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		bb.put(trcx ? new byte[] { 'T', 'R', 'C', 'X' } : new byte[] { 'T', 'R', 'C', 0x1A });
		bb.putShort((short) version).putShort(hi.getAudioEncoding());
		bb.putLong(hi.getStartDateTimeMs()).putLong(hi.getDuration());
		bb.putShort((short) hi.getChannelNumber()).putShort((short) hi.getCallDirection());
		bb.putInt(hi.getFlags()).putLong(hi.getLabels());
		for (String s : new String[] { hi.getRecorderId(), hi.getMapFromCli(), hi.getMapToCli(),
				hi.getRawFromCli(), hi.getRawToCli(), hi.getFromExtension(), hi.getToExtension(),
				hi.getDtmfDigits(), hi.getAgentName(), hi.getStartDate(), hi.getStartTime(),
				hi.getStartDateUTC(), hi.getStartTimeUTC(), hi.getNotes(), hi.getCallId() })
		{
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			// Each string is an int16 byte count followed by its UTF-8 bytes.
			bb.putShort((short) b.length).put(b);
		}
		// Only version 3 stores a CRC32 of bytes 0 to 1019 in the last four bytes.
		if (version == 3)
			bb.putInt(1020, crc(bb.array(), 1020));
		return bb.array();
	}

	private static byte[] le(int size, int value)
	{
		// The low size bytes in little-endian order, e.g. le(2, 0xA55A) gives 5A A5. Higher bytes
		// are dropped.
		ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value);
		return java.util.Arrays.copyOf(bb.array(), size);
	}

	private static int crc(byte[] data, int length)
	{
		CRC32 crc = new CRC32();
		crc.update(data, 0, length);
		// The cast keeps all 32 bits of the unsigned CRC, and le(4, ...) writes them unchanged.
		return (int) crc.getValue();
	}
}
