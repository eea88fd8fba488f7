/*
 * Writes encoded audio and video samples into an MP4 file through MediaMuxer. Encoders report
 * formats through onAudioFormat and onVideoFormat; once each enabled track is added, the muxer
 * starts and a writer thread drains the samples queued by queueVideoSample and queueAudioSample.
 * stop clears the running flag, and the thread then writes what is still queued, marks end of
 * stream, releases the muxer and calls onWriteComplete.
 */
package com.veldano.streaming.source;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class MediaMuxerWriter extends BaseRecorder implements Runnable
{
	private static final String TAG = "R5 Video Muxer/Writer";
	private MediaMuxer muxer;
	private AtomicBoolean running;
	private int videoTrack;
	private int audioTrack;
	private Thread writerThread;
	private boolean videoStarted;
	private List<QueuedSample> pendingSamples;
	
	/**
	 * Both audio and video tracks are enabled.
	 */
	MediaMuxerWriter(Context ctx, String path) {
		super(ctx, path);
		configure(true, true);
	}
	
	MediaMuxerWriter(Context ctx, String path,  boolean useAudio, boolean useVideo) {
		super(ctx, path);
		configure(useAudio, useVideo);
	}
	private void configure(boolean useAudio, boolean useVideo) {
		running = new AtomicBoolean(false);
		try
		{
			muxer = new MediaMuxer(getFilePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// -10 marks a disabled track, -1 a track still waiting for its format
		videoTrack = useVideo ? -1 : -10;
		audioTrack = useAudio ? -1 : -10;
		
		videoStarted = !useVideo;
	}	
	private void startWriting() {
		muxer.start();
		running.set(true);
		writerThread = new Thread(this);
		writerThread.start();
	}
	/**
	 * Terminate recording / write to disk
	 */
	@Override
	public synchronized void stop() {
		
		// A running writer is only signalled here, and its thread finishes the file.
		if(muxer != null && running.get()) {
			running.set(false);
		}
		else if(muxer != null && writerThread == null) {
			// never started: nothing to write, the file is let go
			muxer.release();
			muxer = null;
		}
	}
	public synchronized void onAudioFormat(MediaFormat format) {
		
		if(!running.get() && muxer != null) {
			// Only a track still at -1 is added, so a repeated format call adds no second track.
			if(audioTrack > -10 && audioTrack < 0) {
				audioTrack = muxer.addTrack(format);
			}
			// Starts once the other track is added (index 0 or above) or disabled, so whichever
			// format arrives second starts the muxer.
			if(videoTrack > -1 || videoTrack == -10) {
				startWriting();
			}
		}
		
	}
	public synchronized void onVideoFormat(MediaFormat format, int orientationHint) {
		
		if(!running.get() && muxer != null) {
			if(videoTrack > -10 && videoTrack < 0) {
				videoTrack = muxer.addTrack(format);
				muxer.setOrientationHint(orientationHint);
			}
			if(audioTrack > -1 || audioTrack == -10) {
				startWriting();
			}
		}
	}
	public synchronized void queueVideoSample(ByteBuffer dataIn, MediaCodec.BufferInfo info) {
		videoStarted = true;
		
		if(pendingSamples == null)
			pendingSamples = Collections.synchronizedList(new ArrayList<>());
		
		pendingSamples.add(new QueuedSample(dataIn, info, videoTrack));
		
	}
	public synchronized void queueAudioSample(ByteBuffer dataIn ,MediaCodec.BufferInfo info) {

		// Audio is dropped until the first video sample is queued, unless video is disabled, in
		// which case configure already set videoStarted.
		if(!videoStarted) return;
			
		if(pendingSamples == null)
			pendingSamples = Collections.synchronizedList(new ArrayList<>());
		
		pendingSamples.add(new QueuedSample(dataIn, info, audioTrack));
		
	}
	public void run() {
		// Ends only after running is false and the queue has been emptied and set to null.
		while( running.get() || pendingSamples != null ) {
			
			// write out samples
			while(pendingSamples != null && pendingSamples.size() > 0) {
				
				QueuedSample currentSample = pendingSamples.remove(0);
				
				try
				{
					muxer.writeSampleData(currentSample.trackIndex, currentSample.data, currentSample.info);
				} catch (Exception e)
				{
					// A sample that can't be written (no track when it was queued) fails the same way
					// each time, so it is dropped.
					Log.e(TAG, "Sample not written", e);
				}
			}
			
			// While running, the queue is polled every 10 ms; after stop, an emptied queue is
			// nulled to end the loop.
			if(running.get()) {
				try {Thread.sleep(10);} catch (Exception e) {}
			}
			else if(pendingSamples == null || pendingSamples.size() < 1) {
				pendingSamples = null;
			}
		}
		
		
		// pack the flush buffer
        ByteBuffer flushBuffer = ByteBuffer.allocate(0); 

        MediaCodec.BufferInfo flushInfo = new MediaCodec.BufferInfo();
        // A zero-length sample with the end-of-stream flag goes to each added track before the
        // muxer is stopped.
        flushInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        
        if(videoTrack > -1) {
        	muxer.writeSampleData(videoTrack, flushBuffer, flushInfo);
        }
        
        if(audioTrack > -1) {
        	muxer.writeSampleData(audioTrack, flushBuffer, flushInfo);
        }
		
		muxer.stop();
		muxer.release();
		muxer = null;
		
		Log.d(TAG, "Ended file write");
		
		onWriteComplete();
		writerThread = null;
	}
}
