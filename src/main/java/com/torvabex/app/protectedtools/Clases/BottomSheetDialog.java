/*
 * Shows a bottom sheet menu for one tag passed in the fragment arguments: a header with its
 * category and beacon details, a button that turns the tag's lost alert on or off on the server,
 * and a twelve-row list that opens other screens. The header, the button and several rows depend
 * on two tag fields, where the literal string "null" in the model field means no beacon and in the
 * alert field means no alert. The button runs one of two inner AsyncTask subclasses, which post to
 * a server script behind a progress dialog. The caller's onPostExecute override changes the button
 * and the tag only when the reply is exactly "true". List rows are handled by position, so the
 * order in which icons and labels are added must match the click switch.
 */
package com.torvabex.app.protectedtools.Clases;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.torvabex.app.protectedtools.Ajustes;
import com.torvabex.app.protectedtools.ClientePantallaAlertaInteligente;
import com.torvabex.app.protectedtools.ClientePantallaBusca;
import com.torvabex.app.protectedtools.ClientePantallaCamara;
import com.torvabex.app.protectedtools.ClientePantallaDoblePush;
import com.torvabex.app.protectedtools.ClientePantallaEditarBeacon;
import com.torvabex.app.protectedtools.ClientePantallaGuardian;
import com.torvabex.app.protectedtools.ClientePantallaHistorialBeacon;
import com.torvabex.app.protectedtools.ClientePantallaInfoBeacon;
import com.torvabex.app.protectedtools.ClientePantallaTemperatura;
import com.torvabex.app.protectedtools.ClientePantallaUltimaUbicacion;
import com.torvabex.app.protectedtools.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import spencerstudios.com.ezdialoglib.EZDialog;
import spencerstudios.com.ezdialoglib.EZDialogListener;

/**
 * Bottom sheet fragment whose whole UI and behaviour are set up in onCreateView. The two nested
 * tasks perform the network calls for the lost button, and getTheme supplies the sheet style.
 */
