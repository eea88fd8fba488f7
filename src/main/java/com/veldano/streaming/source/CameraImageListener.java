/*
 * Repacks each camera frame from an ImageReader into one planar buffer on the shared R5Camera2 (Y
 * rows, then V, then U), runs it through prepareFrame and passes it to encode with a microsecond
 * time. Frames are dropped while capturing is off. The camera's frame buffers are allocated on the
 * first captured frame and reused after that.
 */
package com.veldano.streaming.source;

import android.media.Image;
import android.media.ImageReader;

import com.veldano.streaming.media.R5AudioController;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class CameraImageListener implements ImageReader.OnImageAvailableListener
{
	final R5Camera2 camera;
	
	CameraImageListener(R5Camera2 rCamera)
	{
		this.camera = rCamera;
	}
	
	@Override
	public void onImageAvailable(ImageReader imageReader)
	{
		Image image = imageReader.acquireLatestImage();
		if(image == null) return;
		
		if(!camera.capturing) {
			image.close();
			return;
		}
		
		Image.Plane[] planes = image.getPlanes();
		
		ByteBuffer yBuffer = planes[0].getBuffer();
		ByteBuffer uBuffer = planes[1].getBuffer();
		ByteBuffer vBuffer = planes[2].getBuffer();
		
		int planeWidth = image.getWidth() / 2;
		
		int uvRowStride = planes[1].getRowStride();
		int uvPixelStride = planes[1].getPixelStride();
		
		// Full-size luma plus two quarter-size chroma planes, e.g. 640x480 gives 307200 + 2 *
		// 76800 = 460800 bytes.
		int frameSize = (int)(camera.width * camera.height * 1.5F);
		
		if(camera.frameBuffer == null) {
			camera.frameBuffer = ByteBuffer.allocate(frameSize);
			camera.preparedFrame = new byte[frameSize];
			camera.lastFrame = new byte[frameSize];
		}
		else {
			((Buffer) camera.frameBuffer).clear();
		}
		
		byte[] rowStore = new byte[camera.width];
		
		int y = 0;
		int rStride = planes[0].getRowStride();
		
		// Y plane pos
		while (y < yBuffer.limit()) {
			((Buffer) yBuffer).position(y);
			// Only camera.width bytes are taken per row, so any padding in the rowStride is
			// skipped.
			yBuffer.get(rowStore, 0, camera.width);
			camera.frameBuffer.put(rowStore);
			y += rStride;
		}
		
		// U/V plane pos, both read with the strides of plane 1
		y = 0;
		rStride = uvRowStride;
		int pStride = uvPixelStride;
		
		// Samples are read every pixelStride bytes, so interleaved chroma (pixel stride 2) becomes
		// planeWidth bytes per row; the limit check stops a last row that is shorter than a full
		// stride.
		while (y < vBuffer.limit()) {
			for (int x = 0; x < planeWidth; x++) {
				if (y + x * pStride >= vBuffer.limit())
					break;
				camera.frameBuffer.put(vBuffer.get(y + x * pStride));
			}
			y += rStride;
		}
		
		y = 0;
		
		while (y < uBuffer.limit()) {
			for (int x = 0; x < planeWidth; x++) {
				if (y + x * pStride >= uBuffer.limit())
					break;
				camera.frameBuffer.put(uBuffer.get(y + x * pStride));
			}
			y += rStride;
		}
		
		((Buffer) camera.frameBuffer).flip();
		camera.frameBuffer.get(camera.lastFrame);
		camera.prepareFrame(camera.lastFrame, camera.preparedFrame);
		
		long newRealTime = (image.getTimestamp() / 1000) ;
		long useTime;
		
		// Sensor time is in nanoseconds, so dividing by 1000 gives microseconds. While
		// firstFrameTime stays zero and audio runs, the audio clock gives the time; otherwise time
		// counts from the first frame, e.g. 33,000,000 ns later gives 33000.
		if(R5AudioController.getInstance().isControllerRunning() && camera.firstFrameTime == 0)
			useTime = R5AudioController.getInstance().getAudioSampleTime() * 1000L;
		else {
			if(camera.firstFrameTime == 0)
				camera.firstFrameTime = newRealTime;
			useTime = newRealTime - camera.firstFrameTime;
		}
		
		camera.encode( camera.preparedFrame, useTime, false);
		
		// cleanup
		image.close();
	}
	
}
