/*
 * A small stand-in for CameraX (androidx.camera), which the package registries used here do not
 * serve. The camera is a device, so nothing here drives one; only what the app calls is here.
 */
package androidx.camera.core;

public class Preview extends UseCase {

    /**
     * Where the preview would be drawn; PreviewView gives one.
     */
    public interface SurfaceProvider {
    }

    private Preview() {
    }

    /**
     * Draws nothing, unlike CameraX, which streams frames.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static class Builder {
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
