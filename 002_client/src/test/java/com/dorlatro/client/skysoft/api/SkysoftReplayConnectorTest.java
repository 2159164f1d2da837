/*
 * Runs a SkysoftReplayConnector on a loopback UDP port and talks to it from a second socket. The
 * connector answers a one-byte 0x05 datagram with 0x06 on its own. It hands audio data requests to
 * a client built through the factory it is given, here ReplyClient::new, which takes the recorder
 * id. The test also checks that a request too short to parse is dropped while the connector keeps
 * answering, and that the connector serves again after shutdown and a new start.
 */
package com.dorlatro.client.skysoft.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.dorlatro.client.skysoft.api.message.Skysoft0x01Payload;
import com.dorlatro.client.skysoft.api.message.Skysoft0x04Payload;
import com.dorlatro.client.skysoft.api.message.SkysoftPacket;
import com.dorlatro.client.skysoft.api.message.SkysoftPacketHeader;
import com.dorlatro.client.skysoft.api.message.SkysoftRecorderStatus;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SkysoftReplayConnectorTest
{
	/** Answers an audio data request with an empty reply for the requested recorder. */
	private static class ReplyClient extends SkysoftRecorderClient
	{
		ReplyClient(int recorderId)
		{
			super(recorderId);
		}

		@Override
		protected SkysoftPacketDTO processRequest(SkysoftPacketDTO requestDto)
		{
			try
			{
				Skysoft0x01Payload request = new Skysoft0x01Payload(requestDto.packet.getPayloadBytes());
				Skysoft0x04Payload reply = new Skysoft0x04Payload(request.getRecorderId(), SkysoftRecorderStatus.INVALID_TIME);
				return new SkysoftPacketDTO(requestDto.replayAddress, new SkysoftPacket(SkysoftPacketHeader.AUDIO_DATA_REPLY, reply.asBytes()));
			}
			catch (SkysoftException e)
			{
				return null;
			}
		}
	}

	/**
	 * Sends one datagram, then blocks until one arrives. The 5 s socket timeout set by the caller
	 * turns a missing answer into an exception.
	 */
	private static byte[] exchange(DatagramSocket replay, int port, byte[] request) throws Exception
	{
		replay.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), port));
		DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
		replay.receive(answer);
		// Trims the copy to the received length, so the comparison is against exactly the bytes
		// sent.
		return Arrays.copyOf(answer.getData(), answer.getLength());
	}

	@Test
	void answersHeartbeatAndPassesAudioRequestToClient() throws Exception
	{
		int port;
		// Binding to port 0 and closing again finds a port that was free, which the connector then
		// binds.
		try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			port = probe.getLocalPort();
		}
		SkysoftReplayConnector connector = new SkysoftReplayConnector(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), ReplyClient::new);
		connector.start();
		try (DatagramSocket replay = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			replay.setSoTimeout(5000);
			assertArrayEquals(new byte[] { 0x06 }, exchange(replay, port, new byte[] { 0x05 }));
			// An audio data request from recorder 7.
			byte[] request = new SkysoftPacket(SkysoftPacketHeader.AUDIO_DATA_REQUEST, new Skysoft0x01Payload(7, 100, 200, new int[] { 1 }).asBytes()).asBytes();
			// The reply built by ReplyClient, carrying the recorder id 7 from the request.
			assertArrayEquals(new byte[] { 0x04, 7, 2 }, exchange(replay, port, request));
			// an audio request too short to name its recorder is dropped and the reader goes on
			replay.send(new DatagramPacket(new byte[] { 0x01, 7 }, 2, InetAddress.getLoopbackAddress(), port));
			// If the dropped request had been answered, this receive would get that answer and
			// fail. Getting 0x06 also shows the reader is still running.
			assertArrayEquals(new byte[] { 0x06 }, exchange(replay, port, new byte[] { 0x05 }));
			// a start after a shutdown serves again
			connector.shutdown();
			connector.start();
			assertArrayEquals(new byte[] { 0x06 }, exchange(replay, port, new byte[] { 0x05 }));
		}
		finally
		{
			// Runs even when an assertion fails, so the port is released.
			connector.shutdown();
		}
	}
}
