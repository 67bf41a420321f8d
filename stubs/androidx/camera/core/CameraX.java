// Stands in for CameraX's static CameraX class (old alpha API). A plain device stand-in: there is no
// camera here; binding starts the use cases (the preview gets its output, the analysis gets the
// frames named by the setting retailx.camera.frames) and they run until unbind, whatever the
// lifecycle owner does.
package androidx.camera.core;

import androidx.lifecycle.LifecycleOwner;

public class CameraX {

    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            useCase.bind();
        }
    }

    public static void unbind(UseCase... useCases) {
        for (UseCase useCase : useCases) {
            useCase.unbind();
        }
    }
}
