/*
 * Feeds an R5Publisher hand-made encoder formats and packets for an attached camera and mic while
 * a recording runs, then checks the bytes written to the file. The recording has to be started and
 * the formats given before stop(), and awaitWriteComplete then waits for the writer to finish.
 * Payloads are plain ASCII, so the file's content shows which samples were written and in what
 * order.
 */
package com.veldano.streaming.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.veldano.streaming.media.R5AudioController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaMuxerWriterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final R5Publisher publisher = new R5Publisher(context);
    private final R5Camera2 camera = new R5Camera2(context, "0", 16, 16);
    private final R5AudioController mic = R5AudioController.getInstance();
    // Encoders reuse one buffer and one info for all their output.
    private final ByteBuffer buffer = ByteBuffer.allocate(16);
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    /**
     * Each packet has two filler bytes before its payload, and the info's offset of 2 skips them.
     * The expected file text holds only payloads, so the offset is honoured.
     */
    private void packet(Object source, String bytes, long timeUs, int flags) {
        buffer.clear();
        buffer.put(new byte[] {9, 9});
        buffer.put(bytes.getBytes(StandardCharsets.US_ASCII));
        // The info is refilled for each packet, because the same object is passed every time.
        info.set(2, bytes.length(), timeUs, flags);
        publisher.onPacket(source, buffer, info);
    }

    @Test
    public void aRecordingGetsBothFormatsThenItsSamplesInOrderDropsOneWithNoTrackAndReportsCompletion() throws Exception {
        publisher.attachCamera(camera);
        publisher.attachMic(mic);
        File file = File.createTempFile("recording", ".mp4");
        BaseRecorder recording = publisher.record(file.getPath());

        publisher.onFormat(camera, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16));
        packet(camera, "[sps]", 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        packet(camera, "V1", 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        packet(mic, "A0", 5000, 0); // before the audio format: it has no track and is dropped
        publisher.onFormat(mic, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1));
        packet(mic, "A1", 10000, 0);
        packet(camera, "V2", 33333, 0);
        packet(mic, "A2", 33000, 0);
        publisher.stop();

        assertTrue(recording.awaitWriteComplete(5000));
        // The config packet "[sps]" is not written as a sample, and A0 is missing. A2 (33000 µs)
        // follows V2 (33333 µs), so samples are written in arrival order, not sorted by time.
        assertEquals("V1A1V2A2", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void audioBeforeTheFirstVideoSampleIsLeftOut_andALateRecordingGetsTheFormatsGivenBefore() throws Exception {
        publisher.attachCamera(camera);
        publisher.attachMic(mic);
        publisher.onFormat(camera, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16));
        publisher.onFormat(mic, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1));
        File file = File.createTempFile("recording", ".mp4");
        // This recording starts only after both formats were given, yet it still gets both tracks.
        BaseRecorder recording = publisher.record(file.getPath());

        // A0 has a track, but it comes before the first video sample (at 10000 µs) and is left
        // out.
        packet(mic, "A0", 0, 0);
        packet(camera, "V1", 10000, 0);
        packet(mic, "A1", 20000, 0);
        publisher.stop();

        assertTrue(recording.awaitWriteComplete(5000));
        assertEquals("V1A1", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }
}
