// Stands in for CameraX's ImageProxy (old alpha API). A plain device stand-in: it wraps one frame of
// the camera stand-in (see ImageAnalysis).
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy {

    /**
     * This is the only member here, whereas CameraX's ImageProxy also has close() and the frame's
     * format, size and planes.
     */
    Image getImage();
}
