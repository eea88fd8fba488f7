package examples;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowImageReader;

import java.util.List;

import standin.streaming.CameraStandIn;

/**
 * Not a start: Robolectric shadows that join its Camera2 to the stand-in camera. A capture session's repeating request
 * connects the stand-in to the request's surfaces, and its first close disconnects it (a repeated close, as from the
 * session's finalizer, does nothing, as in the framework). An ImageReader hands out the frame the stand-in wrote into
 * its surface. Registered for the starts in src/test/resources/examples/robolectric.properties, for tests with @Config.
 */
public class CameraShadows {

    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {

        private boolean closed;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
                throws CameraAccessException {
            CameraStandIn.connect(request.getTargets());
            return super.setRepeatingRequest(request, callback, handler);
        }

        @Implementation
        @Override
        protected void close() {
            if (closed) return;
            closed = true;
            CameraStandIn.connect(List.of());
            super.close();
        }
    }

    @Implements(ImageReader.class)
    public static class Reader extends ShadowImageReader {

        @RealObject
        private ImageReader reader;

        @Implementation
        protected Image acquireLatestImage() {
            return CameraStandIn.acquire(reader.getSurface(), reader.getWidth(), reader.getHeight());
        }
    }
}
