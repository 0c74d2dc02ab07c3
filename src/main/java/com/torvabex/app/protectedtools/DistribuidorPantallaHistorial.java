/*
 * Builds a distributor's tag history screen: onCreate sets up a boom menu whose button index
 * chooses the next screen, then starts a task that posts the user's ID to a server script and
 * fills the main list from the returned JSON array. When that load finishes, it prepares one
 * reusable dialog and a click listener. Tapping a row whose tag has a client starts a second task
 * for that tag's history, which fills the dialog's list and shows it. Both tasks block the screen
 * with a non-cancelable progress dialog and clear the app cache when they end. The fields shared
 * between the callbacks are the dialog's list, its adapter, its background animation and the last
 * tapped tag ID.
 */
package com.torvabex.app.protectedtools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Animation.BoomEnum;
import com.torvabex.app.protectedtools.BoomButtons.BoomButton;
import com.torvabex.app.protectedtools.BoomButtons.TextOutsideCircleButton;
import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsHistorialDistribuidor;
import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsHistorialTagPulsado;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Distribuidor;
import com.torvabex.app.protectedtools.Clases.TAG_Historial;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistribuidorPantallaHistorial extends AppCompatActivity {

    private TextView tvAvisoLegal, tvTituloHistorial, tvIDTagHistorial, tvTextoAvisoLegal;
    private Button btnCerrarAvisoLegal;
    /**
     * ID is the logged-in user's ID as text and is sent as the only POST parameter of the list
     * request. ID_Encontrado_Tag is set on each tap before the history task starts, and is read
     * when that task finishes to title the dialog.
     */
    private String ID, ID_Encontrado_Tag;
    private ListView listviewHistorialTags, listviewHistorialTagPulsado;
    private View contextView;
    private BoomMenuButton bmb;
    /**
     * Stays null until the first list result arrives, which is why onResume and onPause check for
     * null before using it.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Kept in a field only so onDestroy can reach the task's progress dialog.
     */
    private AsyncListarTagsDistribuidor asyncListarTags;

    //Adapter del ListView con el historial del TAG pulsado
    private CustomAdapterTagsHistorialTagPulsado cus_historial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distribuidor_pantalla_historial);

        tvTituloHistorial = findViewById(R.id.tvTituloHistorialTags);
        contextView = findViewById(android.R.id.content);

        listviewHistorialTags = findViewById(R.id.listviewHistorialTags);

        bmb = findViewById(R.id.bmb);

        tvAvisoLegal = findViewById(R.id.tvAvisoLegal);
        // OR-ing the underline bit into the current flags keeps whatever paint flags the layout
        // already set.
        tvAvisoLegal.setPaintFlags(tvAvisoLegal.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        bmb.setBoomEnum(BoomEnum.RANDOM);
        bmb.setButtonHorizontalMargin(100);
        bmb.setButtonVerticalMargin(100);
        // ARGB string: alpha 0x99 (153 of 255, about 60%) over black, so the screen behind the
        // open menu is darkened but stays visible.
        bmb.setDimColor(Color.parseColor("#99000000"));
        bmb.setShowDuration(800);
        bmb.setHideDuration(600);
        bmb.setDelay(100);
        bmb.setFrames(120);
        bmb.setUse3DTransformAnimation(true);
        // Runs once per piece that the menu's layout defines. Builders are added in index order,
        // so the index later passed to onClicked matches the case numbers in changeBoomButton.
        // Indexes above 7 add nothing.
        for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++) {
            switch (i) {
                case 0:
                    // Every button gets the same text size, text height and rotating image, and
                    // differs only in label, color and icon.
                    TextOutsideCircleButton.Builder builder0 = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_menu_principal))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorPrimerBoton)
                            .normalImageRes(R.drawable.home);
                    bmb.addBuilder(builder0);
                    break;
                case 1:
                    TextOutsideCircleButton.Builder builder1 = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_perfil))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorSegundoBoton)
                            .normalImageRes(R.drawable.perfil);
                    bmb.addBuilder(builder1);
                    break;
                case 2:
                    TextOutsideCircleButton.Builder builder2 = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_tags))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorTercerBoton)
                            .normalImageRes(R.drawable.tag);
                    bmb.addBuilder(builder2);
                    break;
                case 3:
                    TextOutsideCircleButton.Builder builder3 = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_historial))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorCuartoBoton)
                            .normalImageRes(R.drawable.alarma_boton);
                    bmb.addBuilder(builder3);
                    break;
                case 4:
                    TextOutsideCircleButton.Builder builder4 = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_clientes))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorQuintoBoton)
                            .normalImageRes(R.drawable.clientes);
                    bmb.addBuilder(builder4);
                    break;
                case 5:
                    // Only this button sets a text width of 300, which gives its label more
                    // horizontal room than the others.
                    TextOutsideCircleButton.Builder builder5 = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_stock))
                            .textSize(20)
                            .textHeight(75)
                            .textWidth(300)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorSextoBoton)
                            .normalImageRes(R.drawable.stock);
                    bmb.addBuilder(builder5);
                    break;
                case 6:
                    TextOutsideCircleButton.Builder builder6 = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_distribuidores))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorSeptimoBoton)
                            .normalImageRes(R.drawable.distribuidores);
                    bmb.addBuilder(builder6);
                    break;
                case 7:
                    TextOutsideCircleButton.Builder builder7 = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_chat))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorOctavoBoton)
                            .normalImageRes(R.drawable.chat);
                    bmb.addBuilder(builder7);
                    break;
            }
        }

        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);
                // Navigation is delegated by index, so reordering the builders above also requires
                // reordering the cases in changeBoomButton.
                changeBoomButton(index);
            }
        });

        // The user ID must already be stored in the singleton. Calling toString on a null value
        // would throw a NullPointerException here, before any loading starts.
        ID = Singleton.getInstance().getID_Usuario().toString();

        //Carga listado de todos los TAGs de los clientes del distribuidor
        asyncListarTags = new AsyncListarTagsDistribuidor();
        // The request runs off the UI thread, and the result comes back in the task's
        // onPostExecute, which builds the list and the click handling.
        asyncListarTags.execute(ID);
    }

    //Cambia el activity mostrado al correspondiente al botón pulsado del BoomMenu
    private void changeBoomButton(int index) {
        // Cases 0 to 5 finish this screen before starting the target, so the target is not stacked
        // on top of this one. Case 3 restarts this same screen, which repeats the whole list load.
        switch (index) {
            case 0:
                Intent i = new Intent(this, DistribuidorMenuPrincipalActivity.class);
                finish();
                startActivity(i);
                break;
            case 1:
                Intent p = new Intent(this, DistribuidorPantallaPerfil.class);
                finish();
                startActivity(p);
                break;
            case 2:
                Intent t = new Intent(this, DistribuidorPantallaTags.class);
                finish();
                startActivity(t);
                break;
            case 3:
                Intent h = new Intent(this, DistribuidorPantallaHistorial.class);
                finish();
                startActivity(h);
                break;
            case 4:
                Intent c = new Intent(this, DistribuidorPantallaClientes.class);
                finish();
                startActivity(c);
                break;
            case 5:
                Intent s = new Intent(this, DistribuidorPantallaTagsDisponibles.class);
                finish();
                startActivity(s);
                break;
            case 6:
                // Only this path keeps the current screen open underneath the new one, and it is
                // also the only case that turns on auto-hide.
                bmb.setAutoHide(true);
                Intent d = new Intent(this, Distribuidores.class);
                startActivity(d);
                break;
            case 7:
                // The int passed to Snackbar.make is a custom duration in milliseconds, so the
                // message stays up for 2.5 seconds.
                Snackbar.make(bmb.getRootView(), getResources().getString(R.string.bmb_disponible_pronto), 2500).show();
                break;
        }
    }

    //Muestra ventana modal con aviso legal
    public void AvisoLegal(View view) {
        // The dialog can be closed only through its own button, because both back-cancel and
        // outside-touch cancel are turned off.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_ayuda_aviso_legal);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        btnCerrarAvisoLegal = dialog.findViewById(R.id.btn_dialog_aviso_legal);
        // The views are looked up on the dialog, not the activity, because they live in the
        // dialog's own layout.
        tvTextoAvisoLegal = dialog.findViewById(R.id.subtext_dialog);
        // Text justification exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On older devices this call is skipped and the text keeps its default alignment.
            tvTextoAvisoLegal.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        btnCerrarAvisoLegal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    //Elimina caché de la aplicación
    public static void deleteCache(Context context) {
        try {
            // Any exception during deletion is caught and printed, and the boolean from deleteDir
            // is ignored, so a failed cleanup never reaches the caller.
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, because File.delete removes a directory only once it is empty. For
     * cache/a/b.txt, it deletes b.txt, then a, then cache itself. The first child that fails makes
     * the call return false and leaves the remaining entries in place. A null or missing path
     * returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Besides the normal lifecycle call, this method is also invoked directly after the list
        // load, to start the background animation as soon as the drawable is known.
        if (animationDrawable != null && !animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the background animation while the screen is not in the foreground. A later
        // onResume restarts it.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog belongs to this window: closed here, so a rotation while the list
        // loads neither leaks it nor leaves the task to dismiss it on a detached window.
        asyncListarTags.pdLoading.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the distributor main menu, instead of whatever screen lies below
        // this one.
        Intent intent = new Intent(DistribuidorPantallaHistorial.this, DistribuidorMenuPrincipalActivity.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }

    //Hace scroll al final del ListView correspondiente al listado de historial del TAG pulsado del ListView principal
    private void scrollMyListViewToBottom() {
        // Posting defers the scroll until after the list has processed its new adapter, so the
        // scroll target already exists.
        listviewHistorialTagPulsado.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listviewHistorialTagPulsado.smoothScrollToPosition(cus_historial.getCount());
            }
        });
    }

    //AsyncTask que carga listado de TAGs del distribuidor
    private class AsyncListarTagsDistribuidor extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so the catch block and the finally block can both disconnect it.
         */
        HttpURLConnection conn;
        /**
         * Created together with the task, which happens on the UI thread in onCreate, so it is
         * bound to this activity's window.
         */
        ProgressDialog pdLoading = new ProgressDialog(DistribuidorPantallaHistorial.this);
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.cargando_tags));
            pdLoading.setCancelable(false);
            // The user cannot dismiss it. It closes only in onPostExecute or in the activity's
            // onDestroy.
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The script name is appended to the singleton's base URL as is, with no separator
                // added.
                url = new URL(Singleton.getInstance().getURL() + "Tags_Distribuidor.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Every failure path returns a marker string instead of JSON. onPostExecute fails
                // to parse it and reports the error in a toast.
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                // A connect or read timeout is raised as an IOException and ends in the
                // "exception" result.
                conn.setReadTimeout(15000);//milliseconds
                conn.setConnectTimeout(10000);//milliseconds
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Datos para enviar por POST
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID", params[0]);
                // Produces a form-encoded body such as ID=42, with the value percent-encoded.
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
                // Only a 200 status leads to reading the body. Any other status returns
                // "unsuccessful" without reading it.
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {

                    // Se lee la respuesta del servidor
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so the lines are joined with nothing between
                    // them. JSON can be split only between tokens, so the joined text still
                    // parses.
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
                // Runs after the return value has been computed, on both the success and the error
                // path.
                conn.disconnect();
            }
        }


        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, which is required before touching the dialog, the toast and
            // the list views.
            pdLoading.dismiss();
            deleteCache(DistribuidorPantallaHistorial.this);

            JSONArray jsonarray;
            JSONObject jsonobject;

            //ArrayList para los ListView de TODOS los TAGs del distribuidor
            final List<TAG_Distribuidor> ArrayListParaTAG = new ArrayList<TAG_Distribuidor>();

            //ArrayList de IDs de los TAG encontrados para sacar el historial al pulsar un TAG del ListView
            final List<String> ID_Tag_List = new ArrayList<String>();

            try {
                //Se recorre el JSON con las columnas devueltas por el script PHP
                jsonarray = new JSONArray(result);
                for (int i = 0; i < jsonarray.length(); i++) {
                    jsonobject = jsonarray.getJSONObject(i);

                    //Valor de los ID de los TAGs del distribuidor para comprobar con el ID del TAG seleccionado
                    ID_Tag_List.add(jsonobject.getString("ID"));

                    ArrayListParaTAG.add(new TAG_Distribuidor(
                            jsonobject.getString("IDCliente"),
                            jsonobject.getString("Nombre"),
                            jsonobject.getString("Apellidos"),
                            jsonobject.getString("NIF"),
                            jsonobject.getString("ID"),
                            jsonobject.getString("Tipo_Maquina"),
                            jsonobject.getString("Logo"),
                            jsonobject.getString("Lote"),
                            jsonobject.getString("NombreDistribuidor"),
                            jsonobject.getString("categoria"),
                            jsonobject.getString("MaquinaNombre"),
                            jsonobject.getString("Marca"),
                            jsonobject.getString("Modelo"),
                            jsonobject.getString("NumSerie"),
                            jsonobject.getString("FechaAsignacion"),
                            jsonobject.getString("Alerta"),
                            jsonobject.getString("FechaAlerta"),
                            jsonobject.getString("DescripcionAlerta"),
                            jsonobject.getString("Descripcion")));
                }
            } catch (final Exception e) {
                // Rows parsed before the failure stay in the lists, so the list can show a partial
                // result.
                Toast.makeText(DistribuidorPantallaHistorial.this, e.toString(), Toast.LENGTH_LONG).show();
            }

            // One dialog is created per load and reused for every tap, so its views are looked up
            // only once, just below.
            final Dialog dialog = new Dialog(DistribuidorPantallaHistorial.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_historial_tag);

            try {
                //Conversión de ArrayList a CustomAdapterTagsHistorialDistribuidor
                CustomAdapterTagsHistorialDistribuidor cus_historial = new CustomAdapterTagsHistorialDistribuidor(DistribuidorPantallaHistorial.this, (ArrayList<TAG_Distribuidor>) ArrayListParaTAG);
                listviewHistorialTags.setAdapter(cus_historial);

                tvIDTagHistorial = dialog.findViewById(R.id.tv_IDTagHistorial);

                listviewHistorialTagPulsado = dialog.findViewById(R.id.listviewHistorialTagPulsado);
                // The cast requires the list's layout background to be an AnimationDrawable. Any
                // other drawable throws, and the catch below shows the "no data" snackbar.
                animationDrawable = (AnimationDrawable) listviewHistorialTagPulsado.getBackground();
                animationDrawable.setEnterFadeDuration(3000);
                // These durations cross-fade between the animation frames: 3 seconds fading in and
                // 2 seconds fading out.
                animationDrawable.setExitFadeDuration(2000);
                // Called directly so the newly fetched drawable starts animating at once, instead
                // of waiting for the next real resume.
                onResume();
            } catch (Exception e) {
                Snackbar.make(contextView, getResources().getString(R.string.no_ha_cargado_datos), 2000).show();
            }

            //Listener del ListView
            listviewHistorialTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    //Si el ID de cliente no es nulo, es decir el tag pertenece a algún cliente
                    if (!ArrayListParaTAG.get(position).getID_Cliente().equals("null")) {

                        //ID del tag seleccionado
                        ID_Encontrado_Tag = ID_Tag_List.get(position);

                        //Historial del TAG seleccionado
                        final List<TAG_Historial> Lista_Historial_TAG = new ArrayList<TAG_Historial>();

                        // The anonymous subclass adds the parsing step. Calling super first closes
                        // the progress dialog and clears the cache before the parsing runs.
                        new AsyncSacarHistorialTag() {
                            @Override
                            protected void onPostExecute(String Historial_Tag) {
                                super.onPostExecute(Historial_Tag);
                                JSONArray jsonarrayHistorialTag;
                                JSONObject jsonobjectHistorialTag;

                                try {
                                    // A marker result such as "unsuccessful" fails to parse here
                                    // and leaves the list empty. A network failure therefore ends
                                    // in the empty-history snackbar.
                                    jsonarrayHistorialTag = new JSONArray(Historial_Tag);
                                    for (int i = 0; i < jsonarrayHistorialTag.length(); i++) {
                                        jsonobjectHistorialTag = jsonarrayHistorialTag.getJSONObject(i);
                                        Lista_Historial_TAG.add(new TAG_Historial(
                                                jsonobjectHistorialTag.getString("Fecha"),
                                                jsonobjectHistorialTag.getString("CreadoPor_Tipo"),
                                                jsonobjectHistorialTag.getString("CreadoPor_Nombre"),
                                                jsonobjectHistorialTag.getString("CreadoPor_ID"),
                                                jsonobjectHistorialTag.getString("Accion"),
                                                jsonobjectHistorialTag.getString("Descripcion")));
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                                if (Lista_Historial_TAG.size() != 0) {
                                    try {
                                        //Conversión de ArrayList a CustomAdapterTagsHistorialTagPulsado
                                        cus_historial = new CustomAdapterTagsHistorialTagPulsado(DistribuidorPantallaHistorial.this, (ArrayList<TAG_Historial>) Lista_Historial_TAG);
                                        listviewHistorialTagPulsado.setAdapter(cus_historial);
                                        scrollMyListViewToBottom();
                                    } catch (Exception e) {
                                        Snackbar.make(contextView, getResources().getString(R.string.no_ha_cargado_datos), 2000).show();
                                    }

                                    // Se establece como texto el de ID del TAG seleccionado en el ListView principal
                                    tvIDTagHistorial.setText(ID_Encontrado_Tag);
                                    // Each tap replaces the adapter of the same dialog and shows
                                    // it again.
                                    dialog.show();
                                } else {
                                    // Shown both when the tag has no history rows and when the
                                    // request or parsing failed.
                                    Snackbar.make(contextView, getResources().getString(R.string.historial_tag_vacio), 2000).show();
                                }
                            }
                        }.execute(ID_Encontrado_Tag);
                    } else {
                        // Tags with no client only disable their row view. No request is sent for
                        // them.
                        view.setEnabled(false);
                    }
                }
            });
        }
    }

    //AsyncTask que carga listado de historial del TAG pulsado del ListView principal
    private class AsyncSacarHistorialTag extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        /**
         * Each history request creates its own task, so it gets a new progress dialog.
         */
        ProgressDialog pdLoading = new ProgressDialog(DistribuidorPantallaHistorial.this);
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.cargando_historial_tag));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Same request shape as the tag list, but here the ID parameter carries the tapped
                // tag's ID instead of the user's ID.
                url = new URL(Singleton.getInstance().getURL() + "Get_Historial_Tag.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);//milliseconds
                conn.setConnectTimeout(10000);//milliseconds
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Datos para enviar por POST
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID", params[0]);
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

                    // Se lee la respuesta del servidor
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
            // The caller reads the result in its own onPostExecute, after this closes the progress
            // dialog and clears the cache.
            pdLoading.dismiss();
            deleteCache(DistribuidorPantallaHistorial.this);
        }
    }
}
