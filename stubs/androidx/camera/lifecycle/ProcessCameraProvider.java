/*
 * A small stand-in for CameraX (androidx.camera), which the package registries used here do not
 * serve. The camera is a device, so nothing here drives one; only what the app calls is here.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

public class ProcessCameraProvider {

    private ProcessCameraProvider() {
    }

    /**
     * An already completed future, so its listeners run at once on their executor.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(new ProcessCameraProvider());
        return future;
    }

    public void unbindAll() {
    }

    /**
     * Binds nothing and returns no Camera, unlike CameraX.
     */
    public void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
    }
}
