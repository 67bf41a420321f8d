// Stands in for CameraX's PreviewConfig (old alpha API). A plain device stand-in: default settings only.
package androidx.camera.core;

public class PreviewConfig {

    private PreviewConfig() {
    }

    public static class Builder {
        public PreviewConfig build() {
            return new PreviewConfig();
        }
    }
}