public class BottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Builds the sheet for the tag stored under "bundle_data". requireArguments throws if the
     * fragment was given no arguments, so the caller must set a bundle holding a TAG_Cliente under
     * that key before showing the sheet. All listeners are wired here and capture the same tag
     * object, so changes made by one handler are seen by the others.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        v.setBackgroundResource(R.drawable.rounded_background_sheet);

        // Final so the anonymous listeners below can capture it. The alert callbacks change this
        // object in place, and the adapter gets the same reference.
        final TAG_Cliente tag_cliente_pulsado = (TAG_Cliente) requireArguments().getSerializable("bundle_data");

        // Two parallel lists: the icon drawable resource IDs stored as decimal strings, and the
        // localized labels. Index i in both describes list row i.
        ArrayList<String> arrayListes = new ArrayList<String>();
        ArrayList<String> arrayListTexte = new ArrayList<String>();

        TextView CatTipoBeacon = v.findViewById(R.id.tvCatTipoMB);
        TextView NombreBeacon = v.findViewById(R.id.tvNombreBeaconMB);
        TextView TipoBeacon = v.findViewById(R.id.tvTipoBeaconMB);

        Button btnMarcarComoPerdido = v.findViewById(R.id.btnMarcarComoPerdido);

        ListView ListViewMenuBeacon = v.findViewById(R.id.lvMB);

        // Rows are appended in the exact order the item click switch expects: 0 smart alarm, 1
        // last location, 2 info, 3 edit, 4 history, 5 search, 6 guardian, 7 temperature, 8 remote
        // photo, 9 double push, 10 settings, 11 help. Inserting or moving a row shifts every later
        // position and sends clicks to the wrong screen.
        arrayListes.add(Integer.toString(R.drawable.ic_alarma_inteligente));
        arrayListTexte.add(getResources().getString(R.string.mb_alarma));

        arrayListes.add(Integer.toString(R.drawable.ic_menu_ltimaubicacin));
        arrayListTexte.add(getResources().getString(R.string.mb_location));

        arrayListes.add(Integer.toString(R.drawable.ic_informacin));
        arrayListTexte.add(getResources().getString(R.string.mb_informacion));

        arrayListes.add(Integer.toString(R.drawable.ic_editar));
        arrayListTexte.add(getResources().getString(R.string.mb_editar));

        arrayListes.add(Integer.toString(R.drawable.ic_historial));
        arrayListTexte.add(getResources().getString(R.string.mb_historial));

        arrayListes.add(Integer.toString(R.drawable.ic_busca));
        arrayListTexte.add(getResources().getString(R.string.mb_busca));

        arrayListes.add(Integer.toString(R.drawable.ic_menu_modoguardin));
        arrayListTexte.add(getResources().getString(R.string.mb_guardian));

        arrayListes.add(Integer.toString(R.drawable.ic_termometro));
        arrayListTexte.add(getResources().getString(R.string.mb_temperatura));

        arrayListes.add(Integer.toString(R.drawable.ic_fotoremota));
        arrayListTexte.add(getResources().getString(R.string.mb_selfie));

        arrayListes.add(Integer.toString(R.drawable.ic_double_push));
        arrayListTexte.add(getResources().getString(R.string.mb_config_doble_push));

        arrayListes.add(Integer.toString(R.drawable.ic_menu_configuracin));
        arrayListTexte.add(getResources().getString(R.string.mb_configuracion));

        arrayListes.add(Integer.toString(R.drawable.ic_menu_ayuda));
        arrayListTexte.add(getResources().getString(R.string.mb_ayuda));

        // Only the language part of the default locale is used, so a device set to a regional
        // French locale still yields "fr". The header reads "Category (machine name)". "en" and
        // "fr" use the translated getters, and every other language falls back to the base fields.
        String currentLanguage = Locale.getDefault().getLanguage();

        switch (currentLanguage) {
            case "en":
                CatTipoBeacon.setText(tag_cliente_pulsado.getCategoria_en() + " (" + tag_cliente_pulsado.getMaquinaNombre_en() + ")");
                break;

            case "fr":
                CatTipoBeacon.setText(tag_cliente_pulsado.getCategoria_fr() + " (" + tag_cliente_pulsado.getMaquinaNombre_fr() + ")");
                break;

            default:
                CatTipoBeacon.setText(tag_cliente_pulsado.getCategoria() + " (" + tag_cliente_pulsado.getMaquinaNombre() + ")");
                break;
        }

        // The model is compared with the text "null", not with a Java null reference. A tag
        // without a beacon hides the name, the model and the lost button. Rows 0 and 5 through 9
        // then also ignore clicks, because each of them checks the same condition.
        if(tag_cliente_pulsado.getModeloBeacon().equals("null")){
            NombreBeacon.setVisibility(View.GONE);
            TipoBeacon.setVisibility(View.GONE);
            btnMarcarComoPerdido.setVisibility(View.GONE);
        }else{
            NombreBeacon.setText(tag_cliente_pulsado.getBeacon());
            TipoBeacon.setText(tag_cliente_pulsado.getModeloBeacon());
        }

        // The alert field decides which action the button offers. "null" gives the mark-as-lost
        // text on gradient11, and anything else gives the unmark text on gradient12. The success
        // callbacks below set these same text and background pairs, so both places must change
        // together.
        if(tag_cliente_pulsado.getAlerta().equals("null")){
            btnMarcarComoPerdido.setText(getContext().getResources().getString(R.string.mb_marcar_como_perdido));
            btnMarcarComoPerdido.setBackgroundResource(R.drawable.background_gradient11);
        }else{
            btnMarcarComoPerdido.setText(getContext().getResources().getString(R.string.mb_desmarcar_como_perdido));
            btnMarcarComoPerdido.setBackgroundResource(R.drawable.background_gradient12);
        }

        // The list sits inside a parent that scrolls. On ACTION_DOWN the parent is told not to
        // steal the gesture, so the list can scroll itself, and on ACTION_UP the parent may
        // intercept again. The event is still passed to the list's own onTouchEvent, so scrolling
        // and item clicks keep working.
        ListViewMenuBeacon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                // Returning true marks the event as consumed after the list has already handled it
                // above.
                return true;
            }
        });

        // The branch is chosen from the tag's alert value at click time, not at creation time.
        // Because the success callbacks rewrite that value, repeated successful clicks alternate
        // between marking and unmarking.
        btnMarcarComoPerdido.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        if(tag_cliente_pulsado.getAlerta().equals("null")){

                            // A confirmation dialog comes first, and nothing is sent to the server
                            // unless the positive button is pressed. The neutral button only
                            // closes the dialog.
                            new EZDialog.Builder(getContext())
                                    .setBackgroundColor(Color.parseColor("#ffffff"))
                                    .setTitle(getContext().getResources().getString(R.string.mb_marcar_como_perdido))
                                    .setTitleTextColor(Color.parseColor("#0C93A0"))
                                    .setMessage(getContext().getResources().getString(R.string.mb_perdido_explicacion))
                                    .setMessageTextColor(Color.parseColor("#0C93A0"))
                                    .setPositiveBtnText(getContext().getResources().getString(R.string.aceptar))
                                    .setButtonTextColor(Color.parseColor("#6e6e6e"))
                                    .setNeutralBtnText(getContext().getResources().getString(R.string.cancelar))
                                    .OnPositiveClicked(new EZDialogListener() {
                                        @Override
                                        public void OnClick() {
                                            // Builds the user label: the user type with its first
                                            // character upper-cased, then ": ", the first name and
                                            // the surnames. For example, type "cliente" gives
                                            // "Cliente: " followed by the name. substring(0, 1)
                                            // needs a user type at least one character long,
                                            // otherwise it throws.
                                            String Nombre = Singleton.getInstance().getTipo_Usuario().substring(0, 1).toUpperCase() + Singleton.getInstance().getTipo_Usuario().substring(1);
                                            String Usuario = Nombre + ": " + Singleton.getInstance().getNombre() + " " + Singleton.getInstance().getApellidos();
                                            // The localized description is both sent to the server
                                            // and, on success, stored on the tag, so both sides
                                            // hold the same text.
                                            String Alerta = getContext().getResources().getString(R.string.mb_alerta_descripcion);
                                            String ID_Creador_Notificacion = String.valueOf(Singleton.getInstance().getID_Usuario());

                                            // The execute arguments are read by position in
                                            // doInBackground: params[0] tag ID, [1] user label,
                                            // [2] description, [3] creator ID. Reordering them
                                            // here or there sends fields under the wrong names.
                                            new AsyncCrearAlertaTag() {
                                                @Override
                                                protected void onPostExecute(String respuesta) {
                                                // The answer arrives here on the main thread, after
                                                // the task's own onPostExecute closes the progress
                                                // dialog. It is the raw server body, "exception" or
                                                // "unsuccessful". Only a body that is exactly "true"
                                                // changes the local state; any other result leaves
                                                // the button and the tag unchanged and says so.
                                                super.onPostExecute(respuesta);

                                                if(respuesta.equals("true")){
                                                    btnMarcarComoPerdido.setText(getContext().getResources().getString(R.string.mb_desmarcar_como_perdido));
                                                    btnMarcarComoPerdido.setBackgroundResource(R.drawable.background_gradient12);
                                                    // The alert field is set to the tag's own ID. That
                                                    // value is no longer "null", so the next click takes
                                                    // the unmark branch without reloading the tag.
                                                    tag_cliente_pulsado.setAlerta(tag_cliente_pulsado.getID());
                                                    Date d = Calendar.getInstance().getTime();
                                                    // Stamps the alert with the device's current time,
                                                    // formatted in the default locale, so the local copy
                                                    // of the tag shows an alert date without another
                                                    // server call.
                                                    SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
                                                    String formattedDate = df.format(d);
                                                    tag_cliente_pulsado.setFechaAlerta(formattedDate);
                                                    tag_cliente_pulsado.setDescripcionAlerta(Alerta);

                                                    // Only informs the user that the community was
                                                    // notified. Its OK handler is empty, so pressing it
                                                    // just closes the dialog.
                                                    new EZDialog.Builder(getContext())
                                                            .setBackgroundColor(Color.parseColor("#ffffff"))
                                                            .setTitle(getContext().getResources().getString(R.string.comunidad_notificada))
                                                            .setTitleTextColor(Color.parseColor("#0C93A0"))
                                                            .setMessage(getContext().getResources().getString(R.string.comunidad_notificada_texto))
                                                            .setMessageTextColor(Color.parseColor("#0C93A0"))
                                                            .setPositiveBtnText(getContext().getResources().getString(R.string.ok))
                                                            .setButtonTextColor(Color.parseColor("#6e6e6e"))
                                                            .OnPositiveClicked(() -> {

                                                            })
                                                            .build();
                                                } else {
                                                    // Here v is the clicked button from onClick, and its
                                                    // root view hosts the snackbar. 2500 is a custom
                                                    // duration in milliseconds.
                                                    Snackbar.make(v.getRootView(), getContext().getResources().getString(R.string.no_pudo_crear_alarma), 2500).show();
                                                }

                                                }
                                            }.execute(tag_cliente_pulsado.getID(), Usuario, Alerta, ID_Creador_Notificacion);
                                        }
                                    })
                                    .OnNeutralClicked(() -> {

                                    }).build();

                        }else{

                            new EZDialog.Builder(getContext())
                                    .setBackgroundColor(Color.parseColor("#ffffff"))
                                    .setTitle(getContext().getResources().getString(R.string.mb_desmarcar_como_perdido))
                                    .setTitleTextColor(Color.parseColor("#0C93A0"))
                                    .setMessage(getContext().getResources().getString(R.string.mb_has_encontrado))
                                    .setMessageTextColor(Color.parseColor("#0C93A0"))
                                    .setPositiveBtnText(getContext().getResources().getString(R.string.si))
                                    .setButtonTextColor(Color.parseColor("#6e6e6e"))
                                    .setNeutralBtnText(getContext().getResources().getString(R.string.no))
                                    .OnPositiveClicked(new EZDialogListener() {
                                        @Override
                                        public void OnClick() {
                                            String Nombre = Singleton.getInstance().getTipo_Usuario().substring(0, 1).toUpperCase() + Singleton.getInstance().getTipo_Usuario().substring(1);
                                            String Usuario = Nombre + ": " + Singleton.getInstance().getNombre() + " " + Singleton.getInstance().getApellidos();
                                            String ID_Creador_Notificacion = String.valueOf(Singleton.getInstance().getID_Usuario());

                                            // The remove request sends the same tag ID and user
                                            // label as the create request, but no description. Its
                                            // answer arrives in onPostExecute on the main thread.
                                            new AsyncEliminarAlertaTag() {
                                                @Override
                                                protected void onPostExecute(String respuesta) {
                                                super.onPostExecute(respuesta);

                                                // Only a reply exactly equal to "true" clears the
                                                // alert locally. Any other reply, including
                                                // "exception" and "unsuccessful", leaves the button
                                                // and the tag as they were and shows nothing.
                                                if(respuesta.equals("true")){

                                                    btnMarcarComoPerdido.setText(getContext().getResources().getString(R.string.mb_marcar_como_perdido));
                                                    btnMarcarComoPerdido.setBackgroundResource(R.drawable.background_gradient11);
                                                    // Setting the literal "null" restores the no-alert
                                                    // marker checked at creation and on click, so the
                                                    // next click offers marking again.
                                                    tag_cliente_pulsado.setAlerta("null");

                                                    // Resources come from the fragment here, while the
                                                    // create path reads them through getContext.
                                                    Snackbar.make(v.getRootView(), BottomSheetDialog.this.getResources().getString(R.string.alerta_desactivada), 2500).show();
                                                }

                                                }
                                            }.execute(tag_cliente_pulsado.getID(), Usuario, ID_Creador_Notificacion);

                                        }
                                    }).OnNeutralClicked(() -> {

                            }).build();
                        }
                    }
                }
        );

        // The adapter receives both parallel lists and the tag object. Its row order is the order
        // of the lists built above.
        CustomAdapterMenuBeacon listViewAdapter = new CustomAdapterMenuBeacon(getContext(), arrayListes, arrayListTexte, tag_cliente_pulsado);
        ListViewMenuBeacon.setAdapter(listViewAdapter);

        // i is the row position and matches the insertion order of the lists. The row ID l is not
        // used.
        ListViewMenuBeacon.setOnItemClickListener((AdapterView<?> adapterView, View view, int i, long l) -> {

            switch (i){
                // Smart alarm: opens only for tags with a beacon. No extras are passed, and the
                // sheet stays open.
                case 0:

                    if(!tag_cliente_pulsado.getModeloBeacon().equals("null")){
                        startActivity(new Intent(getContext(), ClientePantallaAlertaInteligente.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;

                case 1:

                    // The last-location screen receives the tag ID under "mac_pasada", the beacon
                    // name and the model. The model is also stored in Singleton before the launch.
                    // Rows 5, 6 and 7 repeat the same extras and the same Singleton call, so their
                    // key names must stay identical.
                    Intent Ultima_Ubicacion = new Intent(getContext(), ClientePantallaUltimaUbicacion.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Ultima_Ubicacion.putExtra("mac_pasada", tag_cliente_pulsado.getID());
                    Ultima_Ubicacion.putExtra("nombre_pasado", tag_cliente_pulsado.getBeacon());
                    Ultima_Ubicacion.putExtra("modelobeacon_pasado", tag_cliente_pulsado.getModeloBeacon());

                    Singleton.getInstance().setModeloBeacon(tag_cliente_pulsado.getModeloBeacon());

                    startActivity(Ultima_Ubicacion);
                    BottomSheetDialog.this.dismiss();

                    break;

                case 2:

                    // The whole tag is passed as a Serializable under "Tag_Data". The hosting
                    // activity is finished before the sheet is dismissed, and the edit and history
                    // rows do the same.
                    Intent informacin = new Intent(getContext(),ClientePantallaInfoBeacon.class);
                    informacin.putExtra("Tag_Data", tag_cliente_pulsado);
                    startActivity(informacin);
                    getActivity().finish();
                    BottomSheetDialog.this.dismiss();
                    break;

                case 3:

                    Intent editar = new Intent(getContext(),ClientePantallaEditarBeacon.class);
                    editar.putExtra("Tag_Data", tag_cliente_pulsado);
                    startActivity(editar);
                    getActivity().finish();
                    BottomSheetDialog.this.dismiss();
                    break;

                case 4:

                    // History opens with no extras, so it gets nothing about the tapped tag from
                    // this sheet.
                    startActivity(new Intent(getContext(),ClientePantallaHistorialBeacon.class));
                    getActivity().finish();
                    BottomSheetDialog.this.dismiss();
                    break;

                case 5:

                    // Search uses the same extras and the same Singleton step as the last-location
                    // row, but only for tags with a beacon.
                    if(!tag_cliente_pulsado.getModeloBeacon().equals("null")) {
                        Intent busca = new Intent(getContext(), ClientePantallaBusca.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        busca.putExtra("mac_pasada", tag_cliente_pulsado.getID());
                        busca.putExtra("nombre_pasado", tag_cliente_pulsado.getBeacon());
                        busca.putExtra("modelobeacon_pasado", tag_cliente_pulsado.getModeloBeacon());

                        Singleton.getInstance().setModeloBeacon(tag_cliente_pulsado.getModeloBeacon());

                        startActivity(busca);
                        BottomSheetDialog.this.dismiss();
                    }
                    break;

                case 6:

                    if(!tag_cliente_pulsado.getModeloBeacon().equals("null")){
                        // Reads the "guardian" flag from the default shared preferences, which is
                        // false when it was never saved. With the flag on, the guardian screen
                        // opens with the usual extras. With it off, a dialog offers to open
                        // Ajustes, and the sheet is dismissed only when the user chooses to go
                        // there.
                        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getContext());

                        boolean ModoGuardian = preferences.getBoolean("guardian", false);
                        if (ModoGuardian){
                            Intent guardian = new Intent(getContext(),ClientePantallaGuardian.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            guardian.putExtra("mac_pasada", tag_cliente_pulsado.getID());
                            guardian.putExtra("nombre_pasado", tag_cliente_pulsado.getBeacon());
                            guardian.putExtra("modelobeacon_pasado", tag_cliente_pulsado.getModeloBeacon());

                            Singleton.getInstance().setModeloBeacon(tag_cliente_pulsado.getModeloBeacon());

                            startActivity(guardian);
                            BottomSheetDialog.this.dismiss();
                        }else {
                            new EZDialog.Builder(getContext())
                                    .setBackgroundColor(Color.parseColor("#474556"))
                                    .setTitle(getContext().getResources().getString(R.string.modo_guardian_off))
                                    .setTitleTextColor(Color.parseColor("#FFFFFF"))
                                    .setMessage(getContext().getResources().getString(R.string.texto_encender_guardian))
                                    .setMessageTextColor(Color.parseColor("#FFFFFF"))
                                    .setPositiveBtnText(getContext().getResources().getString(R.string.ir))
                                    .setButtonTextColor(Color.parseColor("#0C93A0"))
                                    .setNeutralBtnText(getContext().getResources().getString(R.string.cerrar))
                                    .OnPositiveClicked(new EZDialogListener() {
                                        @Override
                                        public void OnClick() {
                                            Intent AlarmaGuardian = new Intent(getContext(),Ajustes.class);
                                            startActivity(AlarmaGuardian);
                                            BottomSheetDialog.this.dismiss();
                                        }
                                    }).OnNeutralClicked(() -> {

                            }).build();
                        }
                    }
                    break;

                case 7:

                    if(!tag_cliente_pulsado.getModeloBeacon().equals("null")){
                        // Temperature opens only for the model strings "Pro" and "Pro One+",
                        // compared exactly and case-sensitively. Any other beacon model gets a
                        // dialog whose positive button opens a product page in the browser, and
                        // the sheet stays open.
                        if(tag_cliente_pulsado.getModeloBeacon().equals("Pro") || tag_cliente_pulsado.getModeloBeacon().equals("Pro One+")) {
                            Intent temperatura = new Intent(getContext(), ClientePantallaTemperatura.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            temperatura.putExtra("mac_pasada", tag_cliente_pulsado.getID());
                            temperatura.putExtra("nombre_pasado", tag_cliente_pulsado.getBeacon());
                            temperatura.putExtra("modelobeacon_pasado", tag_cliente_pulsado.getModeloBeacon());

                            Singleton.getInstance().setModeloBeacon(tag_cliente_pulsado.getModeloBeacon());

                            startActivity(temperatura);
                            BottomSheetDialog.this.dismiss();

                        }else{
                            new EZDialog.Builder(getContext())
                                    .setBackgroundColor(Color.parseColor("#474556"))
                                    .setTitle(getContext().getResources().getString(R.string.bmb_inthesk))
                                    .setTitleTextColor(Color.parseColor("#FFFFFF"))
                                    .setMessage(getContext().getResources().getString(R.string.modelo_no_compatible_temperatura))
                                    .setMessageTextColor(Color.parseColor("#FFFFFF"))
                                    .setPositiveBtnText(getContext().getResources().getString(R.string.ver_modelos))
                                    .setButtonTextColor(Color.parseColor("#0C93A0"))
                                    .setNeutralBtnText(getContext().getResources().getString(R.string.cerrar))
                                    .OnPositiveClicked(new EZDialogListener() {
                                        @Override
                                        public void OnClick() {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tagmaker.example/categoria-producto/modelos/modelo-pro/"));
                                            startActivity(intent);
                                        }
                                    }).OnNeutralClicked(() -> {

                            }).build();
                        }
                    }
                    break;

                case 8:

                    if(!tag_cliente_pulsado.getModeloBeacon().equals("null")){
                        // A flag is set in Singleton before the camera screen starts. The sheet is
                        // not dismissed.
                        Singleton.getInstance().setEstaEnSelfie(true);
                        Intent intent_Selfie = new Intent(getContext(), ClientePantallaCamara.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent_Selfie);
                    }
                    break;

                case 9:

                    if(!tag_cliente_pulsado.getModeloBeacon().equals("null")){
                        // Double push opens with no extras and leaves the sheet open.
                        Intent DoblePush = new Intent(getContext(), ClientePantallaDoblePush.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(DoblePush);
                    }
                    break;

                case 10:

                    // Settings opens and the sheet closes. This is the same Ajustes screen the
                    // guardian dialog leads to.
                    startActivity(new Intent(getContext(),Ajustes.class));
                    BottomSheetDialog.this.dismiss();

                    break;

                case 11:

                    // Help opens a web page with ACTION_VIEW through the hosting activity, then
                    // closes the sheet.
                    Intent Web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tagmaker.example/"));
                    getActivity().startActivity(Web);
                    BottomSheetDialog.this.dismiss();
                    break;
            }
        });

        return v;
    }

    /**
     * Supplies the style resource the dialog is built with, which gives the sheet its look.
     */
    @Override
    public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }

    /**
     * Sends the create-alert request. The progress dialog is built from the fragment context when
     * the task object is created, so the task must be created while the fragment is attached. The
     * run order is: onPreExecute shows the dialog, doInBackground posts, then onPostExecute closes
     * it. The result is the server body, "exception" for URL or I/O failures, or "unsuccessful"
     * for a non-200 status.
     */
    private class AsyncCrearAlertaTag extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        /**
         * Created in the field initializer, on the thread that constructs the task, which here is
         * the main thread inside a click handler.
         */
        ProgressDialog pdLoading = new ProgressDialog(getContext());
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //this method will be running on UI thread
            pdLoading.setMessage(getResources().getString(R.string.creando_alerta));
            // Not cancelable, so the user cannot dismiss the dialog while the request runs. It
            // closes only in onPostExecute.
            pdLoading.setCancelable(false);
            pdLoading.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL()+"Crear_Alerta_Tag.php");

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                // Setup HttpURLConnection class to send and receive data from the server
                conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are in milliseconds: 15 s to wait for data and 10 s to connect.
                // When they expire, an IOException ends the task with "exception".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");

                // setDoInput and setDoOutput method depict handling of both send and receive
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Build the POST body parameters
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID_Encontrado_Tag", params[0])
                        .appendQueryParameter("Usuario", params[1])
                        .appendQueryParameter("Descripcion", params[2])
                        .appendQueryParameter("ID_Creador_Alarma", params[3]);

                String query = builder.build().getEncodedQuery();

                // Open connection for sending data
                OutputStream os = conn.getOutputStream();
                // The body is written as UTF-8. Closing the writer flushes it and closes the
                // connection's output stream before the response is read.
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                // conn may still be null if openConnection itself failed, hence the check before
                // disconnecting.
                if (conn != null) conn.disconnect();
                return "exception";
            }

            try {

                // Reading the status code waits for the server's response. Only 200 counts as
                // success, and for any other status the body is not read.
                int response_code = conn.getResponseCode();

                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // readLine drops line terminators, so a body of "true" followed by a newline
                    // becomes exactly "true". That is the form the caller's equals check needs. A
                    // multi-line body is joined with no separators.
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
                // Runs after every path in this last try, including both returns, so the
                // connection is released whether the reply was read, rejected or failed.
                conn.disconnect();
            }
        }

        /**
         * Only closes the progress dialog. Callers that override onPostExecute must call super
         * first, as both overrides above do, or the non-cancelable dialog stays on screen.
         */
        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();
        }
    }

    /**
     * Sends the remove-alert request. It mirrors the create task but posts to a different script
     * and takes three parameters: tag ID, user label and creator ID. Its results are the same: the
     * body, "exception" or "unsuccessful".
     */
    private class AsyncEliminarAlertaTag extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        ProgressDialog pdLoading = new ProgressDialog(getContext());
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //this method will be running on UI thread
            pdLoading.setMessage(getResources().getString(R.string.eliminando_alerta));
            pdLoading.setCancelable(false);
            pdLoading.show();

        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL()+"Eliminar_Alerta_Tag.php");

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                // Setup HttpURLConnection class to send and receive data from the server
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");

                // setDoInput and setDoOutput method depict handling of both send and receive
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Build the POST body parameters
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID_Encontrado_Tag", params[0])
                        .appendQueryParameter("Usuario", params[1])
                        .appendQueryParameter("ID_Creador_Alarma", params[2]);

                String query = builder.build().getEncodedQuery();

                // Open connection for sending data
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

                // Only HTTP 200 leads to reading the body. Any other status returns
                // "unsuccessful", which the caller treats like every non-"true" reply.
                int response_code = conn.getResponseCode();

                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // Lines are joined without separators, so a "true" body followed by a newline
                    // still compares equal to "true" in the caller.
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
                // Disconnects on every exit from this try, including both returns and the
                // exception path.
                conn.disconnect();
            }
        }

        /**
         * Closes the progress dialog. The unmark callback calls super before checking the reply,
         * so the dialog closes whatever the outcome.
         */
        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();
        }
    }
}
