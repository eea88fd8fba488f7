package com.veldano.streaming.source;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The stream that PublishLoop writes to: one TCP connection to a media server, opened by the first readiness check.
 * Framing, all numbers big-endian: the connection opens with the stream's name (an unsigned 2-byte length, then its
 * UTF-8 bytes, as DataOutputStream.writeUTF writes it); then each written packet follows as
 * kind (1 byte: 0 video, 1 audio), last (1 byte: 1 when the packet ends its frame; audio packets always end theirs),
 * timestamp (8 bytes: video in 90 kHz units, audio in sample-rate units), length (4 bytes) and the length bytes of
 * data. Closing the connection ends the stream.
 */
class PublishStream
{
	private final String host;
	private final int port;
	private final String name;
	private Socket socket;
	private DataOutputStream out;
	private boolean tried;
	private boolean stopped;
	
	PublishStream(String host, int port, String name)
	{
		this.host = host;
		this.port = port;
		this.name = name;
	}
	
	synchronized boolean getNetworkIsReady()
	{
		if (!tried)
		{
			tried = true;
			try
			{
				socket = new Socket();
				socket.connect(new InetSocketAddress(host, port), 5000);
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				out.writeUTF(name);
				out.flush();
			} catch (IOException e)
			{
				stop();
			}
		}
		return out != null && !stopped;
	}
	
	synchronized void write(Object source, byte[] data, int offset, int length, long pts, int kind, boolean lastPacket) throws IOException
	{
		if (out == null || stopped)
			throw new IOException("stream " + name + " is not connected");
		out.writeByte(kind);
		out.writeByte(lastPacket ? 1 : 0);
		out.writeLong(pts);
		out.writeInt(length);
		out.write(data, offset, length);
		out.flush();
	}
	
	void write(Object source, byte[] data, int offset, int length, long pts, int kind) throws IOException
	{
		write(source, data, offset, length, pts, kind, true);
	}
	
	synchronized void stop()
	{
		stopped = true;
		try
		{
			if (socket != null)
				socket.close();
		} catch (IOException ignored)
		{
		}
	}
}
