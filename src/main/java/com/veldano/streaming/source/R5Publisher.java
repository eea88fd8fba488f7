package com.veldano.streaming.source;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.veldano.streaming.media.IDataSink;
import com.veldano.streaming.media.R5AudioController;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Publishes a camera and the microphone to a media server (PublishLoop on its own thread interleaves their groups
 * into the stream) and can record them to a file meanwhile.
 */
public class R5Publisher implements IDataSink
{
	volatile boolean doRun;
	volatile PublishStream stream;
	R5Camera2 videosource;
	R5AudioController audiosource;
	/** Whose settings give the audio clock's rate. */
	R5AudioController audioTrack;
	final Queue<PacketDataGroup> videoQueue = new ConcurrentLinkedQueue<>();
	final Queue<PacketDataGroup> audioQueue = new ConcurrentLinkedQueue<>();
	volatile boolean videoMuted;
	volatile boolean audioMuted;
	
	private final Context context;
	private volatile MediaMuxerWriter recorder;
	private MediaFormat videoFormat;
	private MediaFormat audioFormat;
	private Thread loop;
	
	public R5Publisher(Context context)
	{
		this.context = context;
	}
	
	public void attachCamera(R5Camera2 camera)
	{
		videosource = camera;
	}
	
	public void attachMic(R5AudioController mic)
	{
		audiosource = mic;
		audioTrack = mic;
	}
	
	/** Starts the attached sources and streams them to the media server at host:port under streamName. */
	public void publish(String host, int port, String streamName) throws IOException, CameraAccessException
	{
		stream = new PublishStream(host, port, streamName);
		if (videosource != null)
			videosource.startCapture(this);
		if (audiosource != null)
			audiosource.start(this);
		loop = new Thread(new PublishLoop(this), "R5 publish");
		loop.start();
	}
	
	/** Records the attached sources to path (MPEG-4), before or while publishing, until stop. */
	public synchronized BaseRecorder record(String path)
	{
		MediaMuxerWriter writer = new MediaMuxerWriter(context, path, audiosource != null, videosource != null);
		if (videoFormat != null)
			writer.onVideoFormat(videoFormat, videosource.orientation);
		if (audioFormat != null)
			writer.onAudioFormat(audioFormat);
		recorder = writer;
		return writer;
	}
	
	public void muteVideo(boolean mute)
	{
		videoMuted = mute;
	}
	
	public void muteAudio(boolean mute)
	{
		audioMuted = mute;
	}
	
	/** Stops the sources, the stream and the recording. */
	public void stop()
	{
		if (videosource != null)
			videosource.stopCapture();
		if (audiosource != null)
			audiosource.stop();
		try
		{
			// PublishLoop sets doRun when it starts, so it is cleared until the loop has ended.
			while (loop != null && loop.isAlive())
			{
				doRun = false;
				loop.join(50);
			}
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		doRun = false;
		loop = null;
		if (stream != null)
			stream.stop();
		stream = null;
		if (recorder != null)
			recorder.stop();
		recorder = null;
		videoQueue.clear();
		audioQueue.clear();
	}
	
	@Override
	public synchronized void onFormat(Object source, MediaFormat format)
	{
		if (source == videosource)
		{
			videoFormat = format;
			if (recorder != null)
				recorder.onVideoFormat(format, videosource.orientation);
		}
		else
		{
			audioFormat = format;
			if (recorder != null)
				recorder.onAudioFormat(format);
		}
	}
	
	@Override
	public void onPacket(Object source, ByteBuffer data, MediaCodec.BufferInfo info)
	{
		boolean video = source == videosource;
		ByteBuffer bytes = data.duplicate();
		bytes.limit(info.offset + info.size).position(info.offset);
		byte[] copy = new byte[info.size];
		bytes.get(copy);
		PacketDataGroup group = new PacketDataGroup(info.presentationTimeUs, source);
		group.packets.add(new PacketData(copy));
		(video ? videoQueue : audioQueue).add(group);
		
		// Codec config (H.264 parameter sets) travels in the stream; a recording has it in its format.
		MediaMuxerWriter writer = recorder;
		if (writer != null && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
		{
			if (video)
				writer.queueVideoSample(data, info);
			else
				writer.queueAudioSample(data, info);
		}
	}
	
	/** PublishLoop hands on the stream time reached; the media server's stream takes no calls, so none is sent. */
	void trySendRPC(long us)
	{
	}
	
	/** Both clocks count microseconds from the same start (video follows the audio clock while audio runs). */
	long normalizeVideoTime(long timeUs)
	{
		return timeUs;
	}
	
	long normalizeAudioTime(long timeUs)
	{
		return timeUs;
	}
}
