// Stands in for CameraX's Preview use case (old alpha API). A plain device stand-in: when bound, it
// hands its listener, on the main thread, an output with a new SurfaceTexture; nothing is drawn on it.
package androidx.camera.core;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

public class Preview extends UseCase {

    private OnPreviewOutputUpdateListener listener;

    /**
     * The config is ignored in this stub, whereas CameraX's Preview takes its settings from it.
     */
    public Preview(PreviewConfig config) {
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    void bind() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUpdated(new PreviewOutput(new SurfaceTexture(0))));
    }

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static class PreviewOutput {
        private final SurfaceTexture surfaceTexture;

        PreviewOutput(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }
    }
}
