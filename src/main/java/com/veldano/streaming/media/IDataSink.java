package com.veldano.streaming.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Where an encoder's output goes: its format first, then each encoded frame or access unit.
 */
public interface IDataSink
{
	void onFormat(Object source, MediaFormat format);
	
	/** data holds the packet from info.offset, info.size bytes; the encoder reuses both after the call. */
	void onPacket(Object source, ByteBuffer data, MediaCodec.BufferInfo info);
	
	/** Hands all the output that the encoder has ready to this sink, up to the end of stream. */
	default void drain(Object source, MediaCodec encoder, MediaCodec.BufferInfo info)
	{
		while (true)
		{
			int index = encoder.dequeueOutputBuffer(info, 0);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER)
				return;
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
				onFormat(source, encoder.getOutputFormat());
			if (index < 0)
				continue;
			if (info.size > 0)
				onPacket(source, encoder.getOutputBuffer(index), info);
			encoder.releaseOutputBuffer(index, false);
			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
				return;
		}
	}
	
	/** One frame or access unit: its time in microseconds, its packets and the source that made it. */
	public static class PacketDataGroup
	{
		public final long timeUS;
		public final List<PacketData> packets = new ArrayList<>();
		public final Object source;
		
		public PacketDataGroup(long timeUS, Object source)
		{
			this.timeUS = timeUS;
			this.source = source;
		}
	}
	
	public static class PacketData
	{
		public final byte[] outData;
		
		public PacketData(byte[] outData)
		{
			this.outData = outData;
		}
	}
}
