package com.torvabex.app.protectedtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.torvabex.app.protectedtools.Clases.Singleton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pranavpandey.android.dynamic.toasts.DynamicToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase esta relacionada con el xml cliente_pantalla_alerta_inteligente
 * Se encarga de configurar la alerta inteligente, lo que hace cuando se activa el interruptor, guarda en las preferencias esa configuración para que se pueda acceder a ella
 * desde cualquier parte de la app... Cuando se desactiva, borra el registro de esa alerta de las preferencias
 */
public class ClientePantallaAlertaInteligente extends AppCompatActivity {

    SwitchCompat switchAlertaInteligente;
    String uuidBeaconPulsado = Singleton.getInstance().getID_Tag_Pulsado();
    ArrayList<String> beaconMajorInteligenteList;
    SharedPreferences spAlertaInteligente;
    SharedPreferences.Editor editorspAlertaInteligente;
    ImageView imgAlertaInteligente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_pantalla_alerta_inteligente);
        switchAlertaInteligente = findViewById(R.id.switchAlertaInteligente);
        imgAlertaInteligente = findViewById(R.id.imgIntheskAlertaInteligente);
        spAlertaInteligente = getSharedPreferences("AlertaInteligenteBeacons", Context.MODE_PRIVATE);
        beaconMajorInteligenteList = new ArrayList<>();
        Gson gson = new Gson();
        // The stored value is a JSON array of strings under the same key as the preferences file;
        // a missing key yields the empty string, which Gson turns into null, handled just below.
        String jsonText = spAlertaInteligente.getString("AlertaInteligenteBeacons", "");
        beaconMajorInteligenteList = gson.fromJson(jsonText, new TypeToken<List<String>>(){}.getType());
        if (beaconMajorInteligenteList == null){
            beaconMajorInteligenteList = new ArrayList<>();
        }

        if (beaconMajorInteligenteList.size() == 0) {
            ocultarImagen();
            // The placeholder "0" makes the saved list non-empty, so later launches take the
            // lookup branch; it never matches a real tag ID unless the ID is literally "0".
            beaconMajorInteligenteList.add("0");
        } else {
            // Entries are the plain tag IDs from Singleton, compared by exact string equality.
            if (containsBeacon(beaconMajorInteligenteList, uuidBeaconPulsado)) {
                mostrarImagen();
                switchAlertaInteligente.setChecked(true);
            } else {
                ocultarImagen();
                switchAlertaInteligente.setChecked(false);
            }
        }


        // Changes only touch the in-memory list; onPause writes it, so leaving the screen (even if
        // the process is later killed without onDestroy) keeps them.
        switchAlertaInteligente.setOnCheckedChangeListener((buttonView, isChecked) -> {
            boolean contieneBeacon = containsBeacon(beaconMajorInteligenteList, uuidBeaconPulsado);

            if(!isChecked){
                ocultarImagen();
                // Only the first matching entry is removed; the add branch below never inserts
                // duplicates, so one removal is enough.
                for (int i = 0; i < beaconMajorInteligenteList.size(); i++){
                    if (uuidBeaconPulsado.equals(beaconMajorInteligenteList.get(i))){
                        beaconMajorInteligenteList.remove(i);
                        break;
                    }
                }
            }else{
                mostrarImagen();
                if (!contieneBeacon){
                    beaconMajorInteligenteList.add(uuidBeaconPulsado);
                }
            }

        });
    }

    /**
     * Persists the whole list with a synchronous commit, overwriting the previous value, including
     * the "0" placeholder. Runs at every pause, which always comes before the process can be killed.
     */
    @Override
    protected void onPause() {
        Gson gson = new Gson();
        String jsonString = gson.toJson(beaconMajorInteligenteList);
        editorspAlertaInteligente = spAlertaInteligente.edit();
        editorspAlertaInteligente.putString("AlertaInteligenteBeacons", jsonString);
        editorspAlertaInteligente.commit();
        super.onPause();
    }

    private void mostrarImagen() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.conf_horario_semifadein);
        animation.reset();
        imgAlertaInteligente.clearAnimation();
        imgAlertaInteligente.startAnimation(animation);
        // Every call shows a toast, so the initial state setup in onCreate also shows one.
        DynamicToast.make(this, getResources().getString(R.string.ai_activado), Color.parseColor("#000000"), Color.parseColor("#ffffff"), Toast.LENGTH_SHORT).show();

    }

    private void ocultarImagen() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.conf_horario_semifadeout);
        animation.reset();
        imgAlertaInteligente.clearAnimation();
        imgAlertaInteligente.startAnimation(animation);
        DynamicToast.make(this, getResources().getString(R.string.ai_desactivado), Color.parseColor("#000000"), Color.parseColor("#ffffff"), Toast.LENGTH_SHORT).show();
    }

    private boolean containsBeacon(List<String> list, String uuidBeaconPulsado){
        return list.stream().anyMatch(item -> item.equals(uuidBeaconPulsado));
    }
}
