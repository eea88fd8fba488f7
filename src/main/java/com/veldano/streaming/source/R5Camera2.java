/*
 * Captures Camera2 frames through an ImageReader and encodes them as H.264: semi-planar YUV 4:2:0
 * at 1 Mbps, 30 fps, with a key frame every second. startCapture starts the encoder, a handler
 * thread and the reader, then opens the camera asynchronously; the open callback builds a capture
 * session and a repeating record request aimed at the reader's surface. Reader, camera and session
 * callbacks all run on that handler thread. prepareFrame converts one frame's layout for the
 * encoder, and encode queues it and lets the sink drain output. stopCapture ends the handler
 * thread before closing the camera and releasing the encoder.
 */
package com.veldano.streaming.source;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.veldano.streaming.media.IDataSink;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * A Camera2 camera whose YUV_420_888 frames go, through a CameraImageListener on a background handler, into an H.264
 * encoder; the encoder's output goes to a sink (the publisher).
 */
public class R5Camera2
{
	private static final String TAG = "R5Camera2";
	
	final int width;
	final int height;
	final Context context;
	final String cameraId;
	volatile boolean capturing;
	ByteBuffer frameBuffer;
	byte[] preparedFrame;
	byte[] lastFrame;
	long firstFrameTime;
	/** The sensor's orientation, the recording's orientation hint. */
	int orientation;
	
	private IDataSink sink;
	private MediaCodec encoder;
	/**
	 * Reused for every drain.
	 */
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	private HandlerThread thread;
	private Handler handler;
	private ImageReader reader;
	private CameraDevice device;
	private CameraCaptureSession session;
	
	public R5Camera2(Context context, String cameraId, int width, int height)
	{
		this.context = context;
		this.cameraId = cameraId;
		this.width = width;
		this.height = height;
	}
	
	/** Starts the encoder, opens the camera and captures until stopCapture. */
	void startCapture(IDataSink sink) throws IOException, CameraAccessException
	{
		this.sink = sink;
		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		format.setInteger(MediaFormat.KEY_BIT_RATE, 1000000);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		encoder.start();
		
		thread = new HandlerThread("R5 camera");
		thread.start();
		handler = new Handler(thread.getLooper());
		// At most two images can be held from the reader at once.
		reader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
		// The listener runs on the handler thread, so frames are handled one at a time there.
		reader.setOnImageAvailableListener(new CameraImageListener(this), handler);
		
		CameraManager manager = context.getSystemService(CameraManager.class);
		Integer sensor = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SENSOR_ORIENTATION);
		// SENSOR_ORIENTATION may be absent, giving 0; R5Publisher.record passes this value to the
		// writer with the video format.
		orientation = sensor == null ? 0 : sensor;
		firstFrameTime = 0;
		capturing = true;
		// openCamera returns at once; startCapture ends before the camera is open, and onOpened
		// goes on to build the session.
		manager.openCamera(cameraId, new CameraDevice.StateCallback()
		{
			@Override
			public void onOpened(CameraDevice camera)
			{
				device = camera;
				startSession();
			}
			
			@Override
			public void onDisconnected(CameraDevice camera)
			{
				camera.close();
			}
			
			@Override
			public void onError(CameraDevice camera, int error)
			{
				// Errors and disconnects only close the camera: capturing stays true and the
				// encoder keeps running until stopCapture.
				Log.e(TAG, "Camera error " + error);
				camera.close();
			}
		}, handler);
	}
	
	private void startSession()
	{
		try
		{
			// The reader's surface is the session's only output.
			device.createCaptureSession(Collections.singletonList(reader.getSurface()), new CameraCaptureSession.StateCallback()
			{
				@Override
				public void onConfigured(CameraCaptureSession captureSession)
				{
					session = captureSession;
					try
					{
						CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
						request.addTarget(reader.getSurface());
						// With no capture callback, the repeating request keeps frames coming
						// until the session is closed.
						session.setRepeatingRequest(request.build(), null, handler);
					} catch (CameraAccessException e)
					{
						Log.e(TAG, "Capture request failed: " + e.getMessage());
					}
				}
				
				@Override
				public void onConfigureFailed(CameraCaptureSession captureSession)
				{
					Log.e(TAG, "Capture session failed");
				}
			}, handler);
		} catch (CameraAccessException e)
		{
			Log.e(TAG, "Capture session failed: " + e.getMessage());
		}
	}
	
	/** Stops capturing; the frame being encoded is finished first. */
	void stopCapture()
	{
		capturing = false;
		// A null thread means capture never started or was already stopped, so a second call does
		// nothing.
		if (thread == null)
			return;
		// Messages already queued still run before the looper ends, and join waits for them, so no
		// frame reaches the encoder after it is released below.
		thread.quitSafely();
		try
		{
			thread.join();
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		if (session != null)
			session.close();
		if (device != null)
			device.close();
		reader.close();
		encoder.stop();
		encoder.release();
		// Cleared so a second stopCapture returns early and a later startCapture starts fresh.
		thread = null;
		session = null;
		device = null;
	}
	
	/**
	 * The listener's frame is planar 4:2:0 with V before U (Y, V, U); the encoder takes semi-planar 4:2:0 (Y, then
	 * U and V interleaved).
	 */
	void prepareFrame(byte[] in, byte[] out)
	{
		int ySize = width * height;
		int chromaSize = ySize / 4;
		// Both arrays need at least ySize * 3 / 2 bytes.
		System.arraycopy(in, 0, out, 0, ySize);
		for (int i = 0; i < chromaSize; i++)
		{
			// Worked example for 4x2: ySize 8, chromaSize 2, input Y0..7 V0 V1 U0 U1;
			// out[8]=in[10] (U0), out[9]=in[8] (V0), out[10]=in[11], out[11]=in[9].
			out[ySize + 2 * i] = in[ySize + chromaSize + i];
			out[ySize + 2 * i + 1] = in[ySize + i];
		}
	}
	
	/** Encodes one prepared frame stamped ptsUs; a frame that finds no free input buffer is dropped. */
	void encode(byte[] frame, long ptsUs, boolean endOfStream)
	{
		int index = encoder.dequeueInputBuffer(10000);
		if (index >= 0)
		{
			ByteBuffer input = encoder.getInputBuffer(index);
			input.clear();
			// The frame must fit the input buffer, or put throws.
			input.put(frame);
			encoder.queueInputBuffer(index, 0, frame.length, ptsUs, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
		}
		// Output is drained even when the frame was dropped; with endOfStream the drain returns
		// after the final buffer.
		sink.drain(this, encoder, info);
	}
}
