package com.torvabex.app.protectedtools;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.torvabex.app.protectedtools.Clases.Horario;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the schedule of one beacon, identified by the "mac_pasada" extra, inside the JSON list
 * saved under "Horarios" in SharedPreferences. Start and duration are both stored as minutes since
 * midnight.
 */
public class ClientePantallaHorarioGuardian extends AppCompatActivity {

    //Creación de variables para el manejo del horario
    private int indexBeaconActual;
    private String macPasada;
    private SwitchCompat switchHorario;
    private RelativeLayout rlConfigHorario;
    private TimePicker tpInicio;
    private Intent intent_received;
    private Bundle extra_received;
    private NumberPicker npHora, npMinuto;
    private Integer time1, time2, time3, time4;
    private SharedPreferences configHorarioPreferences;
    private SharedPreferences.Editor editorConfigHorarioPreferences;

    //Arraylist que almacena todos los horarios antiguos, en el caso de que se hayan modificado.
    private ArrayList<Horario> arrayListHorario = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_pantalla_horario_guardian);

        //Inicializamos los valores de todas las variables.
        switchHorario = findViewById(R.id.switchHorarioGuardian);
        rlConfigHorario = findViewById(R.id.rlConfiguracionHorario);
        tpInicio = findViewById(R.id.tpHoraInicio);
        npHora = findViewById(R.id.npHora);
        npMinuto = findViewById(R.id.npMinuto);

        //Con esta función le ponemos valores a los minutos y a las horas que puede seleccionar en las number picker.
        npHora.setMinValue(0);
        npHora.setMaxValue(23);
        npHora.setOnValueChangedListener(onValueChangeListener);

        npMinuto.setMinValue(0);
        npMinuto.setMaxValue(59);
        npMinuto.setOnValueChangedListener(onValueChangeListener);

        //Recibimos la key del beacon seleccionado.
        intent_received = getIntent();
        extra_received = intent_received.getExtras();
        // A missing extra turns into the text "null" through String.valueOf, which then matches no
        // saved schedule.
        macPasada = String.valueOf(extra_received.get("mac_pasada"));

        //Comprobamos si tiene algún horario configurado previamente, en caso de que lo tenga le sacamos esos valores.
        configHorarioPreferences = getSharedPreferences("Horarios", MODE_PRIVATE);
        Gson gson = new Gson();
        String json = configHorarioPreferences.getString("Horarios", "");
        Type type2 = new TypeToken<List<Horario>>() {
        }.getType();
        // An empty stored string makes Gson return null, handled just below.
        arrayListHorario = gson.fromJson(json, type2);
        if (arrayListHorario == null) {
            arrayListHorario = new ArrayList<>();
        }
        // json is never null here because "" is the default, so Log.e does not receive a null
        // message.
        Log.e("HORARIOOS", json);
        //Comprobamos si el tamaño del arraylist horario está vacía ya que eso significa que es un beacon nuevo y no está configurado.
        if(arrayListHorario.size()==0){
            //Si está vacía, deshabilitamos el horario.
            deshabilitarHorario();
        }
        //Recorremos el arraylist con todos los horarios para sacar los valores de este beacon.
        for (int i = 0; i < arrayListHorario.size(); i++) {
            // Records are matched by MAC compared against getMajorBeacon, and only the first match
            // is used.
            if (macPasada.equals(arrayListHorario.get(i).getMajorBeacon())) {
                //En cuanto encuentra que el MajorBeacon del horario seleccionado coincide con este lo guardamos.
                indexBeaconActual= i;
                //Sacamos la hora de inicio y pasamos a horas y minutos
                int horas = (arrayListHorario.get(i).getHoraInicio()/ 60);
                int minutos = (arrayListHorario.get(i).getHoraInicio() % 60);
                //Le ponemos estos datos al time picker.
                tpInicio.setHour(horas);
                tpInicio.setMinute(minutos);
                //Sacamo la duración del horario y lo pasamos a horas y minutos
                int horas2 = (arrayListHorario.get(i).getHoraFin() / 60);
                int minutos2 = (arrayListHorario.get(i).getHoraFin() % 60);
                //Le ponemos estos datos a los numberpicker.
                npHora.setValue(horas2);
                npMinuto.setValue(minutos2);
                //Comprobamos si el horario de este beacon está activo sacando el valor del getHorarioActivo
                if (arrayListHorario.get(i).getHorarioActivo()) {
                    //Si esta a true, habilitamos el horario y ponemos el switch en true.
                    habilitarHorario();
                    switchHorario.setChecked(true);
                } else {
                    //Desabilitamos los horarios
                    deshabilitarHorario();
                    switchHorario.setChecked(false);
                }
                //Cuando ya hemos encontrado el beacon, salimos del bucle.
                break;
            }
            else {
                // Every record before the match also triggers this, so the panel may be disabled
                // several times before the match sets the final state.
                deshabilitarHorario();
            }
        }

        //Método que se llama cuando cambia de true a false, y de false a true el switch.
        //En el caso de que el beacon no se encuentre en el arraylist, significa que es un beacon nuevo.
        //En el caso de que si, habrá que actualizar los datos y modificarlos.
        switchHorario.setOnCheckedChangeListener((compoundButton, b) -> {
            //Variable que almacena el valor de si el beacon se encuentra o no en el arraylist de Horarios.
            boolean beaconEncontrado = containsBeacon(arrayListHorario, macPasada);
            //Comprobamos si el switch ha cambiado a true o no.
            if (b) {
                //Habilitamos el horario.
                habilitarHorario();
                //En el caso de que no lo encuentre, significa que es un beacon nuevo y habrá que añadirlo por primera vez al arraylist.
                if (!beaconEncontrado) {
                    //Añadimos el beacon por primera vez con los valores actuales de los numberpicker, un activo en true y su MAC
                    arrayListHorario.add(new Horario(true, macPasada, (npHora.getValue() * 60), npMinuto.getValue()));
                    // indexBeaconActual defaults to 0. Turning the switch off before this beacon
                    // has any record therefore touches record 0, or throws if the list is empty.
                    indexBeaconActual = arrayListHorario.size() - 1;
                } else {
                    //En el caso de que se encuentre, significa que ya está añadido y solo hay que cambiar la variable horarioActivo a true.
                    arrayListHorario.get(indexBeaconActual).setHorarioActivo(true);
                }
            } else {
                //En el caso de que lo que se haya modificado sea que se ha pasado a false, habrá que deshabilitar el horario.
                deshabilitarHorario();
                //Y marcamos el horario de este beacon como inactivo.
                arrayListHorario.get(indexBeaconActual).setHorarioActivo(false);
            }
        });

        //Ponemos el timepicker con momento del día de 24 horas.
        tpInicio.setIs24HourView(true);
        //Esta función sirve para que cuando se cambie algún valor del timepicker queden guardados las nuevas horas y pase a MINUTOS.
        tpInicio.setOnTimeChangedListener((timePicker, i, i1) -> {
            // Minutes since midnight, for example 14:30 gives 870. It is only logged; onPause
            // reads the picker again.
            time1 = (i * 60 + i1); //Int Inicio
            Log.e("INICIO", "" + time1);
        });

    }
    //Este método será el resultante de las number picker al cambiar de valor y conoceremos el número de minutos que ha seleccionado;
    NumberPicker.OnValueChangeListener onValueChangeListener = (numberPicker, i, i1) -> {
        Log.e("NUMERO ELEGIDO", String.valueOf(numberPicker.getValue()));
        if (numberPicker == npHora) {
            // Duration in minutes, combining the changed picker with the other one. Only logged;
            // onPause reads the pickers directly.
            time3 = (numberPicker.getValue() * 60) + npMinuto.getValue(); //Int Duracion
        } else {
            time3 = (npHora.getValue() * 60) + numberPicker.getValue(); //Int Duracion
        }
        Log.e("DURACION", time3 + "");
    };

    //Este método será el resultante al marcharse y cambiar a otra activity y se colocará en el arrayList, para luego guardarlo en memoria interna.
    @Override
    protected void onPause() {
        // Saving happens at every pause, which always comes before the process can be killed, so
        // no change is lost.
        boolean Existe = containsBeacon(arrayListHorario, macPasada);
        Log.e("EL VALOR", String.valueOf(Existe));
        if (Existe) {
            for (int i = 0; i < arrayListHorario.size(); i++) {
                if (macPasada.equals(arrayListHorario.get(i).getMajorBeacon())) {
                    //En cuanto encuentra que el MajorBeacon del horario seleccionado coincide con este lo guardamos.
                    //Sacamos la hora de inicio y pasamos a horas y minutos y lo pasamos a minutos en total.
                    arrayListHorario.get(i).setHoraInicio(tpInicio.getMinute() + (tpInicio.getHour() * 60));
                    //Multiplicamos la hora por 60 ya que lo tenemos en minutos y sumamos los minutos, para tener un tiempo total.
                    arrayListHorario.get(i).setHoraFin(npMinuto.getValue() + (npHora.getValue() * 60));
                    //Guardamos el arraylist con todos los horarios con los ajustes ya hechos en la memoria interna.
                    Gson gson = new Gson();
                    String json = gson.toJson(arrayListHorario);
                    Log.e("DENTRO", "HORARIOS = " + json);
                    editorConfigHorarioPreferences = configHorarioPreferences.edit();
                    // apply is asynchronous, and this first apply removes the key separately. The
                    // following putString plus apply stores the new list.
                    editorConfigHorarioPreferences.remove("Horarios").apply();
                    editorConfigHorarioPreferences.putString("Horarios", json);
                    editorConfigHorarioPreferences.apply();
                    //Cuando ya hemos encontrado el beacon, salimos del bucle.
                    break;
                }
            }
        } else {
            // A beacon never switched on is not in the list; the unchanged list is written back,
            // so its picker values are dropped.
            Gson gson = new Gson();
            String json = gson.toJson(arrayListHorario);
            Log.e("FUERA", "HORARIOS = " + json);
            editorConfigHorarioPreferences = configHorarioPreferences.edit();
            editorConfigHorarioPreferences.remove("Horarios").apply();
            editorConfigHorarioPreferences.putString("Horarios", json);
            editorConfigHorarioPreferences.apply();
        }

        super.onPause();
    }

    private void deshabilitarHorario() {
        Animation A = AnimationUtils.loadAnimation(this, R.anim.conf_horario_semifadeout);
        A.reset();
        rlConfigHorario.clearAnimation();
        rlConfigHorario.startAnimation(A);
        tpInicio.setEnabled(false);
        npHora.setEnabled(false);
        npMinuto.setEnabled(false);
    }
    private void habilitarHorario() {
        Animation A = AnimationUtils.loadAnimation(this, R.anim.conf_horario_semifadein);
        A.reset();
        rlConfigHorario.clearAnimation();
        rlConfigHorario.startAnimation(A);
        tpInicio.setEnabled(true);
        npHora.setEnabled(true);
        npMinuto.setEnabled(true);
    }

    //Este método es el responsable de mirar si en el Arraylist Horarios, del SharedPreferences, se encuentra en algún momento el Major de un beacon.
    private boolean containsBeacon(List<Horario> list, String nuevoMajor) {
        // A stored record with a null MajorBeacon makes equals throw here.
        return list.stream().anyMatch(o -> o.getMajorBeacon().equals(nuevoMajor));
    }
}
