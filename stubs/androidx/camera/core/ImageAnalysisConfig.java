// Stands in for CameraX's ImageAnalysisConfig (old alpha API). A plain device stand-in: default settings only.
package androidx.camera.core;

public class ImageAnalysisConfig {

    private ImageAnalysisConfig() {
    }

    public static class Builder {
        public ImageAnalysisConfig build() {
            return new ImageAnalysisConfig();
        }
    }
}
