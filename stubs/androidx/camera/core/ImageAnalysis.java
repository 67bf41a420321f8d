// Stands in for CameraX's ImageAnalysis use case (old alpha API). A plain device stand-in: when bound,
// it reads the image files named by the setting retailx.camera.frames (comma-separated paths) with
// BitmapFactory and hands them to the analyzer on its executor, one every 100 ms and round again,
// until unbind; each frame is a YUV_420_888 Image holding only its luminance (Y) plane, rotation 0.
// Without the setting no frame comes.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ImageAnalysis extends UseCase {

    private Executor executor;
    private Analyzer analyzer;
    private ScheduledExecutorService camera;
    private int next;

    /**
     * The config is ignored in this stub, whereas CameraX's ImageAnalysis takes settings such as
     * resolution from it.
     */
    public ImageAnalysis(ImageAnalysisConfig config) {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    void bind() {
        String files = System.getProperty("retailx.camera.frames");
        if (files == null || camera != null) {
            return;
        }
        List<Frame> frames = new ArrayList<>();
        for (String file : files.split(",")) {
            try (InputStream in = new FileInputStream(file.trim())) {
                frames.add(new Frame(BitmapFactory.decodeStream(in)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        camera = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "camera");
            thread.setDaemon(true);
            return thread;
        });
        camera.scheduleWithFixedDelay(() -> {
            Frame frame = frames.get(next++ % frames.size());
            executor.execute(() -> analyzer.analyze(() -> frame, 0));
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    @Override
    void unbind() {
        if (camera != null) {
            camera.shutdownNow();
            camera = null;
        }
    }

    public interface Analyzer {
        void analyze(ImageProxy image, int rotationDegrees);
    }

    /**
     * One camera frame: the picture's luminance as the Y plane of a YUV_420_888 image.
     */
    static class Frame extends Image {
        private final int width;
        private final int height;
        private final byte[] luminance;

        Frame(Bitmap bitmap) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            luminance = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                luminance[i] = (byte) ((77 * (p >> 16 & 255) + 150 * (p >> 8 & 255) + 29 * (p & 255)) >> 8);
            }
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
            // This is always 0 in this stub, whereas Image gives the capture time in nanoseconds.
            return 0;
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
            return new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return width;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(luminance);
                }
            }};
        }

        /**
         * This does nothing here, whereas Image makes its planes unusable after close.
         */
        @Override
        public void close() {
        }
    }
}
