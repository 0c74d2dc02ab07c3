/*
 * A small stand-in for CameraX (androidx.camera), which the package registries used here do not
 * serve. The camera is a device, so nothing here drives one; only what the app calls is here.
 */
package androidx.camera.core;

public class AspectRatio {
    public static final int RATIO_4_3 = 0;
}
