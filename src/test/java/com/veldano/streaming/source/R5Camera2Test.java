/*
 * Checks in Robolectric that R5Camera2 turns each frame shot by CameraStandIn into one packet
 * group on the attached publisher's videoQueue, holding the frame as semi-planar bytes. One test
 * checks stamps counted from the first frame and that no frame is queued while capturing is off.
 * The other checks that a running R5AudioController's clock stamps the frames instead. Each test
 * registers camera "0" before attaching it, and teardown resets capture, audio and the microphone
 * source.
 */
package com.veldano.streaming.source;

import static examples.Start.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;

import examples.CameraShadows;
import standin.streaming.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraShadows.Session.class, CameraShadows.Reader.class})
public class R5Camera2Test {

    private final Context context = RuntimeEnvironment.getApplication();
    private final R5Publisher publisher = new R5Publisher(context);
    // Camera "0" at 4 by 4, matching the 24 bytes semiPlanar builds: 16 Y bytes plus four U/V
    // pairs.
    private final R5Camera2 camera = new R5Camera2(context, "0", 4, 4);

    @Before
    public void addCamera() throws Exception {
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        publisher.attachCamera(camera);
    }

    @After
    public void stop() {
        // The audio controller is a singleton and the microphone source is static, so both are
        // reset or they would carry into the next test.
        camera.stopCapture();
        R5AudioController.getInstance().stop();
        ShadowAudioRecord.clearSource();
    }

    /** Shoots once the camera's session runs, and waits for the frame's group. */
    private IDataSink.PacketDataGroup shoot(long timestampNs, int groups) throws InterruptedException {
        // shoot returns 0 until the capture session runs, so it is retried until one frame is
        // taken; then the queue must grow to groups.
        waitUntil(() -> CameraStandIn.shoot(timestampNs) > 0);
        waitUntil(() -> publisher.videoQueue.size() == groups);
        // The queue has no index, so it is copied to a list to return its newest group, the one
        // just shot.
        return new ArrayList<>(publisher.videoQueue).get(groups - 1);
    }

    /** The stand-in's frame n as the encoder takes it: Y rows, then U and V interleaved. */
    private static byte[] semiPlanar(int n) {
        // Y pixel (x, y) sits at 4y + x; for the 2 by 2 chroma grid, U sits at 16 + 4y + 2x with V
        // right after it. Frame 1's first row is 1, 2, 3, 4.
        byte[] frame = new byte[24];
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 4; x++) frame[4 * y + x] = (byte) (n + x + 16 * y);
        for (int y = 0; y < 2; y++)
            for (int x = 0; x < 2; x++) {
                frame[16 + 4 * y + 2 * x] = (byte) (100 + x + 10 * y);
                frame[17 + 4 * y + 2 * x] = (byte) (200 + x + 10 * y);
            }
        return frame;
    }

    @Test
    public void eachFrameBecomesOneGroupStampedFromTheFirstFrame_noneWhileNotCapturing() throws Exception {
        camera.startCapture(publisher);
        IDataSink.PacketDataGroup first = shoot(5_000_000_000L, 1);
        IDataSink.PacketDataGroup second = shoot(5_033_333_000L, 2);

        // The first frame is the zero point: 5_033_333_000 ns minus 5_000_000_000 ns is 33_333_000
        // ns, or 33333 µs.
        assertEquals(0, first.timeUS);
        assertEquals(33333, second.timeUS);
        assertEquals(1, first.packets.size());
        assertArrayEquals(semiPlanar(1), first.packets.get(0).outData);
        assertArrayEquals(semiPlanar(2), second.packets.get(0).outData);

        // Clearing capturing directly, rather than calling stopCapture, lets this frame reach the
        // camera while it must not be queued.
        camera.capturing = false;
        CameraStandIn.shoot(5_066_666_000L);
        // stopCapture lets the camera's handler finish the frame's delivery before it ends.
        camera.stopCapture();
        assertEquals(2, publisher.videoQueue.size());
    }

    @Test
    public void whileAudioRunsFramesAreStampedFromTheAudioClock() throws Exception {
        // Robolectric's microphone gives 100 ms of sound (4410 samples), then nothing; a blocking read of it waits
        // as a real microphone's would.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int left = 8820;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Once the 8820 bytes are read, each read sleeps 10 ms and returns 0, so the audio
                // clock holds at 100.
                if (left == 0) LockSupport.parkNanos(10_000_000);
                int read = Math.min(size, left);
                left -= read;
                return read;
            }
        });
        R5AudioController.getInstance().start(publisher);
        // The camera starts only after the clock reaches 100, so the frame's 100_000 µs comes from
        // audio, not from its own timestamp.
        waitUntil(() -> R5AudioController.getInstance().getAudioSampleTime() == 100);
        camera.startCapture(publisher);

        assertEquals(100_000, shoot(5_000_000_000L, 1).timeUS);
    }
}
