/*
 * Runs the publisher's send loop: it interleaves queued video and audio packet groups by
 * normalized time, writes them to the publisher's stream and calls trySendRPC with the time of
 * each group it takes. The loop keeps going while publisher.doRun is true. Queues, sources and
 * mute flags are read from the shared R5Publisher on every pass.
 */
package com.veldano.streaming.source;

import android.util.Log;

import com.veldano.streaming.media.IDataSink;

class PublishLoop implements Runnable
{
	final R5Publisher publisher;
	
	PublishLoop(R5Publisher pub)
	{
		this.publisher = pub;
	}
	
	@Override
	public void run()
	{
		Log.d("publisher", "starting mux");
		
		publisher.doRun = true;
		
		try
		{
			long lastRPCTime = System.currentTimeMillis();
			
			mainLoop:
			while (publisher.doRun)
			{
				boolean netReady = publisher.stream.getNetworkIsReady();
				
				boolean didWork = false;
				
				muxLoop:
				while (true)
				{
					// wait until every active, unmuted source has data queued
					if ((publisher.videosource != null && publisher.videoQueue.peek() == null && !publisher.videoMuted) || (publisher.audiosource != null && publisher.audioQueue.peek() == null && !publisher.audioMuted))
					{
						try
						{
							Thread.sleep(3);
						} catch (InterruptedException e)
						{
							return;
						}
						continue mainLoop;
					}
					
					// With no sources, trySendRPC gets the time since lastRPCTime in microseconds,
					// e.g. 2.5 s gives 2,500,000.
					if (publisher.videosource == null && publisher.audiosource == null)
					{
						try
						{
							Thread.sleep(10);
						} catch (InterruptedException e)
						{
							return;
						}
						publisher.trySendRPC((System.currentTimeMillis() - lastRPCTime) * 1000);
						
						continue mainLoop;
					}
					
					// With both muted, queued groups are discarded and only the newest timestamp
					// is passed on.
					if (publisher.videoMuted && publisher.audioMuted)
					{
						long lastPTS = 0;
						while (publisher.videosource != null && publisher.videoQueue.peek() != null)
						{
							IDataSink.PacketDataGroup p = publisher.videoQueue.poll();
							lastPTS = p.timeUS;
						}
						
						long lastAudioPTS = 0;
						while (publisher.audiosource != null && publisher.audioQueue.peek() != null)
						{
							IDataSink.PacketDataGroup p = publisher.audioQueue.poll();
							lastAudioPTS = p.timeUS;
						}
						
						publisher.trySendRPC(Math.max(lastPTS, lastAudioPTS));
						
						continue mainLoop;
					}
					
					long safePTS;
					if (!publisher.videoMuted && publisher.videosource != null && publisher.videoQueue.peek() != null)
						safePTS = publisher.videoQueue.peek().timeUS;
					else
						safePTS = 0;
					
					// The normalized head video time is the threshold: audio at or below it is
					// sent before more video.
					long safeAudioPTS = publisher.normalizeVideoTime(safePTS);
					while (true)
					{
						if (!publisher.videoMuted && (publisher.videosource != null && (publisher.audioQueue.peek() == null || publisher.normalizeAudioTime(publisher.audioQueue
							.peek().timeUS) > safeAudioPTS)))
						{
							long nextAudioPTS;
							if (!publisher.audioMuted && publisher.audiosource != null && publisher.audioQueue.peek() != null)
								nextAudioPTS = publisher.normalizeAudioTime(publisher.audioQueue.peek().timeUS);
							else
								nextAudioPTS = 0;
							
							// Video goes out until it reaches the next audio time; with audio
							// muted or absent nothing stops it.
							while (publisher.videoQueue.peek() != null)
							{
								if (!publisher.audioMuted && publisher.audiosource != null && publisher.normalizeVideoTime(publisher.videoQueue
									.peek().timeUS) >= nextAudioPTS)
									break;
								
								IDataSink.PacketDataGroup gp = publisher.videoQueue.poll();
								// Microseconds to a 90 kHz clock, e.g. 1,000,000 µs gives 90000.
								long gPTS = (long) ((gp.timeUS / 1000000.0) * 90000.0);
								
								didWork = true;
								
								publisher.trySendRPC(gp.timeUS);
								
								if (!publisher.videoMuted)
								{
									for (int l = 0; l < gp.packets.size(); l++)
									{
										IDataSink.PacketData pd = gp.packets.get(l);
										
										boolean isLastPacket = (l == gp.packets.size() - 1);
										
										publisher.stream.write(gp.source, pd.outData, 0, pd.outData.length, gPTS,
															0,
															isLastPacket);
									}
								}
								
								IDataSink.PacketDataGroup nextFrameGroup = publisher.videoQueue.peek();
								// Groups that share one timestamp are sent together, and a new
								// timestamp ends the batch.
								if (nextFrameGroup != null && nextFrameGroup.timeUS != gp.timeUS)
									break;
							}
							// When no video was sent, the loop waits 3 ms and checks the queues
							// again.
							if (!didWork)
							{
								Thread.sleep(3);
								continue mainLoop;
							}
							continue muxLoop;
						}
						
						IDataSink.PacketDataGroup gp = publisher.audioQueue.poll();
						
						if (gp == null)
							continue mainLoop;
						
						double tsMultiplier = publisher.audioTrack.settings.sampleRate;
						
						// Audio time is counted in samples, e.g. 500,000 µs at 44100 Hz gives
						// 22050.
						long gPTS = (long) ((gp.timeUS / 1000000.0) * tsMultiplier);
						
						long timeElapsed = System.currentTimeMillis() - lastRPCTime;
						
						publisher.trySendRPC(gp.timeUS);
						
						// Audio taken within 200 ms of lastRPCTime, while the network wasn't ready
						// at the start of this pass, or while muted, is polled but not written, so
						// it is dropped.
						if (timeElapsed > 200 && netReady && !publisher.audioMuted)
						{
							for (IDataSink.PacketData pd2 : gp.packets)
							{
								publisher.stream.write(gp.source, pd2.outData, 0, pd2.outData.length, gPTS, 1);
							}
						}
					}
				}
			}
		} catch (Exception e)
		{
			// Any failure in the loop, including an interrupted 3 ms back-off after an idle video
			// pass, stops the stream.
			Log.e("R5Publisher", "Exception publishing: " + e.getMessage());
			e.printStackTrace();
			publisher.stream.stop();
		}
	}
}
