// Stands in for CameraX's UseCase (old alpha API), the common base of Preview and ImageAnalysis.
// A plain device stand-in: CameraX starts and stops each bound use case through it.
package androidx.camera.core;

public abstract class UseCase {

    void bind() {
    }

    void unbind() {
    }
}
