/*
 * Stand-in for a camera device, which this machine doesn't have (and Robolectric's ImageReader yields no YUV_420_888
 * image). While a capture session's repeating request runs, connect() names the surfaces it fills; each shoot() writes
 * one frame into each: it posts the surface's buffer, so that the surface's reader tells its listener on its handler,
 * and that reader hands the frame out from acquire() (examples/examples/CameraShadows.java joins Robolectric's capture
 * session and ImageReader to these calls). A frame is a YUV_420_888 Image laid out as cameras commonly lay it: Y rows
 * padded to a longer stride, U and V planes sharing one interleaved buffer (pixel stride 2). Frame n (counted from 1
 * after connect) holds Y(x, y) = n + x + 16 y, U(x, y) = 100 + x + 10 y and V(x, y) = 200 + x + 10 y (chroma
 * coordinates), all modulo 256.
 */
package standin.streaming;

import android.graphics.ImageFormat;
import android.media.Image;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CameraStandIn {

    private static final int PADDING = 8;
    private static final Set<Surface> targets = ConcurrentHashMap.newKeySet();
    private static final Map<Surface, long[]> written = new ConcurrentHashMap<>();
    private static int frames;

    private CameraStandIn() {
    }

    /** The surfaces of the running repeating request; an empty collection stops the camera. */
    public static synchronized void connect(Collection<Surface> surfaces) {
        targets.clear();
        targets.addAll(surfaces);
        frames = 0;
    }

    /** Writes the next frame, taken at timestampNs, into each target; returns its number, or 0 with no target. */
    public static synchronized int shoot(long timestampNs) {
        if (targets.isEmpty()) return 0;
        frames++;
        for (Surface surface : targets) {
            written.put(surface, new long[] {frames, timestampNs});
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
        }
        return frames;
    }

    /** The frame last written into the surface, at the reader's size, or null if none waits. */
    public static Image acquire(Surface surface, int width, int height) {
        long[] frame = written.remove(surface);
        return frame == null ? null : new Frame(width, height, (int) frame[0], frame[1]);
    }

    public static class Frame extends Image {
        private final int width;
        private final int height;
        private final long timestamp;
        private final Plane[] planes;

        public Frame(int width, int height, int n, long timestampNs) {
            this.width = width;
            this.height = height;
            this.timestamp = timestampNs;
            int stride = width + PADDING;
            ByteBuffer y = ByteBuffer.allocateDirect(stride * (height - 1) + width);
            for (int row = 0; row < height; row++)
                for (int x = 0; x < width; x++) y.put(row * stride + x, (byte) (n + x + 16 * row));
            ByteBuffer uv = ByteBuffer.allocateDirect(stride * (height / 2 - 1) + width);
            for (int row = 0; row < height / 2; row++)
                for (int x = 0; x < width / 2; x++) {
                    uv.put(row * stride + 2 * x, (byte) (100 + x + 10 * row));
                    uv.put(row * stride + 2 * x + 1, (byte) (200 + x + 10 * row));
                }
            ByteBuffer u = uv.duplicate();
            u.limit(uv.capacity() - 1);
            ByteBuffer v = uv.duplicate();
            v.position(1);
            planes = new Plane[] {plane(y, stride, 1), plane(u.slice(), stride, 2), plane(v.slice(), stride, 2)};
            mIsImageValid = true;
        }

        private static Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes.clone();
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }
}
