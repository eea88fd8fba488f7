package com.veldano.streaming.source;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A recording to a file; it reports when the file is written. */
public abstract class BaseRecorder
{
	private final String filePath;
	private final CountDownLatch written = new CountDownLatch(1);
	
	BaseRecorder(Context ctx, String path)
	{
		filePath = path;
	}
	
	public String getFilePath()
	{
		return filePath;
	}
	
	protected void onWriteComplete()
	{
		Log.d("R5 Recorder", "Recording written to " + filePath);
		written.countDown();
	}
	
	/** Waits until the file is written; false if that took longer than timeoutMs. */
	public boolean awaitWriteComplete(long timeoutMs) throws InterruptedException
	{
		return written.await(timeoutMs, TimeUnit.MILLISECONDS);
	}
	
	/** Ends the recording; the file is written after the samples already queued. */
	public abstract void stop();
}
