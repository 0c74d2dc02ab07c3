/*
 * Shows one beacon picked on an earlier screen and lets the user switch its guardian mode on or
 * off. The beacon's name, model and id arrive as intent extras. The id is checked against the
 * string set stored under "Guardian_List" in the "App_Settings" preferences, which picks the
 * button's label and the confirmation dialog a click opens. After confirmation a LecturaBeacon is
 * created and a progress dialog is shown. A delayed task then looks through the scan results held
 * by Singleton for the beacon with that id, hands it to the reader and updates the stored set. The
 * button and progress dialog are static so the three static methods at the end can post changes to
 * them on the main thread without an instance.
 */
package com.torvabex.app.protectedtools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.LecturaBeacon;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import spencerstudios.com.ezdialoglib.EZDialog;
import spencerstudios.com.ezdialoglib.EZDialogListener;

public class ClientePantallaGuardian extends AppCompatActivity {

    private TextView tvNombreBle, tvModeloBle, tvIrAHorarioGuardian;
    private FloatingActionButton fabAyudaGuardian;

    /**
     * Static so the static methods below can reach them. Each onCreate replaces both, so those
     * methods act on the screen created most recently.
     */
    private static Button btnActivarGuardian;
    private static ProgressDialog pdConectando;

    /**
     * Holds the last scan result whose UUID_major id matched the "mac_pasada" extra.
     */
    private ScanResult scanResultDispositivoEncontrado;

