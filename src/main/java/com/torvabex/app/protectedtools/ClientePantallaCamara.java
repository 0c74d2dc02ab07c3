/*
 * Shows the front camera preview and saves a photo when the capture button is tapped, or when a
 * beacon scan sees the alarm packet of the pressed tag while Singleton marks the user as inside
 * the selfie. onCreate asks for the camera permission and then starts the camera, either at once
 * or after the grant. It also starts a LecturaBeacon scan and a main-thread polling loop that
 * reads the results and clicks the capture button on a match. bindPreview ties the camera to the
 * activity lifecycle and installs the click handler that writes the JPEG. Back and onDestroy stop
 * the polling and close the reader.
 */
package com.torvabex.app.protectedtools;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaActionSound;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvabex.app.protectedtools.Clases.LecturaBeacon;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.google.common.util.concurrent.ListenableFuture;
import com.pranavpandey.android.dynamic.toasts.DynamicToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Esta clase esta relacionada con el xml cliente_pantalla_camara
 * Se encarga de configurar la camara del movil ya tanto la previsualización con PreviewView como los parametros de la camara,
 * botón de hacer foto, etc. Tambien contiene en el onCreate() lo necesario para poder usar los beacons desde la selfie
 */
public class ClientePantallaCamara extends AppCompatActivity implements InterfazLecturaBeacon {

