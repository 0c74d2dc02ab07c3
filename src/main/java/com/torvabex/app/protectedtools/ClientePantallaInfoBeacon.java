/*
 * Shows one protected tool, a TAG_Cliente passed in the launching intent, with its category,
 * machine name, make, model, serial and alert state, and lets the user raise or clear a "lost"
 * alert on the server. onCreate fills the views from that object. When the tag has a beacon, it
 * looks up the battery level in the scan results held by Singleton, tries once more after five
 * seconds, and shows the level through porcetanjeBateria. The alert button picks one of four flows
 * from isBeacon and alertaGlobal; each runs an AsyncTask that POSTs a form to a PHP script and
 * reads back the body, where only "true" counts as success. Most successful flows, and the back
 * key, close this screen and reopen ClienteMenuPrincipal.
 */
package com.torvabex.app.protectedtools;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.LecturaBeacon;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Cliente;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.pranavpandey.android.dynamic.toasts.DynamicToast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import spencerstudios.com.ezdialoglib.EZDialog;
import spencerstudios.com.ezdialoglib.EZDialogListener;

/**
 * Implements InterfazLecturaBeacon so a LecturaBeacon can report back through NombreCambiado,
 * NivelBateriaMac and PTLFinalizado; of the three, only NivelBateriaMac changes anything on this
 * screen.
 */
public class ClientePantallaInfoBeacon extends AppCompatActivity implements InterfazLecturaBeacon {

    private TextView DescripcionTagDialog;
    private TextView NombreBeaconDialog, tvModeloBeaconDialog;
    private TextView MarcaTagDialog, ModeloTagDialog, NSerieTagDialog;
    private Button btnIrEdicion, btnUltimaLocalizacion, btnMarcarComoPerdido, btnCrear, btnCancelar;
    private TextView tvProtegidoDesde, tvAlarmaDesde, tvCreadoPor, tvDescripcionAlarma;
    private LinearLayout lyMarcoAlarma;
    /**
     * The tag being shown. It is read once from the "Tag_Data" extra, and every label, every
     * request parameter and the edit-screen hand-off are taken from this one object.
     */
    private TAG_Cliente tag_cliente_pulsado;
    private ScrollView svTagCliente;
    private ImageView imgFlecha, imgBateria;
    private TextView tvPorcentaje;
    private ProgressBar ProgressBateria;
    private ValueAnimator animator;

    /**
     * Alert state read by the alert button: the text "null" means no alert is active. It is seeded
     * from the tag in onCreate. After a server success the non-beacon flows set it to "nonull" or
     * back to "null", so a second tap without leaving the screen offers the opposite action.
     */
    private String alertaGlobal;

    /**
     * Language code captured once, when the activity object is built. onCreate uses it to pick
     * translated names: "en" and "fr" have their own getters, and any other code falls back to the
     * default fields.
     */
    private final String idioma = Locale.getDefault().getLanguage();

    /**
     * Each of these lists gets exactly one entry in onCreate, the tag's current value. The
     * spinners built on them therefore display that value and nothing else.
     */
    private ArrayList<String> Categoria_List_Tags = new ArrayList<>();
    private ArrayList<String> Nombre_Herramienta_List = new ArrayList<>();

    private Spinner Spinner_Categoria, Spinner_Tipo_Herramienta;

    private EditText etDescripcionAlarma;
    /**
     * First name and surname from Singleton, joined with one space in onCreate; the non-beacon
     * alert requests use it to build the user label.
     */
    private String Nombre_Normal;
    private LinearLayout LLGrupoDialog;

    /**
     * True only when the tag's beacon field is not the text "null". It decides between the beacon
     * and non-beacon alert flows in the button handler.
     */
    private boolean isBeacon = false;
    private Intent intent_received;
    private Bundle extra_received;

