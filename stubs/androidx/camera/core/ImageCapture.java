/*
 * A small stand-in for CameraX (androidx.camera), which the package registries used here do not
 * serve. The camera is a device, so nothing here drives one; only what the app calls is here.
 */
package androidx.camera.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {

    private ImageCapture() {
    }

    /**
     * Writes a plain grey 640x480 JPEG to the requested file or MediaStore entry, then calls back
     * on the given executor: onImageSaved, or onError when the output cannot be written.
     */
    public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
        // Unlike CameraX, no camera is read: every call saves the same grey frame.
        executor.execute(() -> {
            try {
                OutputStream out;
                if (outputFileOptions.file != null) {
                    out = new FileOutputStream(outputFileOptions.file);
                } else {
                    Uri uri = outputFileOptions.contentResolver.insert(outputFileOptions.saveCollection, outputFileOptions.contentValues);
                    if (uri == null) throw new IOException("MediaStore insert failed");
                    out = outputFileOptions.contentResolver.openOutputStream(uri);
                    if (out == null) throw new IOException("No output stream for " + uri);
                }
                Bitmap imagen = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                imagen.eraseColor(Color.GRAY);
                try {
                    imagen.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            } catch (IOException | RuntimeException e) {
                callback.onError(new ImageCaptureException("Image not saved", e));
                return;
            }
            callback.onImageSaved(new OutputFileResults());
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    /**
     * Empty here; CameraX's results also give the saved Uri.
     */
    public static class OutputFileResults {
    }

    /**
     * Either a file, or a MediaStore collection with the new entry's values.
     */
    public static class OutputFileOptions {
        final File file;
        final ContentResolver contentResolver;
        final Uri saveCollection;
        final ContentValues contentValues;

        OutputFileOptions(File file, ContentResolver contentResolver, Uri saveCollection, ContentValues contentValues) {
            this.file = file;
            this.contentResolver = contentResolver;
            this.saveCollection = saveCollection;
            this.contentValues = contentValues;
        }

        public static class Builder {
            private final OutputFileOptions options;

            public Builder(File file) {
                options = new OutputFileOptions(file, null, null, null);
            }

            public Builder(ContentResolver contentResolver, Uri saveCollection, ContentValues contentValues) {
                options = new OutputFileOptions(null, contentResolver, saveCollection, contentValues);
            }

            public OutputFileOptions build() {
                return options;
            }
        }
    }

    public static class Builder {
        /**
         * The rotation is ignored, unlike CameraX.
         */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
