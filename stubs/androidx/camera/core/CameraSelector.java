/*
 * A small stand-in for CameraX (androidx.camera), which the package registries used here do not
 * serve. The camera is a device, so nothing here drives one; only what the app calls is here.
 */
package androidx.camera.core;

public class CameraSelector {

    public static final int LENS_FACING_FRONT = 0;

    private CameraSelector() {
    }

    public static class Builder {
        /**
         * Ignores the facing, unlike CameraX.
         */
        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