    private Bundle extra_received;
    private Intent intent_received;
    private SharedPreferences shared;
    /**
     * Working copy of the guardian id set, refilled from preferences before each save. The
     * deactivate path clears it first; the activate path does not, so it keeps ids from earlier
     * activations on this screen.
     */
    private ArrayList<String> beaconGuardianList;
    /**
     * Replaced by a new reader on every confirmed click. The delayed tasks read this field when
     * they run, so they use whichever reader is current at that moment.
     */
    private LecturaBeacon lector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_pantalla_guardian);

        intent_received = getIntent();
        extra_received = intent_received.getExtras();
        // Private preference file in which the guardian ids are kept under the "Guardian_List"
        // key.
        shared=this.getSharedPreferences("App_Settings", Context.MODE_PRIVATE);
        beaconGuardianList = new ArrayList<>();
        tvNombreBle = findViewById(R.id.tvNombreBLEPulsadoGuardian);
        tvModeloBle = findViewById(R.id.tvModeloBLEPulsadoGuardian);
        btnActivarGuardian = findViewById(R.id.btnActivarGuardian);
        fabAyudaGuardian = findViewById(R.id.fabAyudaGuardian);
        tvIrAHorarioGuardian = findViewById(R.id.tvIrAHorarioGuardian);
        pdConectando = new ProgressDialog(ClientePantallaGuardian.this);

        tvNombreBle.setText((String) extra_received.get("nombre_pasado"));
        tvModeloBle.setText((String) extra_received.get("modelobeacon_pasado"));

        // When nothing is stored yet, the default one-element set is checked, so the screen starts
        // in the activate state unless the id is already saved.
        if (shared.getStringSet("Guardian_List", Collections.singleton("0")).contains(extra_received.get("mac_pasada"))){
            btnActivarGuardian.setBackgroundResource(R.drawable.btn_desactivar_guardian);
            btnActivarGuardian.setText(getResources().getString(R.string.desactivar_guardian));
        } else {
            btnActivarGuardian.setBackgroundResource(R.drawable.btn_activar_guardian);
            btnActivarGuardian.setText(getResources().getString(R.string.activar_guardian));
        }

        btnActivarGuardian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation is reset and the old one cleared so it restarts from the beginning
                // even if a previous click's animation is still running.
                Animation Btn_Click = AnimationUtils.loadAnimation(ClientePantallaGuardian.this, R.anim.btn_menu_distribuidor);
                Btn_Click.reset();
                btnActivarGuardian.clearAnimation();
                btnActivarGuardian.startAnimation(Btn_Click);

                // Fallback close of the progress dialog, posted 25 000 ms after it is shown, so
                // the dialog does not stay up indefinitely if ocultarCargaGuardian is not called
                // first.
                final Runnable r = new Runnable() {
                    public void run() {
                        pdConectando.dismiss();
                    }
                };

                // The stored set is read again on every click, so the dialog chosen follows the
                // saved state rather than the button's current label.
                if(!shared.getStringSet("Guardian_List", Collections.singleton("0")).contains(extra_received.get("mac_pasada"))){
                    new EZDialog.Builder(ClientePantallaGuardian.this)
                            .setBackgroundColor(Color.parseColor("#474556"))
                            .setTitle(getResources().getString(R.string.activar_guardian_titulo))
                            .setTitleTextColor(Color.parseColor("#FFFFFF"))
                            .setMessage(getResources().getString(R.string.activar_guardian_texto))
                            .setMessageTextColor(Color.parseColor("#FFFFFF"))
                            .setPositiveBtnText(getResources().getString(R.string.activar))
                            .setButtonTextColor(getResources().getColor(R.color.colorNaranja))
                            .setNeutralBtnText(getResources().getString(R.string.no))
                            .OnPositiveClicked(new EZDialogListener() {
                                @Override
                                public void OnClick() {

                                    pdConectando.setMessage(getResources().getString(R.string.conectando_beacon));
                                    // Not cancelable, so back or an outside tap cannot close it;
                                    // only r or ocultarCargaGuardian do.
                                    pdConectando.setCancelable(false);
                                    pdConectando.show();
                                    // Handler() binds to the current thread's looper, which is the
                                    // main one here because dialog button callbacks run on the UI
                                    // thread.
                                    new Handler().postDelayed(r, 25000);
                                    try {
                                        lector = new LecturaBeacon(ClientePantallaGuardian.this);

                                        // Runs one second later on the main thread. The scan list
                                        // is read once, when the task runs, and results added
                                        // after that are not considered.
                                        new Handler(Looper.getMainLooper()).postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ArrayList<ScanResult> auxLi = Singleton.getInstance().getBeaconEscaneados();
                                                        // Walks every entry from last to first and acts on
                                                        // each match, not only the first one.
                                                        for (int i = auxLi.size()-1; i >= 0; i--) {
                                                            // Identificador del beacon: UUID_major
                                                            String mac = BeaconUtils.getUUID(auxLi.get(i).getScanRecord().getBytes()) +
                                                                    "_" +
                                                                    BeaconUtils.getMajor(auxLi.get(i).getScanRecord().getBytes());

                                                            // Both sides use the UUID_major form. For example,
                                                            // if getUUID gives U and getMajor gives 5, the id is
                                                            // "U_5", and it must equal the extra exactly.
                                                            if (mac.equals(extra_received.get("mac_pasada"))) {
                                                                scanResultDispositivoEncontrado = auxLi.get(i);
                                                                lector.guardian(auxLi.get(i));

                                                                String mac2 = BeaconUtils.getUUID(auxLi.get(i).getScanRecord().getBytes()) +
                                                                        "_" +
                                                                        BeaconUtils.getMajor(auxLi.get(i).getScanRecord().getBytes());
                                                                // Skips saving when the id is already in the working
                                                                // list, which happens after an earlier activation on
                                                                // this screen because this path never clears the
                                                                // list.
                                                                if (!beaconGuardianList.contains(mac2)) {
                                                                    Set<String> restore = shared.getStringSet("Guardian_List", Collections.singleton("0"));
                                                                    // The stored set is copied into the list rather than
                                                                    // changed in place. When the key is absent, the
                                                                    // default entry "0" is copied too and saved with the
                                                                    // new id.
                                                                    beaconGuardianList.addAll(restore);
                                                                    beaconGuardianList.add(BeaconUtils.getUUID(auxLi.get(i).getScanRecord().getBytes()) +
                                                                            "_" +
                                                                            BeaconUtils.getMajor(auxLi.get(i).getScanRecord().getBytes()));
                                                                    SharedPreferences.Editor editor = shared.edit();
                                                                    // The HashSet drops duplicates the list can gather
                                                                    // across repeated matches or clicks, since the list
                                                                    // is appended to and not reset on this path.
                                                                    Set<String> set = new HashSet<String>(beaconGuardianList);
                                                                    set.addAll(beaconGuardianList);
                                                                    editor.putStringSet("Guardian_List", set);
                                                                    // apply() updates the in-memory preferences at once
                                                                    // and writes to disk in the background, so the next
                                                                    // getStringSet already sees the new set.
                                                                    editor.apply();
                                                                }

                                                            }
                                                        }
                                                    }
                                                }, 1000);
                                    } catch (Exception e){
                                        // The try covers only the reader's construction and the
                                        // posting. The delayed task runs later, outside it. The
                                        // progress dialog still closes through r, which was posted
                                        // before the try.
                                        Log.e("ActivarGuardian", String.valueOf(e));
                                    }
                                }
                            })
                            .OnNeutralClicked(new EZDialogListener() {
                                @Override
                                public void OnClick() {
                                    // Nothing else happens. The guardian state and stored set are
                                    // unchanged.
                                    return;
                                }
                            })
                            .build();
                } else{
                    new EZDialog.Builder(ClientePantallaGuardian.this)
                            .setBackgroundColor(Color.parseColor("#474556"))
                            .setTitle(getResources().getString(R.string.desactivar_guardian_titulo))
                            .setTitleTextColor(Color.parseColor("#FFFFFF"))
                            .setMessage(getResources().getString(R.string.desactivar_guardian_texto))
                            .setMessageTextColor(Color.parseColor("#FFFFFF"))
                            .setPositiveBtnText(getResources().getString(R.string.si))
                            .setButtonTextColor(getResources().getColor(R.color.colorNaranja))
                            .setNeutralBtnText(getResources().getString(R.string.no))
                            .OnPositiveClicked(new EZDialogListener() {
                                @Override
                                public void OnClick() {

                                    // Without this clear, an id left by an earlier activation on
                                    // this screen would make the contains check below skip the
                                    // removal and the save.
                                    beaconGuardianList.clear();

                                    pdConectando.setMessage(getResources().getString(R.string.conectando_beacon));
                                    pdConectando.setCancelable(false);
                                    pdConectando.show();
                                    new Handler().postDelayed(r, 25000);
                                    try {
                                        lector = new LecturaBeacon(ClientePantallaGuardian.this);

                                        // Same search as the activate path, but two seconds after
                                        // the reader is created, and it calls desactivarGuardian
                                        // on the match.
                                        new Handler(Looper.getMainLooper()).postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ArrayList<ScanResult> auxLi = Singleton.getInstance().getBeaconEscaneados();
                                                        for (int i = auxLi.size()-1; i >= 0; i--) {
                                                            String mac = BeaconUtils.getUUID(auxLi.get(i).getScanRecord().getBytes()) +
                                                                    "_" +
                                                                    BeaconUtils.getMajor(auxLi.get(i).getScanRecord().getBytes());


                                                            if (mac.equals(extra_received.get("mac_pasada"))) {
                                                                scanResultDispositivoEncontrado = auxLi.get(i);
                                                                lector.desactivarGuardian(auxLi.get(i));

                                                                String mac2 = BeaconUtils.getUUID(auxLi.get(i).getScanRecord().getBytes()) +
                                                                        "_" +
                                                                        BeaconUtils.getMajor(auxLi.get(i).getScanRecord().getBytes());
                                                                // After the clear, the first match always passes
                                                                // this check, because the list is refilled only
                                                                // inside it.
                                                                if (!beaconGuardianList.contains(mac2)) {
                                                                    Set<String> restore = shared.getStringSet("Guardian_List", Collections.singleton("0"));
                                                                    beaconGuardianList.addAll(restore);
                                                                    // ArrayList.remove drops the first occurrence. The
                                                                    // list was just refilled from a set, so each stored
                                                                    // id appears once and this removes the id
                                                                    // completely.
                                                                    beaconGuardianList.remove(BeaconUtils.getUUID(auxLi.get(i).getScanRecord().getBytes()) +
                                                                            "_" +
                                                                            BeaconUtils.getMajor(auxLi.get(i).getScanRecord().getBytes()));
                                                                    SharedPreferences.Editor editor = shared.edit();
                                                                    Set<String> set = new HashSet<String>(beaconGuardianList);
                                                                    set.addAll(beaconGuardianList);
                                                                    editor.putStringSet("Guardian_List", set);
                                                                    editor.apply();
                                                                }

                                                            }
                                                        }
                                                    }
                                                }, 2000);
                                    } catch (Exception e){
                                        Log.e("DetenerGuardian", String.valueOf(e));
                                    }
                                }
                            })
                            .OnNeutralClicked(new EZDialogListener() {
                                @Override
                                public void OnClick() {
                                    return;
                                }
                            })
                            .build();
                }
            }
        });

        // The schedule screen receives only the beacon id, not its name or model.
        tvIrAHorarioGuardian.setOnClickListener(v -> {
            Intent siguiente = new Intent(ClientePantallaGuardian.this, ClientePantallaHorarioGuardian.class);
            siguiente.putExtra("mac_pasada", (String) extra_received.get("mac_pasada"));
            startActivity(siguiente);
        });

        fabAyudaGuardian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help dialog without a title bar, built from its own layout. It has no buttons
                // wired here.
                final Dialog dialog = new Dialog(ClientePantallaGuardian.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(com.torvabex.app.protectedtools.R.layout.dialog_ayuda_guardian);

                dialog.show();
            }
        });
    }

    /**
     * Posts to the main looper, so a caller on any thread can close the progress dialog of the
     * latest screen before the 25-second fallback.
     */
    public static void ocultarCargaGuardian() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pdConectando.dismiss();
            }
        });
    }

    /**
     * Gives the button the activate look and text, the same state onCreate shows when the id is
     * not stored. The context is used only to look up the string.
     */
    public static void activarGuardianImagen(final Context c) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                btnActivarGuardian.setBackgroundResource(R.drawable.btn_activar_guardian);
                btnActivarGuardian.setText(c.getResources().getString(R.string.activar_guardian));
            }
        });


    }

    /**
     * Gives the button the deactivate look and text, matching the state onCreate shows when the id
     * is in the stored set. It is posted to the main thread like the other static methods.
     */
    public static void desactivarGuardianImagen(final Context c) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                btnActivarGuardian.setBackgroundResource(R.drawable.btn_desactivar_guardian);
                btnActivarGuardian.setText(c.getResources().getString(R.string.desactivar_guardian));
            }
        });
    }
}
