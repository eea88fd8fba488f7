/*
 * Exercises R5Publisher against a local MediaServer. A full publish of camera and microphone must
 * deliver packets in time order, with audio in 256-sample steps. A recording to a path that can't
 * be created must not stop video reaching the server. PublishLoop also runs alone on hand-filled
 * queues under Robolectric's clock, which checks the 200 ms audio drop, interleaving by time and
 * muting. Setup attaches a 16 by 16 camera and the shared microphone.
 */
package com.veldano.streaming.source;

import static examples.Start.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;

import com.veldano.streaming.media.IDataSink;
import com.veldano.streaming.media.R5AudioController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import examples.CameraShadows;
import examples.StreamingExample;
import standin.streaming.CameraStandIn;
import standin.streaming.MediaServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraShadows.Session.class, CameraShadows.Reader.class})
public class R5PublisherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final R5Publisher publisher = new R5Publisher(context);
    private MediaServer server;

    @Before
    public void startServer() throws Exception {
        server = new MediaServer(Files.createTempDirectory("server"));
        publisher.attachCamera(new R5Camera2(context, "0", 16, 16));
        publisher.attachMic(R5AudioController.getInstance());
    }

    @After
    public void stop() throws Exception {
        publisher.stop();
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    /** A packet's time in microseconds: video counts 90 kHz, audio 44100 Hz. */
    private static long timeUs(MediaServer.Packet packet) {
        // Worked: audio timestamp 1323 gives 1323 × 1_000_000 / 44100 = 30000 µs; video 3600 gives
        // 3600 × 1_000_000 / 90000 = 40000 µs.
        return packet.timestamp * 1_000_000 / (packet.kind == MediaServer.VIDEO ? 90000 : 44100);
    }

    @Test
    public void cameraAndMicGoToTheServerInterleavedByTimeUntilStop() throws Exception {
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ShadowAudioRecord.setSource(new StreamingExample.Tone());
        publisher.publish(server.host(), server.port(), "live");
        // shot counts only delivered frames and every pass sleeps 33 ms, so the loop ends after 12
        // frames however many shots fail while the session starts.
        for (int shot = 0; shot < 12; Thread.sleep(33)) {
            if (CameraStandIn.shoot(System.nanoTime()) > 0) shot++;
        }
        // Stopping only once audio has arrived makes the order check below cover both kinds.
        waitUntil(() -> server.count("live", MediaServer.AUDIO) > 0);
        publisher.stop();
        waitUntil(() -> server.ended("live"));

        List<MediaServer.Packet> packets = server.packets("live");
        assertTrue(server.count("live", MediaServer.VIDEO) > 5);
        long time = 0;
        for (MediaServer.Packet packet : packets) {
            // A packet may be at most 25 µs earlier than the latest time seen so far; on failure
            // the message lists every packet.
            assertTrue(packets.toString(), timeUs(packet) >= time - 25);
            time = Math.max(time, timeUs(packet));
            // Each audio buffer holds 256 samples (Robolectric's codec takes 512 bytes at a time).
            if (packet.kind == MediaServer.AUDIO) assertEquals(0, packet.timestamp % 256);
        }
    }

    /** A recording that can't be created writes nothing; capture and publishing go on. */
    @Test
    public void aRecordingToAMissingFolderLeavesPublishingGoing() throws Exception {
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The temporary folder exists but its "missing" subfolder does not, so the recording file
        // can't be created.
        publisher.record(Files.createTempDirectory("recordings").resolve("missing/recording.mp4").toString());
        publisher.publish(server.host(), server.port(), "live");
        // Shooting sits inside the condition, so frames keep coming until a video packet reaches
        // the server.
        waitUntil(() -> CameraStandIn.shoot(System.nanoTime()) > 0 && server.count("live", MediaServer.VIDEO) > 0);
    }

    private void queue(Queue<IDataSink.PacketDataGroup> queue, long timeUs, String data) {
        // Each group holds one packet whose bytes are the label, so received can print it back
        // with its timestamp.
        IDataSink.PacketDataGroup group = new IDataSink.PacketDataGroup(timeUs, null);
        group.packets.add(new IDataSink.PacketData(data.getBytes()));
        queue.add(group);
    }

    private List<String> received(int count) throws InterruptedException {
        waitUntil(() -> server.packets("rules").size() >= count);
        List<String> received = new ArrayList<>();
        for (MediaServer.Packet packet : server.packets("rules")) received.add(new String(packet.data) + "@" + packet.timestamp);
        return received;
    }

    /**
     * PublishLoop's package runs on Robolectric's clock here, which stands still until the test moves it: audio polled
     * before the clock has moved 200 ms past the loop's start is dropped; the clock moves once the loop waits.
     */
    @Test
    @Config(instrumentedPackages = "com.veldano.streaming.source")
    public void audioOfTheFirst200msIsDropped_laterGroupsInterleaveByTime_mutedAudioIsNotSent() throws Exception {
        // Setting stream directly, without publish, leaves only this PublishLoop reading queues
        // the test fills by hand.
        publisher.stream = new PublishStream(server.host(), server.port(), "rules");
        queue(publisher.audioQueue, 10000, "a1");
        queue(publisher.videoQueue, 0, "v1");
        queue(publisher.videoQueue, 40000, "v2");
        Thread loop = new Thread(new PublishLoop(publisher));
        loop.start();
        // a1 at 10000 µs was polled while the clock still stood at the loop's start, so it was
        // dropped.
        assertEquals(List.of("v1@0"), received(1));
        // The loop must be sleeping, so that the clock moves between its polls.
        waitUntil(() -> publisher.audioQueue.isEmpty() && loop.getState() == Thread.State.TIMED_WAITING); // a1 is done

        ShadowSystemClock.advanceBy(Duration.ofMillis(201));
        queue(publisher.audioQueue, 30000, "a2");
        queue(publisher.audioQueue, 60000, "a3");
        // Interleaved by time, a2 at 30000 µs goes before v2 at 40000 µs; they become 1323 at
        // 44100 Hz and 3600 at 90 kHz.
        assertEquals(List.of("v1@0", "a2@1323", "v2@3600"), received(3));

        // a3 is polled, and dropped, before v3 goes out.
        publisher.muteAudio(true);
        queue(publisher.videoQueue, 80000, "v3");
        // v3 at 80000 µs becomes 7200; muted, a3 never reaches the server.
        assertEquals(List.of("v1@0", "a2@1323", "v2@3600", "v3@7200"), received(4));
        // Clearing doRun ends the loop; join waits at most 10 s, and the thread must then have
        // exited.
        publisher.doRun = false;
        loop.join(10000);
        assertFalse(loop.isAlive());
    }
}
