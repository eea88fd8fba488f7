/*
 * Captures mono 16-bit PCM from the microphone on its own thread and feeds it, at most one AAC
 * frame at a time, into an AAC-LC encoder; after each pass the sink drains the encoder's output.
 * start builds the encoder and AudioRecord and then spawns the thread, stop clears running and
 * joins it, and the thread releases both objects in its finally block. samplesRead, the count of
 * samples queued so far, is the shared clock behind each input's presentation time and behind
 * getAudioSampleTime.
 */
package com.veldano.streaming.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The microphone: AudioRecord (mono, 16 bit) into an AAC encoder whose output goes to a sink. Its clock is the
 * sound read so far, which also stamps the camera's frames while it runs.
 */
public class R5AudioController
{
	private static final String TAG = "R5AudioController";
	/** One AAC frame holds 1024 samples, 2 bytes each. */
	private static final int FRAME_BYTES = 2048;
	/**
	 * One shared instance, so every caller of getInstance sees the same settings and the same
	 * clock.
	 */
	private static final R5AudioController instance = new R5AudioController();
	
	public static class Settings
	{
		/**
		 * start casts this to int for the encoder and the recorder, but the clock divides by the
		 * double itself.
		 */
		public double sampleRate = 44100;
	}
	
	public final Settings settings = new Settings();
	private volatile boolean running;
	/**
	 * Volatile because the capture thread writes it while other threads read the clock.
	 */
	private volatile long samplesRead;
	private Thread thread;
	
	public static R5AudioController getInstance()
	{
		return instance;
	}
	
	public boolean isControllerRunning()
	{
		return running;
	}
	
	/** Milliseconds of sound read since start. */
	public long getAudioSampleTime()
	{
		// Worked example: 88200 samples at 44100 gives 88200000 / 44100 = 2000 ms.
		return (long) (samplesRead * 1000 / settings.sampleRate);
	}
	
	public synchronized void start(IDataSink sink) throws IOException
	{
		// A second start while running keeps the first sink and encoder.
		if (running)
			return;
		int rate = (int) settings.sampleRate;
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, 1);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
		MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		int minBuffer = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 2 * FRAME_BYTES));
		encoder.start();
		record.startRecording();
		// Reset so the clock restarts at zero on every start.
		samplesRead = 0;
		running = true;
		thread = new Thread(() -> run(record, encoder, sink), "R5 audio");
		thread.start();
	}
	
	public void stop()
	{
		Thread t;
		synchronized (this)
		{
			// The join happens outside the lock, so start and stop are not held up while the
			// thread finishes.
			running = false;
			t = thread;
			thread = null;
		}
		if (t != null)
		{
			try
			{
				t.join();
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}
	
	private void run(AudioRecord record, MediaCodec encoder, IDataSink sink)
	{
		byte[] pcm = new byte[FRAME_BYTES];
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		try
		{
			while (running)
			{
				// Waits up to 10 ms for an input buffer; without one the pass only drains output.
				int index = encoder.dequeueInputBuffer(10000);
				if (index >= 0)
				{
					ByteBuffer input = encoder.getInputBuffer(index);
					input.clear();
					// "& ~1" rounds the request down to whole 16-bit samples, e.g. 1501 bytes of
					// room reads 1500.
					int read = record.read(pcm, 0, Math.min(pcm.length, input.remaining()) & ~1);
					if (read < 0)
						throw new IOException("AudioRecord read error " + read);
					input.put(pcm, 0, read);
					// Rounded up, so that the publisher's conversion back to samples gives whole counts.
					long ptsUs = (long) Math.ceil(samplesRead * 1000000 / settings.sampleRate);
					encoder.queueInputBuffer(index, 0, read, ptsUs, 0);
					// Advanced after stamping, so each buffer's time is that of its first sample;
					// two bytes make one mono sample.
					samplesRead += read / 2;
				}
				sink.drain(this, encoder, info);
			}
		} catch (Exception e)
		{
			// Any failure ends capture and is only logged, not passed to the caller.
			Log.e(TAG, "Audio capture ended: " + e.getMessage());
		} finally
		{
			// Cleared here too, so isControllerRunning reports false after an error; the thread
			// that used the recorder and encoder releases them.
			running = false;
			record.stop();
			record.release();
			encoder.stop();
			encoder.release();
		}
	}
}
