/*
 * Lets the user turn double push on or off for the tag chosen in Singleton and set the phone
 * number tied to it. The state is one flat string list kept as JSON in the DoblePushCambiados
 * preferences: each tag id is followed by its number, and a lone "0" comes first when the stored
 * list was empty. onCreate loads the list and sets the switch and inputs. The switch listener and
 * the text watcher edit the list in memory, and onPause writes it back. Turning the switch on asks
 * for call and overlay permissions; the contact button goes through READ_CONTACTS to a phone
 * picker.
 */
package com.torvabex.app.protectedtools;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvabex.app.protectedtools.Clases.Singleton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Esta clase esta relacionada con el xml cliente_pantalla_doble_push
 * Se encarga de configurar la doble push manejando los elementos de la pantalla
 */
public class ClientePantallaDoblePush extends AppCompatActivity {

    SwitchCompat switchDoblePush;
    /**
     * Read when the activity is constructed, so the screen keeps the tag that was pressed at that
     * moment.
     */
    String uuidBeaconPulsado = Singleton.getInstance().getID_Tag_Pulsado();
    /**
     * Flat list of id and number pairs; the code keeps each number at the index right after its
     * id. The "0" placeholder has no partner.
     */
    ArrayList<String> beaconMajorCambiadoList;
    SharedPreferences configDoblePushPreferences;
    SharedPreferences.Editor editorConfigDoblePushPreferences;
    RelativeLayout rlConfiguracionDoblePush;
    ImageButton imgbContactos;
    /**
     * Serves as the READ_CONTACTS permission code and also as the picker's activity result code.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 2;
    EditText etNumeroContacto;
    /**
     * Request code for the overlay settings screen; onActivityResult has no branch of its own for
     * it.
     */
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2323;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cliente_pantalla_doble_push);

        switchDoblePush = findViewById(R.id.switchDoblePush);
        rlConfiguracionDoblePush = findViewById(R.id.rlConfiguracionDoblePush);
        etNumeroContacto = findViewById(R.id.etNumeroContacto);
        imgbContactos = findViewById(R.id.imgbContactos);

        configDoblePushPreferences = getSharedPreferences("DoblePushCambiados", Context.MODE_PRIVATE);
        beaconMajorCambiadoList = new ArrayList<>();
        Gson gson = new Gson();
        String jsonText = configDoblePushPreferences.getString("DoblePushCambiados", "");
        beaconMajorCambiadoList = gson.fromJson(jsonText, new TypeToken<List<String>>(){}.getType());
        // Guards against Gson returning null for the stored text.
        if (beaconMajorCambiadoList == null){
            beaconMajorCambiadoList = new ArrayList<>();
        }

        // An empty list starts with the "0" placeholder, so the pairs that follow begin at index
        // 1.
        if (beaconMajorCambiadoList.size() == 0) {
            deshabilitarDoblePush();
            beaconMajorCambiadoList.add("0");
        }else{
            Log.e("SIZEE", String.valueOf(beaconMajorCambiadoList.size()));
        }
        //DESHABILITAR O HABILITAR ELEMENTOS DE LA DOBLE PUSH SEGUN SI ESTA HABILITADA EN ESTE BEACON O NO
        for (int i = 0; i < beaconMajorCambiadoList.size(); i++){
            if (uuidBeaconPulsado.equals(beaconMajorCambiadoList.get(i))){
                habilitarDoblePush();
                // The switch listener and the text watcher are added only after this loop, so
                // these setChecked and setText calls do not write back into the list.
                switchDoblePush.setChecked(true);
                etNumeroContacto.setText(beaconMajorCambiadoList.get(i+1));
                break;
            }else{
                deshabilitarDoblePush();
                switchDoblePush.setChecked(false);
            }
        }

        //CUANDO SE ACTIVE EL DOBLE PUSH, AÑADIR EL NUMERO DE TELEFONO SI ES QUE NO EXISTE JUNTO CON EL BEACON EN LA LISTA
        //OCULTAR EL DOBLE PUSH SI NO ESTA ACTIVADO
        switchDoblePush.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Taken before any change, so the on branch knows whether a pair for this tag already
            // exists.
            boolean contieneBeacon = containsBeacon(beaconMajorCambiadoList, uuidBeaconPulsado);

            if(!isChecked){
                deshabilitarDoblePush();
                for (int i = 0; i < beaconMajorCambiadoList.size(); i++){
                    if (uuidBeaconPulsado.equals(beaconMajorCambiadoList.get(i))){
                        // The number at i+1 goes first. Removing i first would shift the number
                        // down to i, and the second call would then remove the next tag's id
                        // instead.
                        beaconMajorCambiadoList.remove(i+1);
                        beaconMajorCambiadoList.remove(i);
                        break;
                    }
                }
            }else{

                habilitarDoblePush();
                //SOLO SE RELLENAN LOS DATOS SI NO LO ESTABAN ANTES
                if (!contieneBeacon){
                    // A new pair takes whatever the field shows now, possibly empty; later edits
                    // update it through the watcher.
                    beaconMajorCambiadoList.add(uuidBeaconPulsado);
                    beaconMajorCambiadoList.add(etNumeroContacto.getText().toString());
                }
                //PEDIR PERMISO PARA HACER LLAMADAS
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    // Asks for CALL_PHONE only if it is missing. onRequestPermissionsResult acts
                    // only on the contacts code, so this answer is not checked.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
                checkStartPermissionRequest();
            }

        });
        imgbContactos.setOnClickListener(view->{
            //OBTENER NUMERO DE CONTACTO DE LA AGENDA
            requestContactPermission();
        });

        // Added after the initial load, so only later edits, typed or set by the contact picker,
        // reach the list.
        etNumeroContacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //ACTUALIZAR NUMERO DEL CONTACTO SEGUN ANDA ESCRIBIENDO
                if (beaconMajorCambiadoList.contains(uuidBeaconPulsado)){
                    for (int i = 0; i < beaconMajorCambiadoList.size(); i++){
                        if (uuidBeaconPulsado.equals(beaconMajorCambiadoList.get(i))){
                            beaconMajorCambiadoList.set(i + 1, etNumeroContacto.getText().toString());
                            break;
                        }
                    }
                }
                else{
                    beaconMajorCambiadoList.add(uuidBeaconPulsado);
                    beaconMajorCambiadoList.add(etNumeroContacto.getText().toString());
                }

            }
        });
    }

    // Saved at every pause, which always comes before the process can be killed.
    @Override
    protected void onPause() {
        Gson gson = new Gson();
        String jsonString = gson.toJson(beaconMajorCambiadoList);
        editorConfigDoblePushPreferences = configDoblePushPreferences.edit();
        editorConfigDoblePushPreferences.putString("DoblePushCambiados", jsonString);
        editorConfigDoblePushPreferences.commit();
        super.onPause();
    }

    /**
     * Fades the settings block out and disables both inputs, so the number and the contact button
     * cannot change while double push is off.
     */
    private void deshabilitarDoblePush(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.conf_horario_semifadeout);
        animation.reset();
        rlConfiguracionDoblePush.clearAnimation();
        rlConfiguracionDoblePush.startAnimation(animation);
        etNumeroContacto.setEnabled(false);
        imgbContactos.setEnabled(false);
    }
    /**
     * Reverse of deshabilitarDoblePush: fades the block in and enables the field and the contact
     * button.
     */
    private void habilitarDoblePush(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.conf_horario_semifadein);
        animation.reset();
        rlConfiguracionDoblePush.clearAnimation();
        rlConfiguracionDoblePush.startAnimation(animation);
        etNumeroContacto.setEnabled(true);
        imgbContactos.setEnabled(true);
    }

    /**
     * FUNCION QUE SE ENCARGA DE PEDIR PERMISOS Y ABRIR LA AGENDA
     */
    public void requestContactPermission() {
        // COMPROBAR SI SE TIENEN los permisos necesarios
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            // A rationale is due after an earlier denial. The dialog explains why, and the
            // permission request fires once the dialog is dismissed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.contactos_permiso_titulo));
                // A null listener only dismisses, so OK, back and outside taps all lead to the
                // request in onDismiss.
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setMessage(getResources().getString(R.string.contactos_permiso_cuerpo));
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                                PERMISSIONS_REQUEST_READ_CONTACTS);
                    }
                });
                builder.show();
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        } else {
            // El permiso fue concedido y se abre la agenda
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // Code 1 sends the picked row to the contacts branch of onActivityResult.
            startActivityForResult(pickContactIntent, PERMISSIONS_REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {

            // An empty result array, as from a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(pickContactIntent, PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                Toast.makeText(this, getResources().getString(R.string.contactos_permiso_quitado), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, whether from the picker or from the overlay settings
        // screen, is only logged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
                Cursor cursor = null;
                try {
                    // Picks from the phone data table, so the returned row carries a NUMBER
                    // column; any failure, including a null cursor, is caught and only logged,
                    // and the cursor is closed either way.
                    Uri contactUri = data.getData();
                    String[] projection = null;
                    String selection = null;
                    String[] selectionArgs = null;
                    String sortOrder = null;
                    cursor = getContentResolver().query(contactUri, projection,
                            selection, selectionArgs, sortOrder);
                    cursor.moveToFirst();
                    int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String number = cursor.getString(column);
                    // This setText fires the watcher, which stores the picked number beside the
                    // tag id or appends a new pair.
                    etNumeroContacto.setText(number);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }
    /**
     * PIDE EL PERMISO PARA MOSTRARSE SOBRE OTRAS APLICACIONES (ANDROID 6 EN ADELANTE)
     * SI AUN NO SE HA CONCEDIDO
     */
    public void checkStartPermissionRequest() {
        // Overlay permission is a runtime setting only from Android 6, so earlier versions skip
        // the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // The settings screen reports back to onActivityResult, which has no branch for
                // this code.
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Exact string match over every entry, ids and numbers alike.
     */
    private boolean containsBeacon(List<String> list, String uuidBeaconPulsado){
        return list.stream().anyMatch(item -> item.equals(uuidBeaconPulsado));
    }

}