    private FloatingActionButton fab_main, fab1_imagenes, fab2_documentos;
    private TextView textview_imagenes, textview_documentos;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock, fade_in, fade_out;
    /**
     * Whether the two secondary floating buttons and their labels are expanded; each of the three
     * FAB click handlers reads it and keeps it in step with the animations.
     */
    private Boolean isOpen = false;
    private View contextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_tag_cliente);

        // The launching intent must carry a TAG_Cliente under "Tag_Data". getExtras returns null
        // when an intent has no extras, and the cast reads whatever object is stored under that
        // key.
        intent_received = getIntent();
        extra_received = intent_received.getExtras();

        tag_cliente_pulsado = (TAG_Cliente) extra_received.get("Tag_Data");

        NombreBeaconDialog = findViewById(R.id.tvBeaconDialog);
        tvModeloBeaconDialog = findViewById(R.id.tvModeloBeaconPulsado);
        tvPorcentaje = findViewById(R.id.tvPorcentaje);
        imgBateria = findViewById(R.id.imgBateria);
        LLGrupoDialog = findViewById(R.id.LLGrupoDialog);
        MarcaTagDialog = findViewById(R.id.tvMarcaDialog);
        ModeloTagDialog = findViewById(R.id.tvModeloDialog);
        NSerieTagDialog = findViewById(R.id.tvNSerieDialog);
        DescripcionTagDialog = findViewById(R.id.tvDescripcionDialog);
        tvProtegidoDesde = findViewById(R.id.tvProtegidoDesde);
        tvAlarmaDesde = findViewById(R.id.tvAlertaDesde);
        tvCreadoPor = findViewById(R.id.tvAlarmaCreadaPor);
        tvDescripcionAlarma = findViewById(R.id.tvDescripcionAlerta);
        lyMarcoAlarma = findViewById(R.id.lyAlarmaActiva);
        Spinner_Categoria = findViewById(R.id.spCategoria);
        Spinner_Tipo_Herramienta = findViewById(R.id.spMaquina);
        btnUltimaLocalizacion = findViewById(R.id.btnUltimaLocalizacionCliente);
        btnIrEdicion = findViewById(R.id.btnIrEdicion);
        btnMarcarComoPerdido = findViewById(R.id.btnMarcarComoPerdidoInfoPant);
        ProgressBateria = findViewById(R.id.ProgressBateria);
        fab_main = findViewById(R.id.fab_mp_cliente);
        fab1_imagenes = findViewById(R.id.fab1_mp_cliente);
        fab2_documentos = findViewById(R.id.fab2_mp_cliente);

        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_anticlock);

        imgFlecha = findViewById(R.id.imgFlecha);

        svTagCliente = findViewById(R.id.svTagCliente);

        fade_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        fade_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadeout);

        contextView = findViewById(android.R.id.content);

        textview_imagenes = findViewById(R.id.tv_Fotos_mp_cliente);
        textview_documentos = findViewById(R.id.tv_Documentos_mp_cliente);

        Nombre_Normal = Singleton.getInstance().getNombre() + " " + Singleton.getInstance().getApellidos();

        // The screen height in pixels decides the scroll hint. Below 1200 px the arrow runs the
        // up-down animation and is later driven by the scroll listener. At 1200 px or more it is
        // made fully transparent, and the listener's height check keeps it hidden.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        if (height < 1200) {
            Animation move_up_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_up_down);
            imgFlecha.startAnimation(move_up_down);
        } else {
            imgFlecha.setAlpha(0f);
        }

        // On short screens, hides the arrow once the content is scrolled more than 200 px and
        // shows it again at 200 or less. For example, scrollY 250 gives alpha 0, and scrollY 120
        // gives alpha 1 again.
        svTagCliente.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            float y = 0;

            @Override
            public void onScrollChanged() {
                if (height < 1200) {

                    if (svTagCliente.getScrollY() > 200) {
                        Log.v("Message", "Scrolls Down");
                        imgFlecha.setAlpha(0f);
                    } else {
                        Log.v("Message", "Scrolls Up");
                        imgFlecha.setAlpha(1f);
                    }
                    y = svTagCliente.getScrollY();
                }
            }
        });

        alertaGlobal = tag_cliente_pulsado.getAlerta();

        // Fills both one-item spinner lists in the device language, taking the category and the
        // machine name from the same language's pair of getters.
        switch (idioma) {
            case "en":
                Categoria_List_Tags.add(tag_cliente_pulsado.getCategoria_en());
                Nombre_Herramienta_List.add(tag_cliente_pulsado.getMaquinaNombre_en());
                break;
            case "fr":
                Categoria_List_Tags.add(tag_cliente_pulsado.getCategoria_fr());
                Nombre_Herramienta_List.add(tag_cliente_pulsado.getMaquinaNombre_fr());
                break;
            default:
                Categoria_List_Tags.add(tag_cliente_pulsado.getCategoria());
                Nombre_Herramienta_List.add(tag_cliente_pulsado.getMaquinaNombre());
        }

        // The alert field holds the text "null" when there is no alert, so the check compares
        // strings rather than testing for a null reference. With an alert, the button shows its
        // unmark text and colours, and the alert box shows the alert date. It also shows the alert
        // description, or a fixed no-description text when that description is empty.
        if (tag_cliente_pulsado.getAlerta().equals("null")) {
            btnMarcarComoPerdido.setText(getResources().getString(R.string.mb_marcar_como_perdido));
            btnMarcarComoPerdido.setBackgroundResource(R.drawable.background_gradient11);
            lyMarcoAlarma.setVisibility(View.GONE);
        } else {
            btnMarcarComoPerdido.setText(getResources().getString(R.string.mb_desmarcar_como_perdido));
            btnMarcarComoPerdido.setBackgroundResource(R.drawable.background_gradient12);
            lyMarcoAlarma.setVisibility(View.VISIBLE);
            tvCreadoPor.setVisibility(View.GONE);
            tvAlarmaDesde.setText(getResources().getString(R.string.alerta_activa_desde) + " " + tag_cliente_pulsado.getFechaAlerta());

            if (!tag_cliente_pulsado.getDescripcionAlerta().equals("")) {
                tvDescripcionAlarma.setText(tag_cliente_pulsado.getDescripcionAlerta());
            } else {
                tvDescripcionAlarma.setText(getResources().getString(R.string.alerta_sin_descripcion));
            }
        }

        // A beacon-linked tag shows its beacon name, its model and a model-specific description
        // for the three known model strings. Any other model string leaves the description text as
        // the layout set it.
        if (!tag_cliente_pulsado.getBeacon().equals("null")) {
            NombreBeaconDialog.setText(tag_cliente_pulsado.getBeacon());
            tvModeloBeaconDialog.setVisibility(View.VISIBLE);
            tvModeloBeaconDialog.setText(tag_cliente_pulsado.getModeloBeacon());
            if (tvModeloBeaconDialog.getText().toString().equals("Pro")) {
                DescripcionTagDialog.setText(getResources().getString(R.string.descripcionPro));
            } else if (tvModeloBeaconDialog.getText().toString().equals("Pro One")) {
                DescripcionTagDialog.setText(getResources().getString(R.string.descripcionProOne));
            } else if (tvModeloBeaconDialog.getText().toString().equals("Pro One+")) {
                DescripcionTagDialog.setText(getResources().getString(R.string.descripcionProOnePlus));
            }
            LLGrupoDialog.setVisibility(View.VISIBLE);
            // Clears the battery icon and text and shows the progress bar. While the bar stays
            // visible, no reading has been applied yet; the five-second retry below checks exactly
            // that.
            imgBateria.setImageDrawable(null);
            tvPorcentaje.setText("");

            ProgressBateria.setVisibility(View.VISIBLE);

            // The reader can call back into this activity through the interface set here. It is
            // also asked directly below for the level stored in a matching scan result.
            LecturaBeacon lector = new LecturaBeacon(this);
            lector.setInterfaz(this);

            // Walks the cached scan results from the last element backwards and stops at the first
            // match. Each result is keyed as UUID + "_" + major, both read from its raw scan
            // record, and the key is compared with the tag ID. Integer.valueOf throws if the
            // reader returns text that is not a number.
            ArrayList<ScanResult> beaconEscaneados = Singleton.getInstance().getBeaconEscaneados();
            for (int i = beaconEscaneados.size() - 1; i >= 0; i--) {
                @SuppressLint("MissingPermission") String EscaneadoUUID = BeaconUtils.getUUID(beaconEscaneados.get(i).getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(beaconEscaneados.get(i).getScanRecord().getBytes());

                if (EscaneadoUUID.equals(tag_cliente_pulsado.getID())) {
                    // The reader method depends on the model string. A matching result for any
                    // other model breaks out without a reading, leaving the progress bar for the
                    // retry to resolve.
                    if (tag_cliente_pulsado.getModeloBeacon().equals("Pro One")) {
                        porcetanjeBateria(Integer.valueOf(lector.GetNivelBateria(beaconEscaneados.get(i))));
                    } else if (tag_cliente_pulsado.getModeloBeacon().equals("Pro") || tag_cliente_pulsado.getModeloBeacon().equals("Pro One+")) {
                        porcetanjeBateria(Integer.valueOf(lector.getNivelBateriaV3V6(beaconEscaneados.get(i))));
                    }
                    break;
                }
            }

            // If the battery level is still unknown after 5 s, look it up again among the scanned beacons
            new Handler(Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        public void run() {
                            // Runs on the main thread after 5000 ms. A visible progress bar means
                            // the first pass applied no level, so the scan list is read again from
                            // Singleton and searched with the same key and model rules.
                            if (ProgressBateria.getVisibility() == View.VISIBLE) {
                                ArrayList<ScanResult> beaconEscaneados = Singleton.getInstance().getBeaconEscaneados();
                                for (int i = beaconEscaneados.size() - 1; i >= 0; i--) {

                                    @SuppressLint("MissingPermission") String EscaneadoUUID = BeaconUtils.getUUID(beaconEscaneados.get(i).getScanRecord().getBytes()) + "_" + BeaconUtils.getMajor(beaconEscaneados.get(i).getScanRecord().getBytes());
                                    if (EscaneadoUUID.equals(tag_cliente_pulsado.getID())) {
                                        if (tag_cliente_pulsado.getModeloBeacon().equals("Pro One")) {
                                            porcetanjeBateria(Integer.valueOf(lector.GetNivelBateria(beaconEscaneados.get(i))));
                                        } else if (tag_cliente_pulsado.getModeloBeacon().equals("Pro") || tag_cliente_pulsado.getModeloBeacon().equals("Pro One+")) {
                                            porcetanjeBateria(Integer.valueOf(lector.getNivelBateriaV3V6(beaconEscaneados.get(i))));
                                        } else {
                                            // Other models have no battery reading to wait for.
                                            ProgressBateria.setVisibility(View.INVISIBLE);
                                        }
                                        // Stops at the first match, like the break in the first
                                        // pass, and skips the unknown-battery state below.
                                        return;
                                    }
                                }
                                // Still no matching scan after the wait, so the bar is hidden and
                                // the unknown-battery text and icon are shown instead.
                                ProgressBateria.setVisibility(View.INVISIBLE);
                                tvPorcentaje.setText(R.string.ErrConexionBateria);
                                imgBateria.setImageResource(R.drawable.battery_unknown);
                            }
                        }
                    }, 5000);

            Log.e("MAX", tag_cliente_pulsado.getMac());
            isBeacon = true;
        } else {
            Log.e("no lo pongo", "");
            // A tag without a beacon hides the battery group and model line and shows the tag's
            // own description instead of a model text.
            LLGrupoDialog.setVisibility(View.GONE);
            tvModeloBeaconDialog.setVisibility(View.GONE);
            isBeacon = false;
            DescripcionTagDialog.setText(tag_cliente_pulsado.getDescripcion());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_categoria, Categoria_List_Tags);
        Spinner_Categoria.setAdapter(dataAdapter);

        // Returning true consumes every touch, so the dropdown never opens. On finger-up a notice
        // says where editing is done, and its OK button only dismisses it.
        Spinner_Categoria.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ClientePantallaInfoBeacon.this, R.style.Theme_AppCompat_Light_Dialog_Alert).create();
                    alertDialog.setTitle(getResources().getString(R.string.aviso_edicion));
                    alertDialog.setMessage(getResources().getString(R.string.para_editar_vaya_a));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();

                }
                return true;
            }
        });


        ArrayAdapter<String> dataAdapter_tipoHerramienta = new ArrayAdapter<String>(this, R.layout.spinner_categoria, Nombre_Herramienta_List);
        Spinner_Tipo_Herramienta.setAdapter(dataAdapter_tipoHerramienta);

        // Same read-only handling as the category spinner: the touch is consumed and the editing
        // notice appears on finger-up.
        Spinner_Tipo_Herramienta.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ClientePantallaInfoBeacon.this, R.style.Theme_AppCompat_Light_Dialog_Alert).create();
                    alertDialog.setTitle(getResources().getString(R.string.aviso_edicion));
                    alertDialog.setMessage(getResources().getString(R.string.para_editar_vaya_a));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
                return true;
            }
        });

        MarcaTagDialog.setText(tag_cliente_pulsado.getMarca());
        ModeloTagDialog.setText(tag_cliente_pulsado.getModelo());
        NSerieTagDialog.setText(tag_cliente_pulsado.getNumSerie());
        // Writes the "since" text, the assignment date and a closing parenthesis into the
        // protection line.
        tvProtegidoDesde.setText((getResources().getString(R.string.desde)) + " " + tag_cliente_pulsado.getFechaAsignacion() + ")");

        // Chooses among four flows. Beacon tags use EZDialog confirmations and a fixed description
        // text; other tags use a custom dialog where the user types the description, plus platform
        // AlertDialogs. In every flow, alertaGlobal equal to "null" means create an alert, and
        // anything else means delete it.
        btnMarcarComoPerdido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBeacon) {
                    if (alertaGlobal.equals("null")) {
                        new EZDialog.Builder(ClientePantallaInfoBeacon.this)
                                .setBackgroundColor(Color.parseColor("#ffffff"))
                                .setTitle(getResources().getString(R.string.mb_marcar_como_perdido))
                                .setTitleTextColor(Color.parseColor("#0C93A0"))
                                .setMessage(getResources().getString(R.string.mb_perdido_explicacion))
                                .setMessageTextColor(Color.parseColor("#0C93A0"))
                                .setPositiveBtnText(getResources().getString(R.string.aceptar))
                                .setButtonTextColor(Color.parseColor("#6e6e6e"))
                                .setNeutralBtnText(getResources().getString(R.string.cancelar))
                                .OnPositiveClicked(new EZDialogListener() {
                                    @Override
                                    public void OnClick() {

                                        // Capitalises only the first letter of the user type, so
                                        // "cliente" becomes "Cliente" and the label reads
                                        // "Cliente: <name> <surname>". The type must not be empty,
                                        // because substring(0, 1) throws on an empty string.
                                        String TipoUsuario = Singleton.getInstance().getTipo_Usuario();
                                        String TipoUsuario_Enviar = TipoUsuario.substring(0, 1).toUpperCase() + TipoUsuario.substring(1);

                                        String NombreDialogLlamada = TipoUsuario_Enviar + ": " + Singleton.getInstance().getNombre() + " " + Singleton.getInstance().getApellidos();
                                        String Descripcion = (getResources().getString(R.string.mb_alerta_descripcion));
                                        // The creator ID is sent as text, and the four values go
                                        // to execute in the order the create task reads them: tag
                                        // ID, user label, description, creator ID.
                                        String ID_Creador_Alarma = String.valueOf(Singleton.getInstance().getID_Usuario());

                                        // The result arrives on the UI thread when the request
                                        // ends: "true" on success, otherwise the server's text,
                                        // "unsuccessful" or "exception".
                                        new AsyncCrearAlertaTag() {
                                            @Override
                                            protected void onPostExecute(String result) {
                                            super.onPostExecute(result);

                                            // On "true" the button switches to its unmark state
                                            // and a confirmation dialog appears; its OK shows a
                                            // toast, closes this screen and reopens the main menu.
                                            // Any other result keeps this screen and shows a
                                            // snackbar for 2500 ms.
                                            if (result.equals("true")) {
                                                //Éxito
                                                btnMarcarComoPerdido.setText(getResources().getString(R.string.mb_desmarcar_como_perdido));
                                                btnMarcarComoPerdido.setBackgroundResource(R.drawable.background_gradient12);

                                                new EZDialog.Builder(ClientePantallaInfoBeacon.this)
                                                        .setBackgroundColor(Color.parseColor("#ffffff"))
                                                        .setTitle(getResources().getString(R.string.comunidad_notificada))
                                                        .setTitleTextColor(Color.parseColor("#0C93A0"))
                                                        .setMessage(getResources().getString(R.string.comunidad_notificada_texto))
                                                        .setMessageTextColor(Color.parseColor("#0C93A0"))
                                                        .setPositiveBtnText(getResources().getString(R.string.ok))
                                                        .setButtonTextColor(Color.parseColor("#6e6e6e"))
                                                        .OnPositiveClicked(() -> {
                                                            DynamicToast.make(ClientePantallaInfoBeacon.this, getResources().getString(R.string.alarma_creada), Color.parseColor("#000000"), Color.parseColor("#FFFFFF"), Toast.LENGTH_LONG).show();
                                                            finish();
                                                            Intent intent = new Intent(ClientePantallaInfoBeacon.this, ClienteMenuPrincipal.class);
                                                            startActivity(intent);
                                                        })
                                                        .build();
                                            } else {
                                                Snackbar.make(contextView, getResources().getString(R.string.no_pudo_crear_alarma), 2500).show();
                                            }
                                            }
                                        }.execute(tag_cliente_pulsado.getID(), NombreDialogLlamada, Descripcion, ID_Creador_Alarma);
                                    }
                                })
                                .OnNeutralClicked(() -> {
                                })
                                .build();
                    } else {
                        // Beacon tag with an active alert: after a yes, the alert is deleted on
                        // the server using the same user label and creator ID rules as creation.
                        new EZDialog.Builder(ClientePantallaInfoBeacon.this)
                                .setBackgroundColor(Color.parseColor("#ffffff"))
                                .setTitle(getResources().getString(R.string.mb_desmarcar_como_perdido))
                                .setTitleTextColor(Color.parseColor("#0C93A0"))
                                .setMessage(getResources().getString(R.string.mb_has_encontrado))
                                .setMessageTextColor(Color.parseColor("#0C93A0"))
                                .setPositiveBtnText(getResources().getString(R.string.si))
                                .setButtonTextColor(Color.parseColor("#6e6e6e"))
                                .setNeutralBtnText(getResources().getString(R.string.no))
                                .OnPositiveClicked(new EZDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        String TipoUsuario = Singleton.getInstance().getTipo_Usuario();
                                        String TipoUsuario_Enviar = TipoUsuario.substring(0, 1).toUpperCase() + TipoUsuario.substring(1);

                                        String NombreDialogLlamada = TipoUsuario_Enviar + ": " + Singleton.getInstance().getNombre() + " " + Singleton.getInstance().getApellidos();
                                        String ID_Creador_Alarma = String.valueOf(Singleton.getInstance().getID_Usuario());

                                        new AsyncEliminarAlertaTag() {
                                            @Override
                                            protected void onPostExecute(String result) {
                                            super.onPostExecute(result);

                                            // On "true" the screen is closed and the main menu
                                            // reopened before the toast is made. Any other result
                                            // keeps this screen and shows the update-failed
                                            // snackbar.
                                            if (result.equals("true")) {
                                                //Éxito
                                                btnMarcarComoPerdido.setText(getResources().getString(R.string.mb_marcar_como_perdido));
                                                btnMarcarComoPerdido.setBackgroundResource(R.drawable.background_gradient11);

                                                finish();
                                                Intent intent = new Intent(ClientePantallaInfoBeacon.this, ClienteMenuPrincipal.class);
                                                startActivity(intent);

                                                DynamicToast.make(ClientePantallaInfoBeacon.this, getResources().getString(R.string.alerta_desactivada), Color.parseColor("#000000"), Color.parseColor("#FFFFFF"), Toast.LENGTH_LONG).show();
                                            } else {
                                                Snackbar.make(contextView, getResources().getString(R.string.no_pudo_actualizar), 2500).show();
                                            }
                                            }
                                        }.execute(tag_cliente_pulsado.getID(), NombreDialogLlamada, ID_Creador_Alarma);
                                    }
                                })
                                .OnNeutralClicked(() -> {
                                })
                                .build();
                    }
                } else {
                    if (alertaGlobal.equals("null")) {

                        // Non-beacon tag without an alert: a dialog with no title collects a
                        // free-text description. Nothing is sent until Crear is tapped, and
                        // Cancelar only dismisses the dialog.
                        Dialog dialog_alarma = new Dialog(ClientePantallaInfoBeacon.this);
                        dialog_alarma.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_alarma.setContentView(R.layout.custom_dialog_descripcion_alarma);

                        etDescripcionAlarma = dialog_alarma.findViewById(R.id.etDescripcionAlarma);

                        btnCancelar = dialog_alarma.findViewById(R.id.btnCancelar);
                        btnCrear = dialog_alarma.findViewById(R.id.btnCrear);

                        dialog_alarma.show();

                        btnCrear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String TipoUsuario = Singleton.getInstance().getTipo_Usuario();
                                String TipoUsuario_Enviar = TipoUsuario.substring(0, 1).toUpperCase() + TipoUsuario.substring(1);

                                // Unlike the beacon flow, this label uses Nombre_Normal, which was
                                // built once in onCreate, instead of reading the names from
                                // Singleton again.
                                String NombreDialogLlamada = TipoUsuario_Enviar + ": " + Nombre_Normal;
                                // Sends exactly what the field holds; an empty field sends an
                                // empty description.
                                String Descripcion = String.valueOf(etDescripcionAlarma.getText());
                                String ID_Creador_Alarma = String.valueOf(Singleton.getInstance().getID_Usuario());

                                new AsyncCrearAlertaTag() {
                                    @Override
                                    protected void onPostExecute(String result) {
                                    super.onPostExecute(result);
                                    if (result.equals("true")) {
                                        dialog_alarma.dismiss();
                                        DynamicToast.make(ClientePantallaInfoBeacon.this, getResources().getString(R.string.alarma_creada), Color.parseColor("#000000"), Color.parseColor("#FFFFFF"), Toast.LENGTH_LONG).show();
                                        btnMarcarComoPerdido.setText(getResources().getString(R.string.mb_desmarcar_como_perdido));
                                        btnMarcarComoPerdido.setBackgroundResource(R.drawable.background_gradient12);
                                        // Any value other than "null" means an alert exists, so
                                        // the next tap of the button on this still-open screen
                                        // goes to the deletion branch.
                                        alertaGlobal = "nonull";

                                        // A follow-up question after creation that back and
                                        // outside touches cannot dismiss. Yes sends the tag ID to
                                        // the call-status script and returns to the main menu on
                                        // "true"; no only closes the question and keeps this
                                        // screen.
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ClientePantallaInfoBeacon.this);
                                        builder.setMessage(getResources().getString(R.string.ser_atendido_por)).setCancelable(false).setPositiveButton(getResources().getString(R.string.si),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        new AsyncActualizarEstadoLlamada() {
                                                            @Override
                                                            protected void onPostExecute(String result) {
                                                            super.onPostExecute(result);
                                                            if (result.equals("true")) {

                                                                Intent intent = new Intent(ClientePantallaInfoBeacon.this, ClienteMenuPrincipal.class);
                                                                finish();
                                                                startActivity(intent);
                                                                // A toast outlives this screen, which has just finished.
                                                                DynamicToast.make(ClientePantallaInfoBeacon.this, getResources().getString(R.string.pronto_nos_pondremos), Color.parseColor("#000000"), Color.parseColor("#FFFFFF"), Toast.LENGTH_LONG).show();

                                                            }
                                                            }
                                                        }.execute(tag_cliente_pulsado.getID());
                                                    }
                                                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                                        android.app.AlertDialog alert = builder.create();
                                        alert.show();

                                    } else {
                                        Snackbar.make(contextView, getResources().getString(R.string.no_pudo_crear_alarma), 2500).show();
                                    }
                                    }
                                }.execute(tag_cliente_pulsado.getID(), NombreDialogLlamada, Descripcion, ID_Creador_Alarma);
                            }
                        });

                        btnCancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_alarma.dismiss();
                            }
                        });
                    } else {
                        // Non-beacon tag with an alert: a yes/no question that cannot be dismissed
                        // by back or outside touch; yes deletes the alert on the server.
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ClientePantallaInfoBeacon.this);
                        builder.setMessage(getResources().getString(R.string.eliminar_alerta)).setCancelable(false).setPositiveButton(getResources().getString(R.string.si),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                            String TipoUsuario = Singleton.getInstance().getTipo_Usuario();
                                            String TipoUsuario_Enviar = TipoUsuario.substring(0, 1).toUpperCase() + TipoUsuario.substring(1);

                                            String NombreDialogLlamada = TipoUsuario_Enviar + ": " + Nombre_Normal;
                                            // The delete task reads three values in this order:
                                            // tag ID, user label and creator ID.
                                            String ID_Creador_Alarma = String.valueOf(Singleton.getInstance().getID_Usuario());

                                            new AsyncEliminarAlertaTag() {
                                                @Override
                                                protected void onPostExecute(String result) {
                                                super.onPostExecute(result);

                                            if (result.equals("true")) {
                                                // Only a delete the server confirmed shows the
                                                // button as "not lost" again.
                                                btnMarcarComoPerdido.setText(getResources().getString(R.string.mb_marcar_como_perdido));
                                                btnMarcarComoPerdido.setBackgroundResource(R.drawable.background_gradient11);
                                                alertaGlobal = "null";
                                                Intent intent = new Intent(ClientePantallaInfoBeacon.this, ClienteMenuPrincipal.class);
                                                finish();
                                                startActivity(intent);
                                                DynamicToast.make(ClientePantallaInfoBeacon.this, getResources().getString(R.string.alerta_desactivada), Color.parseColor("#000000"), Color.parseColor("#FFFFFF"), Toast.LENGTH_LONG).show();
                                            } else {
                                                Snackbar.make(contextView, getResources().getString(R.string.no_pudo_actualizar), 2500).show();
                                            }
                                                }
                                            }.execute(tag_cliente_pulsado.getID(), NombreDialogLlamada, ID_Creador_Alarma);
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        android.app.AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });

        // Hands the same tag object to the edit screen under the "Tag_Data" key this screen reads,
        // then finishes this screen, so it is no longer on the back stack behind the editor.
        btnIrEdicion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientePantallaInfoBeacon.this, ClientePantallaEditarBeacon.class);
                intent.putExtra("Tag_Data", tag_cliente_pulsado);
                finish();
                startActivity(intent);
            }
        });

        // Opens the last-location screen without extras and leaves this screen on the back stack.
        btnUltimaLocalizacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClientePantallaInfoBeacon.this, ClientePantallaUltimaUbicacion.class);
                startActivity(intent);
            }
        });

        // Toggles the floating menu. Opening shows both labels, animates the two sub-buttons in
        // and rotates the main button clockwise; closing reverses each step. Clickability follows
        // the state, so hidden sub-buttons ignore taps.
        fab_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    textview_imagenes.setVisibility(View.INVISIBLE);
                    textview_documentos.setVisibility(View.INVISIBLE);
                    fab2_documentos.startAnimation(fab_close);
                    fab1_imagenes.startAnimation(fab_close);
                    fab_main.startAnimation(fab_anticlock);
                    fab2_documentos.setClickable(false);
                    fab1_imagenes.setClickable(false);
                    isOpen = false;
                } else {
                    textview_imagenes.setVisibility(View.VISIBLE);
                    textview_documentos.setVisibility(View.VISIBLE);
                    fab2_documentos.startAnimation(fab_open);
                    fab1_imagenes.startAnimation(fab_open);
                    fab_main.startAnimation(fab_clock);
                    fab2_documentos.setClickable(true);
                    fab1_imagenes.setClickable(true);
                    isOpen = true;
                }

            }
        });

        // Collapses the menu first if it is open, so the state is consistent on return, then opens
        // the documents screen over this one.
        fab2_documentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    textview_imagenes.setVisibility(View.INVISIBLE);
                    textview_documentos.setVisibility(View.INVISIBLE);
                    fab2_documentos.startAnimation(fab_close);
                    fab1_imagenes.startAnimation(fab_close);
                    fab_main.startAnimation(fab_anticlock);
                    fab2_documentos.setClickable(false);
                    fab1_imagenes.setClickable(false);
                    isOpen = false;
                }
                Intent intent = new Intent(ClientePantallaInfoBeacon.this, PantallaDocumentos.class);
                startActivity(intent);
            }
        });

        // Same collapse step as the documents button, then opens the images screen over this one.
        fab1_imagenes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    textview_imagenes.setVisibility(View.INVISIBLE);
                    textview_documentos.setVisibility(View.INVISIBLE);
                    fab2_documentos.startAnimation(fab_close);
                    fab1_imagenes.startAnimation(fab_close);
                    fab_main.startAnimation(fab_anticlock);
                    fab2_documentos.setClickable(false);
                    fab1_imagenes.setClickable(false);
                    isOpen = false;
                }

                Intent intent = new Intent(ClientePantallaInfoBeacon.this, PantallaImagenes.class);
                startActivity(intent);
            }
        });


    }

    /**
     * Back always lands on the main menu: this screen is finished and ClienteMenuPrincipal is
     * started explicitly before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ClientePantallaInfoBeacon.this, ClienteMenuPrincipal.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Interface callback; this screen takes no action when it fires.
     */
    @Override
    public void NombreCambiado(boolean isCambiado) {

    }

    /**
     * Reader callback carrying the level as text. Only the Pro One model is displayed; other
     * models just hide the progress bar. "-1" shows the unknown text and icon. Otherwise it
     * applies the same thresholds as porcetanjeBateria, so "72" shows 72% with the full icon and
     * "9" the change icon. Text that is not a number makes parseInt throw.
     */
    @Override
    public void NivelBateriaMac(String Nivel) {
        if (tag_cliente_pulsado.getModeloBeacon().equals("Pro One")) {
            Log.e("Bateria recibida", Nivel);
            ProgressBateria.setVisibility(View.INVISIBLE);
            if (Nivel.equals("-1")) {
                tvPorcentaje.setText(R.string.ErrConexionBateria);
                imgBateria.setImageResource(R.drawable.battery_unknown);
            } else {
                tvPorcentaje.setText(Nivel + "%");
                if (Integer.parseInt(Nivel) >= 70) {
                    imgBateria.setImageResource(R.drawable.battery_full);
                } else if (Integer.parseInt(Nivel) >= 40) {
                    imgBateria.setImageResource(R.drawable.battery_medium);
                } else if (Integer.parseInt(Nivel) >= 10) {
                    imgBateria.setImageResource(R.drawable.battery_low);
                } else {
                    imgBateria.setImageResource(R.drawable.battery_change);
                }
            }
        } else {
            ProgressBateria.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Interface callback that leaves this screen unchanged.
     */
    @Override
    public void PTLFinalizado(boolean isFinalizado) {

    }

    /**
     * Shows a numeric level for the three known model strings, and in every branch hides the
     * progress bar, which the five-second retry reads as done. -1 shows the unknown text and icon.
     * Otherwise: 70 and up is full, 40 to 69 medium, 10 to 39 low, below 10 change; for example,
     * 55 gives "55%" with the medium icon. A null argument throws when unboxed for the comparison.
     */
    public void porcetanjeBateria(Integer Nivel) {
        if (tag_cliente_pulsado.getModeloBeacon().equals("Pro") || tag_cliente_pulsado.getModeloBeacon().equals("Pro One") || tag_cliente_pulsado.getModeloBeacon().equals("Pro One+")) {
            Log.e("Bateria recibida", String.valueOf(Nivel));
            ProgressBateria.setVisibility(View.INVISIBLE);
            if (Nivel == -1) {
                tvPorcentaje.setText(R.string.ErrConexionBateria);
                imgBateria.setImageResource(R.drawable.battery_unknown);
            } else {
                tvPorcentaje.setText(Nivel + "%");
                if (Nivel >= 70) {
                    imgBateria.setImageResource(R.drawable.battery_full);
                } else if (Nivel >= 40) {
                    imgBateria.setImageResource(R.drawable.battery_medium);
                } else if (Nivel >= 10) {
                    imgBateria.setImageResource(R.drawable.battery_low);
                } else {
                    imgBateria.setImageResource(R.drawable.battery_change);
                }
            }
        } else {
            ProgressBateria.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * POSTs a new alert to Crear_Alerta_Tag.php with four parameters: tag ID, user label,
     * description and creator ID. It shows a progress dialog that the user cannot cancel while the
     * request runs. Callers override onPostExecute and call super first, so the dialog closes
     * before they change the screen.
     */
    private class AsyncCrearAlertaTag extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(ClientePantallaInfoBeacon.this);
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.creando_alerta));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The endpoint is the base URL from Singleton followed by the script name. If they
                // do not form a valid URL, the task ends here with "exception".
                url = new URL(Singleton.getInstance().getURL() + "Crear_Alerta_Tag.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Waits up to 10 s to connect and up to 15 s for data. A timeout surfaces as an
                // IOException and yields "exception".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Form-encoded body: getEncodedQuery gives name=value pairs joined by "&" with the
                // values percent-encoded, so a space in the user label goes out as "%20". params
                // must hold four entries, or the indexing throws.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID_Encontrado_Tag", params[0])
                        .appendQueryParameter("Usuario", params[1])
                        .appendQueryParameter("Descripcion", params[2])
                        .appendQueryParameter("ID_Creador_Alarma", params[3]);

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                // Writing and closing the stream sends the body, which has to happen before the
                // response code is read below.
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                if (conn != null) conn.disconnect();
                return "exception";
            }

            try {
                // Reads the body only on HTTP 200, joining lines without separators, so a body
                // "true\n" becomes "true" and passes the callers' check. Any other status gives
                // "unsuccessful", and a read error gives "exception". The finally block
                // disconnects after the return value has been computed.
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());

                } else {
                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                conn.disconnect();
            }
        }

        /**
         * Runs on the UI thread whatever the result: it closes the progress dialog and calls
         * DistribuidorPantallaClientes.deleteCache for this activity.
         */
        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();
            DistribuidorPantallaClientes.deleteCache(ClientePantallaInfoBeacon.this);
        }
    }

    /**
     * POSTs only the tag ID to Actualizar_Llamada_Tag.php, with the same URL, timeout and result
     * rules as the create task. It never shows a progress dialog.
     */
    private class AsyncActualizarEstadoLlamada extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(ClientePantallaInfoBeacon.this);
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL(Singleton.getInstance().getURL() + "Actualizar_Llamada_Tag.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID_Encontrado_Tag", params[0]);

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                if (conn != null) conn.disconnect();
                return "exception";
            }

            try {
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());

                } else {
                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Only clears the cache; the caller's override decides what the returned text means.
            DistribuidorPantallaClientes.deleteCache(ClientePantallaInfoBeacon.this);
        }
    }

    /**
     * POSTs the tag ID to Get_CreadoPor.php and returns the body, "unsuccessful" or "exception" by
     * the same rules as the other tasks. Its own onPostExecute does nothing with the result.
     */
    private class AsyncSacarNombreDeQuienActivoLaAlarma extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL(Singleton.getInstance().getURL() + "Get_CreadoPor.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID_Encontrado_Tag", params[0]);

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                if (conn != null) conn.disconnect();
                return "exception";
            }

            try {
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());

                } else {
                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Deletes the alert through Eliminar_Alerta_Tag.php with tag ID, user label and creator ID, in
     * that order. The progress dialog that cannot be cancelled, the result strings and the cache
     * clearing work as in the create task.
     */
    private class AsyncEliminarAlertaTag extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(ClientePantallaInfoBeacon.this);
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.eliminando_alerta));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL(Singleton.getInstance().getURL() + "Eliminar_Alerta_Tag.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Three parameters here; params must hold at least three entries, in the order the
                // delete flows pass them.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID_Encontrado_Tag", params[0])
                        .appendQueryParameter("Usuario", params[1])
                        .appendQueryParameter("ID_Creador_Alarma", params[2]);

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                if (conn != null) conn.disconnect();
                return "exception";
            }

            try {
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());

                } else {
                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the progress dialog and clears the cache before the caller's override runs,
            // since the overrides call super first.
            pdLoading.dismiss();
            DistribuidorPantallaClientes.deleteCache(ClientePantallaInfoBeacon.this);
        }
    }
}
