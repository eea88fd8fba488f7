package com.veldano.streaming.source;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/** A sample waiting for the muxer, with its own copy of the bytes and the buffer info (encoders reuse both). */
class QueuedSample
{
	final ByteBuffer data;
	final MediaCodec.BufferInfo info;
	final int trackIndex;
	
	QueuedSample(ByteBuffer dataIn, MediaCodec.BufferInfo infoIn, int trackIndex)
	{
		ByteBuffer source = dataIn.duplicate();
		source.limit(infoIn.offset + infoIn.size).position(infoIn.offset);
		data = ByteBuffer.allocate(infoIn.size);
		data.put(source).flip();
		info = new MediaCodec.BufferInfo();
		info.set(0, infoIn.size, infoIn.presentationTimeUs, infoIn.flags);
		this.trackIndex = trackIndex;
	}
}
