/*
 * Shows the signed-in user's active chat conversations, refreshes that list from the server every
 * ten seconds while the screen is in front, and reports the user's online state to the server as
 * the activity starts, pauses and stops. onCreate reads the user type and ID from the Singleton
 * and creates the Handler, and onResume, which Android calls after onCreate, starts the polling
 * Runnable that runs AsyncListarClientesParaConversaciones. Each finished load rebuilds the
 * adapter and sets the row listeners. A tap stores the chosen contact in the Singleton and opens
 * Chat, and a long press confirms and runs AsyncEliminarConversacion, which reloads the list when
 * it ends. Every way out of the screen (menu, back, new-conversation button, row tap) first
 * removes the polling callback so that no refresh fires after the activity has finished.
 */
package com.torvabex.app.protectedtools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Animation.BoomEnum;
import com.torvabex.app.protectedtools.BoomButtons.BoomButton;
import com.torvabex.app.protectedtools.BoomButtons.ButtonPlaceEnum;
import com.torvabex.app.protectedtools.BoomButtons.TextOutsideCircleButton;
import com.torvabex.app.protectedtools.Clases.CustomAdapterConversaciones;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.UsuariosChatExistente;
import com.torvabex.app.protectedtools.Piece.PiecePlaceEnum;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class MensajesPantalla extends AppCompatActivity {

    /**
     * Filled with a new CustomAdapterConversaciones each time a load finishes, including after a
     * failed one.
     */
    private ListView listviewConversaciones;
    private FloatingActionButton fabNuevaConversacion;
    /**
     * Radial navigation menu whose button indices must match the index checks in changeBoomButton.
     */
    private BoomMenuButton bmb;
    /**
     * Shown at the start of every poll and hidden once the result has been applied, so it flashes
     * every ten seconds.
     */
    private ProgressBar pbLoading;

    /**
     * Full user type from the Singleton. Only the exact value "distribuidor" selects the
     * distributor paths, and every other value takes the client paths.
     */
    private String TipoUsuario;
    /**
     * User ID as text. It is sent both as the status owner and as the owner whose chats are listed
     * or deleted.
     */
    private String ID;
    /**
     * Short form "DST" or "CLI" chosen in onCreate. It is sent as MyTP when a conversation is
     * deleted, while polling builds the same code inline from TipoUsuario.
     */
    private String TipoUsuarioAcortado;

    /**
     * Created with no arguments in onCreate, so it is bound to the main thread's looper and the
     * runnable and the AsyncTask starts happen on the UI thread.
     */
    private Handler handlerActualizarConversaciones;

    /**
     * Single shared instance, because removeCallbacks only cancels posts of this same object. A
     * new Runnable at each post could not be removed.
     */
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            Log.d("Handlers", "Called on main thread");
            // TipoUsuario is set in onCreate, before onResume first posts this runnable.
            if(TipoUsuario.equals("distribuidor")){
                // The short type and the ID become the DSTTP and DSTID form fields of
                // CargarChatsActivos.php. For example, a distributor with ID 7 posts
                // DSTTP=DST&DSTID=7.
                new AsyncListarClientesParaConversaciones().execute("DST", ID);
            }else{
                new AsyncListarClientesParaConversaciones().execute("CLI", ID);
            }

            // The runnable re-posts itself, so the list reloads every 10 000 ms (10 s) while the
            // screen is in front: onPause removes it and onResume posts it again.
            handlerActualizarConversaciones.postDelayed(runnableCode, 10000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below only exist after this layout has been inflated, so every findViewById
        // has to come after it.
        setContentView(R.layout.chat_menu_pantalla);

        listviewConversaciones = findViewById(R.id.listviewConversaciones);
        fabNuevaConversacion = findViewById(R.id.fabNuevaConversacion);
        pbLoading = findViewById(R.id.pbLoading);

        bmb = findViewById(R.id.bmb);
        // The animation settings below only affect how the menu opens and closes, not which
        // buttons it has or what they do.
        bmb.setBoomEnum(BoomEnum.RANDOM);

        bmb.setButtonHorizontalMargin(100);
        bmb.setButtonVerticalMargin(100);
        // ARGB color with a partial alpha byte, so the screen behind the open menu is darkened but
        // still visible.
        bmb.setDimColor(Color.parseColor("#99000000"));

        bmb.setShowDuration(800);
        bmb.setHideDuration(600);

        bmb.setDelay(100);
        bmb.setFrames(120);

        bmb.setUse3DTransformAnimation(true);


        // The Singleton is read directly here because the TipoUsuario field is only assigned
        // further down in onCreate.
        if(Singleton.getInstance().getTipo_Usuario().equals("distribuidor")){
            TipoUsuarioAcortado = "DST";
            // The loop bound comes from the piece layout already set on bmb. The switch handles
            // indices 0 to 7, so any further index adds no button, and the order of addBuilder
            // calls fixes the index each button reports to changeBoomButton.
            for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++) {
                switch (i) {
                    case 0:
                        TextOutsideCircleButton.Builder builder = new TextOutsideCircleButton.Builder()
                                .normalText("Menú principal")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorPrimerBoton)
                                .normalImageRes(R.drawable.home);
                        bmb.addBuilder(builder);
                        break;
                    case 1:
                        TextOutsideCircleButton.Builder builder2 = new TextOutsideCircleButton.Builder()
                                .normalText("Perfil")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorSegundoBoton)
                                .normalImageRes(R.drawable.perfil);
                        bmb.addBuilder(builder2);
                        break;
                    case 2:
                        TextOutsideCircleButton.Builder builder3 = new TextOutsideCircleButton.Builder()
                                .normalText("Tags")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorTercerBoton)
                                .normalImageRes(R.drawable.tag);
                        bmb.addBuilder(builder3);
                        break;
                    case 3:
                        TextOutsideCircleButton.Builder builder4 = new TextOutsideCircleButton.Builder()
                                .normalText("Historial")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorCuartoBoton)
                                .normalImageRes(R.drawable.alarma_boton);
                        bmb.addBuilder(builder4);
                        break;
                    case 4:
                        TextOutsideCircleButton.Builder builder5 = new TextOutsideCircleButton.Builder()
                                .normalText("Clientes")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorQuintoBoton)
                                .normalImageRes(R.drawable.clientes);
                        bmb.addBuilder(builder5);
                        break;
                    // Index 5 is labelled Stock, and changeBoomButton opens
                    // DistribuidorPantallaTagsDisponibles for it, so the label and that target
                    // change together.
                    case 5:
                        TextOutsideCircleButton.Builder builder6 = new TextOutsideCircleButton.Builder()
                                .normalText("Stock")
                                .textSize(20)
                                .textHeight(75)
                                .textWidth(300)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorSextoBoton)
                                .normalImageRes(R.drawable.stock);
                        bmb.addBuilder(builder6);
                        break;
                    case 6:
                        TextOutsideCircleButton.Builder builder7 = new TextOutsideCircleButton.Builder()
                                .normalText("Distribuidores")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorSeptimoBoton)
                                .normalImageRes(R.drawable.distribuidores);
                        bmb.addBuilder(builder7);
                        break;
                    case 7:
                        TextOutsideCircleButton.Builder builder8 = new TextOutsideCircleButton.Builder()
                                .normalText("Chat")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorOctavoBoton)
                                .normalImageRes(R.drawable.chat);
                        bmb.addBuilder(builder8);
                        break;
                }
            }
        }else{
            // Any type other than "distribuidor" gets the six-entry client menu, with no Clientes
            // or Stock buttons.
            TipoUsuarioAcortado = "CLI";
            // The piece and button layouts are set before the loop so that pieceNumber() reports
            // the client layout's count when the loop bound is read.
            bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_6_2);
            bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_6_2);
            for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++) {
                switch (i) {
                    case 0:
                        TextOutsideCircleButton.Builder builder = new TextOutsideCircleButton.Builder()
                                .normalText("Menú principal")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorPrimerBoton)
                                .normalImageRes(R.drawable.home);
                        bmb.addBuilder(builder);
                        break;
                    case 1:
                        TextOutsideCircleButton.Builder builder2 = new TextOutsideCircleButton.Builder()
                                .normalText("Perfil")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorSegundoBoton)
                                .normalImageRes(R.drawable.perfil);
                        bmb.addBuilder(builder2);
                        break;
                    case 2:
                        TextOutsideCircleButton.Builder builder3 = new TextOutsideCircleButton.Builder()
                                .normalText("Tags")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorTercerBoton)
                                .normalImageRes(R.drawable.tag);
                        bmb.addBuilder(builder3);
                        break;
                    case 3:
                        TextOutsideCircleButton.Builder builder4 = new TextOutsideCircleButton.Builder()
                                .normalText("Historial")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorCuartoBoton)
                                .normalImageRes(R.drawable.alarma_boton);
                        bmb.addBuilder(builder4);
                        break;
                    // In the client menu Distribuidores sits at index 4, not 6, and
                    // changeBoomButton's client branch checks the same shifted indices.
                    case 4:
                        TextOutsideCircleButton.Builder builder5 = new TextOutsideCircleButton.Builder()
                                .normalText("Distribuidores")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorSeptimoBoton)
                                .normalImageRes(R.drawable.distribuidores);
                        bmb.addBuilder(builder5);
                        break;
                    case 5:
                        TextOutsideCircleButton.Builder builder6 = new TextOutsideCircleButton.Builder()
                                .normalText("Chat")
                                .textSize(20)
                                .textHeight(75)
                                .rotateImage(true)
                                .normalColorRes(R.color.colorOctavoBoton)
                                .normalImageRes(R.drawable.chat);
                        bmb.addBuilder(builder6);
                        break;
                }
            }
        }

        // Only the clicked index is passed on. The button object is not used for routing, so the
        // position alone decides the target screen.
        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(final int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);
                changeBoomButton(index);
            }
        });

        fabNuevaConversacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback is removed before finish(), because the posted Runnable would
                // otherwise keep starting loads for a finished activity.
                handlerActualizarConversaciones.removeCallbacks(runnableCode, null);

                // Distributors and clients pick a new contact from different listing screens. This
                // activity is finished first, so going back from the listing does not return here.
                if(TipoUsuario.equals("distribuidor")){
                    Intent i = new Intent(MensajesPantalla.this, DistribuidorPantallaListadoUsuarios.class);
                    MensajesPantalla.this.finish();
                    startActivity(i);
                }else{
                    Intent i = new Intent(MensajesPantalla.this, ClientePantallaListadoUsuarios.class);
                    MensajesPantalla.this.finish();
                    startActivity(i);
                }


            }
        });

        // ID and TipoUsuario are read from the Singleton here, after the listeners are set up. The
        // status update below and the polling that onResume posts need them.
        ID = Singleton.getInstance().getID_Usuario().toString();
        TipoUsuario = Singleton.getInstance().getTipo_Usuario();

        // A fresh launch sends "Conectado" three times, from onCreate, onStart and onResume. Each
        // is a separate AsyncTask, and these run one after another on AsyncTask's default serial
        // executor.
        new AsyncActualizarEstado().execute(TipoUsuario, ID, "Conectado");

        //Creación del objeto que actualiza el listado de conversaciones
        handlerActualizarConversaciones = new Handler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent again here so that coming back from the background, where onStop sent
        // "Desconectado", marks the user online again.
        new AsyncActualizarEstado().execute(TipoUsuario, ID, "Conectado");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume is where polling restarts after onPause removed it, so the status is refreshed
        // here along with it.
        new AsyncActualizarEstado().execute(TipoUsuario, ID, "Conectado");
        // The first post runs as soon as the looper is free. Later ticks are spaced by
        // postDelayed in the runnable.
        handlerActualizarConversaciones.post(runnableCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Going to the background stops polling and reports the user offline. onStop reports it a
        // second time.
        new AsyncActualizarEstado().execute(TipoUsuario, ID, "Desconectado");
        handlerActualizarConversaciones.removeCallbacks(runnableCode, null);
    }

    /**
     * Follows onPause when the activity stops being visible. The repeated "Desconectado" is sent
     * even when onPause has just sent the same value.
     */
    @Override
    protected void onStop() {
        super.onStop();
        new AsyncActualizarEstado().execute(TipoUsuario, ID, "Desconectado");
    }

    /**
     * Every branch first marks the user offline and stops polling, even the entry that only opens
     * Distribuidores without finishing. In that case, coming back here relies on onResume to send
     * "Conectado" again and to post the polling again.
     */
    private void changeBoomButton(int index) {
        // The status and polling stop run even for an index that matches no branch below. In that
        // case the screen stays open without polling until the next onResume.
        new AsyncActualizarEstado().execute(TipoUsuario, ID, "Desconectado");

        handlerActualizarConversaciones.removeCallbacks(runnableCode, null);

        // The Singleton type is read again instead of the TipoUsuario field. Both come from the
        // same getter, so the branch agrees with the menu that was built in onCreate.
        if (Singleton.getInstance().getTipo_Usuario().equals("distribuidor")) {
            if (index == 0) {
                Intent newIntent = new Intent(this, DistribuidorMenuPrincipalActivity.class);
                finish();
                startActivity(newIntent);
            } else if (index == 1) {
                Intent newIntent = new Intent(this, DistribuidorPantallaPerfil.class);
                finish();
                startActivity(newIntent);
            } else if (index == 2) {
                Intent newIntent = new Intent(this, DistribuidorPantallaTags.class);
                finish();
                startActivity(newIntent);
            } else if (index == 3) {
                Intent newIntent = new Intent(this, DistribuidorPantallaHistorial.class);
                finish();
                startActivity(newIntent);
            } else if (index == 4) {
                Intent newIntent = new Intent(this, DistribuidorPantallaClientes.class);
                finish();
                startActivity(newIntent);
            } else if (index == 5) {
                Intent newIntent = new Intent(this, DistribuidorPantallaTagsDisponibles.class);
                finish();
                startActivity(newIntent);
            } else if (index == 6) {
                // Only this entry leaves the activity alive underneath the new screen. Auto-hide
                // closes the menu, so it is not left open when the user comes back.
                bmb.setAutoHide(true);
                Intent intent = new Intent(this, Distribuidores.class);
                startActivity(intent);
            } else if (index == 7) {
                // The "Chat" entry restarts this same screen. finish() followed by a new instance
                // gives a fresh onResume, which posts polling again.
                Intent newIntent = new Intent(this, MensajesPantalla.class);
                finish();
                startActivity(newIntent);
            }
        } else {
            if (index == 0) {
                Intent newIntent = new Intent(this, ClienteMenuPrincipal.class);
                finish();
                startActivity(newIntent);
            } else if (index == 1) {
                Intent newIntent = new Intent(this, ClientePantallaPerfil.class);
                finish();
                startActivity(newIntent);
            } else if (index == 2) {
                Intent newIntent = new Intent(this, ClientePantallaTags.class);
                finish();
                startActivity(newIntent);
            } else if (index == 3) {
                Intent newIntent = new Intent(this, ClientePantallaHistorial.class);
                finish();
                startActivity(newIntent);
            } else if (index == 4) {
                // Client counterpart of the Distribuidores entry at index 6. The activity is not
                // finished, so back returns here and onResume restarts polling.
                bmb.setAutoHide(true);
                Intent intent = new Intent(this, Distribuidores.class);
                startActivity(intent);
            } else if (index == 5) {
                // The client "Chat" entry also restarts this screen with a new instance, like
                // distributor index 7.
                Intent newIntent = new Intent(this, MensajesPantalla.class);
                finish();
                startActivity(newIntent);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back does the same cleanup as the menu entries: offline status first, then the polling
        // callback is removed.
        new AsyncActualizarEstado().execute(TipoUsuario, ID, "Desconectado");
        handlerActualizarConversaciones.removeCallbacks(runnableCode, null);

        // Back always leads to the main menu for the user's type, whatever screen opened this one,
        // because this activity is finished and the menu is started fresh.
        if(TipoUsuario.equals("distribuidor")){
            Intent newIntent = new Intent(this, DistribuidorMenuPrincipalActivity.class);
            finish();
            startActivity(newIntent);
        }else{
            Intent newIntent = new Intent(this, ClienteMenuPrincipal.class);
            finish();
            startActivity(newIntent);
        }
        super.onBackPressed();
    }

    //Actualiza el estado del usuario
    private class AsyncActualizarEstado extends AsyncTask<String, String, String> {

        /**
         * Kept as a field so the second try block and its finally can read the connection opened
         * in the first one.
         */
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        //Procesamiento de datos
        @Override
        protected String doInBackground(String... strings) {

            // strings holds the user type, the ID and the state text, in that order, matching the
            // three form fields posted below.
            try {
                // The endpoint is the Singleton's base URL followed directly by the script name,
                // so the base has to end with a path separator.
                url = new URL(Singleton.getInstance().getURL() + "Actualizar_Estado_Usuario.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {

                //Configuración de la conexión y envío de datos
                conn = (HttpURLConnection) url.openConnection();
                // Read timeout 15 s and connect timeout 10 s. A stalled server makes the call fail
                // with an IOException, which is returned as "exception".
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(10000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                //Parámetros enviados
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("tipo_usuario", strings[0])
                        .appendQueryParameter("id_usuario", strings[1])
                        .appendQueryParameter("tipo_estado", strings[2]);
                // Builds a URL-encoded form body. For example, ("distribuidor", "7", "Conectado")
                // becomes tipo_usuario=distribuidor&id_usuario=7&tipo_estado=Conectado.
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is written as UTF-8, so accented text reaches the server as its
                // percent-encoded UTF-8 bytes.
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();
            } catch (IOException e1) {
                e1.printStackTrace();
                // conn is still null if openConnection itself threw, hence the check before
                // disconnecting.
                if (conn != null) conn.disconnect();
                return "exception";
            }
            //Resultados que devuelven los archivos php
            try {
                // Reading the status code completes the request. Any status other than 200 is
                // reduced to the text "unsuccessful" and the body is not read.
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a body that spans several lines is returned
                    // joined with no separators.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return result.toString();
                } else {
                    return "unsuccessful";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                // Runs on every return path of this block, including the non-200 one, so the
                // connection is released once a request has been made.
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {}
    }

    //Carga los chats activos del usuario
    private class AsyncListarClientesParaConversaciones extends AsyncTask<String, String, String> {

        /**
         * A new task object is created for every poll, so these fields are never shared between
         * two loads.
         */
        HttpURLConnection conn;
        URL url = null;

        //Configuración de la pantalla de carga
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, which is why the view can be touched here
            // and not in doInBackground.
            pbLoading.setVisibility(View.VISIBLE);
        }

        //Procesamiento de datos
        @Override
        protected String doInBackground(String... strings) {

            try {
                // Same request pattern as the status task. strings is the short user type followed
                // by the ID.
                url = new URL(Singleton.getInstance().getURL() + "CargarChatsActivos.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {

                //Configuración de la conexión y envío de datos
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(10000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                //Parámetros enviados
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("DSTTP", strings[0])
                        .appendQueryParameter("DSTID", strings[1]);
                // For a client with ID 12, for example, the encoded body is DSTTP=CLI&DSTID=12,
                // because the field names are the same for both user types.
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
            //Resultados que devuelven los archivos php
            try {
                // As in the status task, the three possible results are the raw body,
                // "unsuccessful" or "exception", and onPostExecute tells them apart only by trying
                // to parse them.
                int response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return result.toString();
                } else {
                    return "unsuccessful";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                conn.disconnect();
            }
        }

        //Muestra el listado de conversaciones
        @Override
        protected void onPostExecute(String result) {

            // Starts empty each time, so a failed parse shows at most the rows read before the
            // failure, not the previous list.
            ArrayList<UsuariosChatExistente> arrayListClientes = new ArrayList<UsuariosChatExistente>();

            try
            {
                // "unsuccessful", "exception" or any other non-array text throws here, which leads
                // to the error toast and an empty list.
                JSONArray jsonLogins = new JSONArray(result);
                for (int i = 0; i < jsonLogins.length(); ++i)
                {
                    // Each record must have the Tipo, ID, Nombre, Logo and Pendientes keys. A
                    // missing key throws, and the loop stops with only the earlier records kept.
                    JSONObject rec = jsonLogins.getJSONObject(i);
                    arrayListClientes.add(new UsuariosChatExistente(rec.getString("Tipo"), rec.getString("ID"), rec.getString("Nombre"), rec.getString("Logo"), rec.getString("Pendientes")));
                }
            }
            catch (Exception e)
            {
                // Shown on every failing tick, so a server that stays down produces this toast
                // again every ten seconds.
                Toast.makeText(MensajesPantalla.this, "Ha ocurrido un error, vuelva a intentarlo.",
                        Toast.LENGTH_LONG).show();
            }

            // The adapter is replaced rather than updated, so the list is rebuilt from scratch on
            // each poll.
            CustomAdapterConversaciones adapter = new CustomAdapterConversaciones(MensajesPantalla.this, arrayListClientes);
            listviewConversaciones.setAdapter(adapter);

            pbLoading.setVisibility(View.GONE);

            // The listeners are set again after every load. Each new listener replaces the
            // previous one, so only one is ever active.
            listviewConversaciones.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {

                    // The contact is read from the row's own TextViews rather than from
                    // arrayListClientes by position, so the row layout must keep these IDs filled.
                    String id_Usuario = ((TextView) view.findViewById(R.id.tvIDUsuarioConversacion)).getText().toString();

                    // Chat takes its target from these Singleton fields, so all three are set
                    // before Chat is started.
                    Singleton.getInstance().setID_Usuario_Para_Chat(id_Usuario);

                    String nombre_Usuario = ((TextView) view.findViewById(R.id.tvNombreUsuarioConversacion)).getText().toString();

                    Singleton.getInstance().setNombre_Usuario_Para_Chat(nombre_Usuario);

                    String tipo_Usuario = ((TextView) view.findViewById(R.id.tvTipoUsuarioConversacion)).getText().toString();

                    //Guarda el tipo de usuario en su forma abreviada
                    switch (tipo_Usuario)
                    {
                        // Maps the displayed type label to the short code. Any other label leaves
                        // the previous Tipo_Usuario_Para_Chat value in place.
                        case "Cliente":
                            Singleton.getInstance().setTipo_Usuario_Para_Chat("CLI");
                            break;

                        case "Distribuidor":
                            Singleton.getInstance().setTipo_Usuario_Para_Chat("DST");
                            break;

                        case "Administrador":
                            Singleton.getInstance().setTipo_Usuario_Para_Chat("ADM");
                            break;
                    }

                    // Polling is stopped before the chat opens. The next MensajesPantalla instance
                    // starts it again in onResume.
                    handlerActualizarConversaciones.removeCallbacks(runnableCode, null);

                    // This activity is finished, so back from Chat does not return to this
                    // instance.
                    Intent intent = new Intent(getApplicationContext(), Chat.class);
                    MensajesPantalla.this.finish();
                    startActivity(intent);

                }
            });

            listviewConversaciones.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {

                    // The list is disabled while the dialog is open and re-enabled by either
                    // button.
                    listviewConversaciones.setEnabled(false);

                    // Not cancelable, so the user has to answer Sí or No. This keeps the disabled
                    // list from staying disabled after an outside tap.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MensajesPantalla.this);
                    builder.setMessage("¿Eliminar esta conversación? Aviso: será borrada de ambas personas.")
                            .setCancelable(false)
                            .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {

                                    // The list is re-enabled as soon as the deletion is confirmed,
                                    // before the server has answered.
                                    listviewConversaciones.setEnabled(true);

                                    // Reads from the same row view that was long-pressed. The view
                                    // reference is captured when the dialog is built.
                                    String id_Usuario = ((TextView) view.findViewById(R.id.tvIDUsuarioConversacion)).getText().toString();

                                    Singleton.getInstance().setID_Usuario_Para_Chat(id_Usuario);

                                    String nombre_Usuario = ((TextView) view.findViewById(R.id.tvNombreUsuarioConversacion)).getText().toString();

                                    Singleton.getInstance().setNombre_Usuario_Para_Chat(nombre_Usuario);

                                    String tipo_Usuario = ((TextView) view.findViewById(R.id.tvTipoUsuarioConversacion)).getText().toString();

                                    //Guarda el tipo de usuario en su forma abreviada
                                    switch (tipo_Usuario)
                                    {
                                        case "Cliente":
                                            Singleton.getInstance().setTipo_Usuario_Para_Chat("CLI");
                                            break;

                                        case "Distribuidor":
                                            Singleton.getInstance().setTipo_Usuario_Para_Chat("DST");
                                            break;

                                        case "Administrador":
                                            Singleton.getInstance().setTipo_Usuario_Para_Chat("ADM");
                                            break;
                                    }

                                    // Anonymous subclass that adds result handling. Calling super
                                    // first dismisses the progress dialog from the base class.
                                    new AsyncEliminarConversacion() {
                                        @Override
                                        protected void onPostExecute(String resultado) {
                                            super.onPostExecute(resultado);
                                            // Only the exact body "Eliminado" counts as success.
                                            // Every other text, including "unsuccessful" and
                                            // "exception", shows the error toast.
                                            if(resultado.equals("Eliminado")){
                                                dialog.dismiss();
                                                Toast.makeText(MensajesPantalla.this, "Conversación eliminada.", Toast.LENGTH_LONG)
                                                        .show();
                                            }else{
                                                Toast.makeText(MensajesPantalla.this, "Ha ocurrido un error, vuelva a intentarlo.",
                                                        Toast.LENGTH_LONG).show();
                                            }

                                            // The list is reloaded on success and on failure
                                            // alike, so the screen always matches what the server
                                            // now holds.
                                            if(TipoUsuario.equals("distribuidor")){
                                                // The list is reloaded as soon as the server has
                                                // answered the delete, so the change shows without
                                                // waiting for the next poll tick.
                                                new AsyncListarClientesParaConversaciones().execute("DST", ID);
                                            }else{
                                                new AsyncListarClientesParaConversaciones().execute("CLI", ID);
                                            }
                                        }
                                    }.execute(TipoUsuarioAcortado, ID, Singleton.getInstance().getTipo_Usuario_Para_Chat(), id_Usuario);

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancelling deletes nothing. It only closes the dialog and
                                    // gives the list back its touch input.
                                    dialog.cancel();
                                    listviewConversaciones.setEnabled(true);
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // Returning false tells the ListView that the long press was not consumed.
                    return false;
                }
            });
        }
    }

    //Elimina la conversación escogida
    private class AsyncEliminarConversacion extends AsyncTask<String, String, String> {

        /**
         * Same connection handling as the other two tasks, plus a blocking progress dialog while
         * the delete runs.
         */
        HttpURLConnection conn;
        /**
         * Built when the task object is constructed, which is on the UI thread inside the dialog's
         * click handler, so it uses this activity as its context.
         */
        ProgressDialog pdLoading = new ProgressDialog(MensajesPantalla.this);
        URL url = null;

        //Configuración de la pantalla de carga
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("\tEliminando conversación...");
            // Not cancelable, so the user cannot close it by hand and waits until onPostExecute
            // dismisses it.
            pdLoading.setCancelable(false);
            pdLoading.show();

        }

        //Procesamiento de datos
        @Override
        protected String doInBackground(String... strings) {

            try {
                // Deletion is posted to EliminarChat.php. Per the dialog text, the server removes
                // the conversation for both participants.
                url = new URL(Singleton.getInstance().getURL() + "EliminarChat.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {

                //Configuración de la conexión y envío de datos
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(10000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                //Parámetros enviados
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("MyTP", strings[0])
                        .appendQueryParameter("MyID", strings[1])
                        .appendQueryParameter("DestinatarioTipo", strings[2])
                        .appendQueryParameter("DestinatarioID", strings[3]);
                // For example, a distributor with ID 7 deleting a chat with client 12 posts
                // MyTP=DST&MyID=7&DestinatarioTipo=CLI&DestinatarioID=12.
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
            //Resultados que devuelven los archivos php
            try {
                int response_code = conn.getResponseCode();
                // Only a 200 response returns the body. The caller then compares that body with
                // "Eliminado" to decide whether the delete succeeded.
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return result.toString();
                } else {
                    return "unsuccessful";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                // Releases the connection on every path after the request, before onPostExecute
                // runs on the UI thread.
                conn.disconnect();
            }
        }

        //Cierra la pantalla de carga
        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed whatever the result is. The caller's own onPostExecute
            // decides which toast to show.
            pdLoading.dismiss();
        }
    }
}
