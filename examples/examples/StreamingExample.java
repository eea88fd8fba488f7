/*
 * Creates a temporary folder for a MediaServer, adds camera "0" to Robolectric's CameraManager and
 * sets Tone as the audio source. It then attaches a 16 by 16 Camera2 source and the microphone to
 * an R5Publisher. Recording to example.mp4 starts before publishing under the stream name
 * "example". Frames are taken at about 30 per second until ten have gone out. After stop, the
 * example waits for the recording file and for the end of the stream, then prints each packet's
 * arrival time counted from the first packet.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;

import com.veldano.streaming.media.R5AudioController;
import com.veldano.streaming.source.BaseRecorder;
import com.veldano.streaming.source.R5Camera2;
import com.veldano.streaming.source.R5Publisher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.LockSupport;

import standin.streaming.CameraStandIn;
import standin.streaming.MediaServer;

/**
 * The streaming source's start: publishes and records the stand-in camera and a tone from Robolectric's audio source
 * to the media server stand-in, then prints what the server received.
 */
public class StreamingExample {

    public static void main(String[] args) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Path folder = Files.createTempDirectory("streaming");
        MediaServer server = new MediaServer(folder);
        // The camera must exist before R5Camera2 opens id "0".
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ShadowAudioRecord.setSource(new Tone());

        R5Publisher publisher = new R5Publisher(context);
        publisher.attachCamera(new R5Camera2(context, "0", 16, 16));
        publisher.attachMic(R5AudioController.getInstance());
        BaseRecorder recording = publisher.record(folder.resolve("example.mp4").toString());
        publisher.publish(server.host(), server.port(), "example");
        // The counter rises only when shoot reports that a frame was delivered. Each pass sleeps
        // 33 ms, about 30 frames a second, so frames that were not delivered are retried until ten
        // have gone out.
        for (int shot = 0; shot < 10; Thread.sleep(33)) {
            if (CameraStandIn.shoot(System.nanoTime()) > 0) shot++;
        }
        Thread.sleep(100);
        publisher.stop();

        System.out.println("recording " + recording.getFilePath() + " written: " + recording.awaitWriteComplete(5000)
                + ", " + Files.size(Path.of(recording.getFilePath())) + " bytes");
        // Waits for the end of the stream for up to 100 × 20 ms, which is 2 seconds. After that it
        // prints whatever has arrived.
        for (int i = 0; i < 100 && !server.ended("example"); i++) Thread.sleep(20);
        System.out.println("server received " + server.count("example", MediaServer.VIDEO) + " video and "
                + server.count("example", MediaServer.AUDIO) + " audio packets; stream ended: " + server.ended("example"));
        // Times are shown relative to the first packet's arrival, so the first line reads +0 ms.
        long first = server.packets("example").get(0).receivedAtMs;
        for (MediaServer.Packet packet : server.packets("example")) {
            System.out.println("  +" + (packet.receivedAtMs - first) + " ms  " + packet);
        }
        System.out.println("written to " + server.file("example") + ", " + Files.size(server.file("example")) + " bytes");
        server.stop();
    }

    /** A 440 Hz tone, read at the pace of a real microphone (44100 samples a second, 16 bit). */
    public static class Tone implements ShadowAudioRecord.AudioRecordSource {
        private long samples;

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            // Each sample takes two bytes, low byte first. A final odd byte in the buffer is left
            // unwritten, and samples keeps counting across calls so the wave continues smoothly.
            for (int i = 0; i + 1 < size; i += 2) {
                // An amplitude of 8000 stays well inside the 16-bit range of ±32767.
                short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples++ / 44100.0));
                buffer[offset + i] = (byte) sample;
                buffer[offset + i + 1] = (byte) (sample >> 8);
            }
            // Blocks for as long as the samples would take to record. For example, a 4096-byte
            // read is 2048 samples, and 2048 × 1e9 / 44100 is about 46.4 ms.
            LockSupport.parkNanos(size / 2 * 1_000_000_000L / 44100);
            return size;
        }
    }
}