    /**
     * Log tag for the media scan callbacks in refreshMedia.
     */
    private static final String TAG = "MainActivity";
    private static final String[] PERMISSIONS = { Manifest.permission.CAMERA };
    /**
     * Links the camera request made in checkPermission to its handling in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 200;
    /**
     * Request code for the storage permission asked in startCamera.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    ConstraintLayout container;
    PreviewView view_finder;
    ImageButton camera_capture_button;
    /**
     * Save callbacks run on this executor, off the main thread. bindPreview replaces the instance
     * made in onCreate, and onDestroy shuts down whichever one is current.
     */
    Executor executor;
    /**
     * Path of the last photo saved through the file branch below Android 11, which refreshMedia
     * scans on versions before Q.
     */
    File imagenConRutaYNombre;
    /**
     * Fixed UUID carried by alarm packets. A scanned packet matches only when both this UUID and
     * the major of the pressed tag agree.
     */
    private final String UUID_ALARM = "414C4152-4D00-0000-0000-000000000000";
    private LecturaBeacon lector;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created on the main thread while the activity is built, so the polling runnable and its
     * result check both run on the UI thread, where performClick is allowed.
     */
    private final Handler handler = new Handler();
    /**
     * Kept as a field so onBackPressed can remove the repeating check by reference.
     */
    private Runnable revisarEscaneo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cliente_pantalla_camara);

        container = findViewById(R.id.camera_container);
        camera_capture_button = findViewById(R.id.camera_capture_button);
        view_finder = findViewById(R.id.view_finder);
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        executor = Executors.newSingleThreadExecutor();

        // Without the permission, checkPermission only fires the request, and the camera then
        // starts from onRequestPermissionsResult.
        if (checkPermission()) {
            startCamera();
        }

        // The pressed tag id is split on underscores, and element 1 is read as the major when scan
        // results are compared.
        String[] uuid_major = Singleton.getInstance().getID_Tag_Pulsado().split("_");
        // The activity is passed as the InterfazLecturaBeacon listener; its three callbacks are
        // empty here.
        lector = new LecturaBeacon(this);

        // SE INICIA UN ESCANEO DE BEACONS Y CADA 4 SEGUNDOS SE REVISAN LOS RESULTADOS:
        // SI APARECE LA ALARMA DEL BEACON PULSADO ESTANDO EN EL SELFIE, SE HACE LA FOTO
        lector.IniciaEscaneo(3900);

        // First check after 1 s, then every 4 s; the runnable reposts itself until back or
        // onDestroy removes it.
        handler.postDelayed(revisarEscaneo = new Runnable() {
            @Override
            public void run() {
                // Each cycle restarts the scan callback, then reads the collected results once the
                // reader's own reading time has passed.
                lector.IniciarScanCallback();
                handler.postDelayed(() -> {
                    ArrayList<ScanResult> listaBeacons = lector.GetListaResultados();
                    // Results are walked newest to oldest; the first matching alarm packet in a
                    // window triggers one capture and ends the walk.
                    for(int i = listaBeacons.size()-1; i >= 0; i--){
                        // Builds a uuid_major key from each raw scan record so it can be compared
                        // with the alarm key below.
                        String uuid_major_encontrado = BeaconUtils.getUUID(listaBeacons.get(i).getScanRecord().getBytes()) +"_"+ BeaconUtils.getMajor(listaBeacons.get(i).getScanRecord().getBytes());
                        // Fires only while Singleton reports the user inside the selfie; that flag
                        // is cleared 3 s after back is pressed.
                        if (uuid_major_encontrado.equals(UUID_ALARM +"_"+uuid_major[1]) && Singleton.getInstance().getEstaEnSelfie()){
                            camera_capture_button.performClick();
                            break;
                        }
                    }
                }, lector.GetTiempoLectura());
                // Reposts 4 s after this run starts, whatever the delayed result check is still
                // doing.
                handler.postDelayed(this, 4000);
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        //EVITAMOS HACER FOTOS SI NO ESTAMOS DENTRO DEL SELFIE CUANDO PULSAN BOTON ATRAS EN UN BORDE, HACEMOS DELAY DE 3 SEGUNDOS
        new Handler().postDelayed(()->{
            // Runs on a fresh main-thread handler, so removing callbacks from handler, here or in
            // onDestroy, does not cancel it.
            Singleton.getInstance().setEstaEnSelfie(false);
        },3000);
        // Stops the polling and closes the reader that was scanning.
        handler.removeCallbacks(revisarEscaneo);
        // onDestroy follows once the activity finishes, and it calls CierraConexiones again.
        lector.CierraConexiones();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // However the screen ends, the polling and its pending check stop, the reader closes and
        // the capture thread ends once any capture under way is saved.
        handler.removeCallbacksAndMessages(null);
        lector.CierraConexiones();
        ((ExecutorService) executor).shutdown();
        super.onDestroy();
    }

    /**
     * Returns true only when the camera permission is already granted. Otherwise it fires the
     * request and returns false, leaving startCamera to the result callback.
     */
    private boolean checkPermission(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_CAMERA_PERMISSION);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ( requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // Assumes a single permission requested, so grantResults[0] is the camera result; an
            // empty array (cancelled request) counts as a denial.
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, getResources().getString(R.string.selfie_sin_permisos), Toast.LENGTH_LONG).show();
                // A denial shows the toast and closes the screen.
                finish();
            }
            else{
                startCamera();
            }
        }
    }
    private void startCamera() {
        // Asked each time the camera starts, on every Android version. onRequestPermissionsResult
        // reacts only to the camera code, so this answer is not checked and capture goes ahead
        // either way.
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

        // The provider arrives asynchronously. The listener runs on the main executor, where
        // CameraX expects binding to happen.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    // get does not block, because the listener runs only once the future has
                    // completed.
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    bindPreview(cameraProvider);

                } catch (ExecutionException | InterruptedException e) {
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }
    void bindPreview(@NonNull ProcessCameraProvider cameraProvider)
    {
        Preview preview = new Preview.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .build();

        // Preview at 4:3, and only the front lens is accepted.
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                .build();

        // Command Executor
        executor = Executors.newSingleThreadExecutor();

        // Imagen en formato 224x224 para el analisis
        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(224, 224))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

        // -------------------------------------IMAGE CAPTURE-------------------------------
        final ImageCapture imageCapture = new ImageCapture.Builder()
                .setTargetRotation(this.getWindowManager().getDefaultDisplay().getRotation())
                .build();

        // Clears any use cases bound earlier, so a second call rebinds instead of adding to the
        // previous binding.
        cameraProvider.unbindAll();

        // Binds the preview, the 224x224 keep-latest analysis and the capture use case to this
        // activity, so the camera opens and closes with its lifecycle. The capture rotation was
        // fixed from the display rotation when the use case was built.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);

        preview.setSurfaceProvider(view_finder.getSurfaceProvider());

        // The same listener serves the on-screen button and the beacon match, which triggers it
        // through performClick.
        camera_capture_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                //Obtener fecha y hora actual
                String nombreFile = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault()).format(new Date()) ;
                // The name is fourteen digits for day, month, year, hour, minute and second, then
                // .jpg, so two captures within the same second get the same name.
                nombreFile += ".jpg";
                ImageCapture.OutputFileOptions outputFileOptions;
                // Android 11 and newer write through MediaStore into the shared images collection.
                // Older versions write a plain file into the Selfie folder.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, nombreFile);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                    outputFileOptions = new ImageCapture.OutputFileOptions.Builder(getContentResolver(),
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues).build();

                }
                else{
                    // Only reached below Android 11, where getBatchDirectoryName returns the
                    // Selfie folder it has just ensured exists.
                    File imagePath = new File(getBatchDirectoryName(), nombreFile);
                    imagenConRutaYNombre = imagePath;
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(imagePath.getAbsolutePath()));
                    mediaScanIntent.setData(contentUri);
                    // This scan broadcast goes out before takePicture writes the file. On these
                    // versions onImageSaved also calls refreshMedia afterwards.
                    sendBroadcast(mediaScanIntent);
                    outputFileOptions = new ImageCapture.OutputFileOptions.Builder(imagePath).build();
                }
                // Saving runs on executor, so both callbacks arrive on that worker thread and move
                // to the main thread for toasts and sound.
                imageCapture.takePicture(outputFileOptions, executor, new ImageCapture.OnImageSavedCallback() {

                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {

                        new Handler(Looper.getMainLooper()).post(()->{
                            DynamicToast.make(ClientePantallaCamara.this, getResources().getString(R.string.imagen_guardada), Color.parseColor("#000000"), Color.parseColor("#FFFFFF"), Toast.LENGTH_LONG).show();
                            MediaActionSound sonidoCamara = new MediaActionSound();
                            sonidoCamara.play(MediaActionSound.SHUTTER_CLICK);
                            //refrescar la galeria en la que se guarda la imagen
                            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
                                // The version test matches the file branch above; MediaStore saves
                                // need no extra scan.
                                refreshMedia();
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException error) {
                        error.printStackTrace();
                        Log.e("ERROR", String.valueOf(error));
                        runOnUiThread(()->{
                            DynamicToast.make(ClientePantallaCamara.this, getResources().getString(R.string.imagen_error), Color.parseColor("#000000"), Color.parseColor("#FFFFFF"), Toast.LENGTH_LONG).show();
                        });
                    }

                });
            }
        });
    }

    /**
     * On Q and lower, returns the Selfie folder on external storage and creates it if it is
     * absent. On newer versions it returns an empty path, which the two callers here never reach.
     */
    public String getBatchDirectoryName() {
        String app_folder_path = "";
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
            app_folder_path = Environment.getExternalStorageDirectory().toString() + "/Selfie/";
            File dir = new File(app_folder_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return app_folder_path;
    }
    //ACTUALIZAR LA GALERIA
    public void refreshMedia()
    {
        // Reached from onImageSaved only on Q or lower, so this branch runs just on Q. It rescans
        // the whole Selfie folder after 1.5 s instead of the single file.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            new Handler().postDelayed(() -> {
                MediaScannerConnection.scanFile(this, new String[] { getBatchDirectoryName() }, null, (path, uri) -> Log.e(TAG, "Scanned " + path)); }, 1500); // time in millis

        } else {
            // Below Q it scans the file that the last file-branch capture recorded in
            // imagenConRutaYNombre.
            MediaScannerConnection.scanFile(this, new String[] { imagenConRutaYNombre.getAbsolutePath() }, null, (path, uri) -> Log.e(TAG, "Scanned " + path));
        }

    }

    // ---------------------------------------------------------------------------------
    // metodos de InterfazLecturaBeacon que no se usan en esta pantalla
    @Override
    public void NivelBateriaMac(String s) {

    }

    @Override
    public void NombreCambiado(boolean b) {

    }

    @Override
    public void PTLFinalizado(boolean b) {

    }
    // ---------------------------------------------------------------------------------

}
