/*
 * Shows a distributor their clients and lets them edit one client's profile and password in a
 * dialog, using HTTP POST requests to server scripts. onCreate builds an eight-entry boom menu for
 * moving between screens. It then starts AsyncListarClientes with the distributor's ID and name
 * taken from Singleton. That task's onPostExecute fills the list from the JSON reply, builds the
 * client dialog, binds its views to activity fields and attaches the validators and the item click
 * handler. Tapping a client runs AsyncListarTagsCliente and AsyncSacarDatosCliente, and the second
 * one fills and shows the dialog, whose two buttons start AsyncActualizarPerfil or
 * AsyncUpdatePass.
 */
package com.torvabex.app.protectedtools;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Animation.BoomEnum;
import com.torvabex.app.protectedtools.BoomButtons.BoomButton;
import com.torvabex.app.protectedtools.BoomButtons.TextOutsideCircleButton;
import com.torvabex.app.protectedtools.Clases.Clientes;
import com.torvabex.app.protectedtools.Clases.CustomAdapterClientesDistribuidor;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most view fields below belong to the client dialog, not to this activity's layout, and they stay
 * null until the first AsyncListarClientes reply has been handled. Every later reload binds them
 * again to a newly built dialog.
 */
public class DistribuidorPantallaClientes extends AppCompatActivity {
 
    /**
     * btnCerrarAvisoLegal is bound each time AvisoLegal opens its dialog; the other two buttons
     * are bound to the client dialog and get new click listeners on every list item tap.
     */
    private Button btnActualizarPerfil, btnActualizarPassCliente, btnCerrarAvisoLegal;
    private BoomMenuButton bmb;
    private ListView listviewClientes;
    private RelativeLayout relativeLayout;
    private TextView tv_IDCliente, tv_NombreCompletoCliente, tv_SocioDesdeCliente, tvClientes, tvAvisoLegal, tvTextoAvisoLegal;
    private TextView tv_CantidadTagsCliente, tv_CantidadAlarmasCliente;
    /**
     * Dialog inputs, filled from the pipe-separated profile reply. The profile update button
     * checks their getError() state, so the TextValidator instances attached to them decide
     * whether an update can be sent.
     */
    private EditText et_NombreCliente, et_ApellidosCliente, et_DNICliente, et_DireccionCliente, et_LocalidadCliente, et_ProvinciaCliente,
            et_CPCliente, et_TlfCliente, et_CorreoCliente, et_NuevaPassCliente, et_RepetirPassCliente;
    /**
     * DNIParaComprobar holds the DNI loaded for the selected client, so the DNI validator can skip
     * the server availability check while the field still holds that value. Nombre_Distribuidor is
     * sent along with ID on every client list load.
     */
    private String DNIParaComprobar, Nombre_Distribuidor;
    /**
     * Animated background of the dialog's rellay1 view, replaced on every list load. It is started
     * in onResume and stopped in onPause, which both check for null because it has no value until
     * the first load.
     */
    private AnimationDrawable animationDrawable;
    /**
     * The logged-in user's ID as a string, read once in onCreate and sent again on every list
     * reload triggered by the dialog's back key.
     */
    private String ID;
    /**
     * Counts valid DNI values that were let through without a server check. While it is below 1
     * the check is skipped, so the first valid text set from the server does not start a request.
     * The dialog's back key resets it to 0.
     */
    private int ControlDePaso = 0;
    private View contextView;
    /**
     * Tag IDs and alert dates of the selected client, cleared and rebuilt from each
     * AsyncListarTagsCliente reply. Only the tag count and the number of dates that are not "null"
     * are shown.
     */
    private ArrayList<String> Cantidad_Tags_Cliente = new ArrayList<>();
    private ArrayList<String> Cantidad_Alarmas_Cliente = new ArrayList<>();
    /**
     * The client list load started most recently. onDestroy reads it to close its progress dialog,
     * and the dialog's back key replaces it with a new task.
     */
    private AsyncListarClientes asyncListarClientes;
 
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
 
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.distribuidor_pantalla_clientes);
 
        tvClientes = findViewById(R.id.tvClientes);
        contextView = findViewById(android.R.id.content);
        listviewClientes = findViewById(R.id.listviewClientes);
        bmb = findViewById(R.id.bmb);
        tvAvisoLegal = findViewById(R.id.tvAvisoLegal);
        // ORs the underline flag into the existing paint flags, so the other flags already set on
        // the view are kept.
        tvAvisoLegal.setPaintFlags(tvAvisoLegal.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
 
        // Appearance and timing of the boom menu; these are set before the builders are added
        // below.
        bmb.setBoomEnum(BoomEnum.RANDOM);
        bmb.setButtonHorizontalMargin(100);
        bmb.setButtonVerticalMargin(100);
        bmb.setDimColor(Color.parseColor("#99000000"));
        bmb.setShowDuration(800);
        bmb.setHideDuration(600);
        bmb.setDelay(100);
        bmb.setFrames(120);
        bmb.setUse3DTransformAnimation(true);
 
        // Adds one button builder for each piece the menu's current piece-place setting reports,
        // handling indexes 0 to 7. Each case index is the index that changeBoomButton later
        // receives, so the order of the cases here must match the order of its cases.
        for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++) {
            switch (i) {
                case 0:
                    TextOutsideCircleButton.Builder Boton_Menu_Principal = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_menu_principal))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorPrimerBoton)
                            .normalImageRes(R.drawable.home);
                    bmb.addBuilder(Boton_Menu_Principal);
                    break;
                case 1:
                    TextOutsideCircleButton.Builder Boton_Perfil = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_perfil))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorSegundoBoton)
                            .normalImageRes(R.drawable.perfil);
                    bmb.addBuilder(Boton_Perfil);
                    break;
                case 2:
                    TextOutsideCircleButton.Builder Boton_Tags = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_tags))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorTercerBoton)
                            .normalImageRes(R.drawable.tag);
                    bmb.addBuilder(Boton_Tags);
                    break;
                case 3:
                    TextOutsideCircleButton.Builder Boton_Historial = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_historial))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorCuartoBoton)
                            .normalImageRes(R.drawable.alarma_boton);
                    bmb.addBuilder(Boton_Historial);
                    break;
                case 4:
                    TextOutsideCircleButton.Builder Boton_Clientes = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_clientes))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorQuintoBoton)
                            .normalImageRes(R.drawable.clientes);
                    bmb.addBuilder(Boton_Clientes);
                    break;
                case 5:
                    // Only the stock button sets a text width; the others keep the builder's
                    // default width.
                    TextOutsideCircleButton.Builder Boton_Stock = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_stock))
                            .textSize(20)
                            .textHeight(75)
                            .textWidth(300)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorSextoBoton)
                            .normalImageRes(R.drawable.stock);
                    bmb.addBuilder(Boton_Stock);
                    break;
                case 6:
                    TextOutsideCircleButton.Builder Boton_Distribuidores = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_distribuidores))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorSeptimoBoton)
                            .normalImageRes(R.drawable.distribuidores);
                    bmb.addBuilder(Boton_Distribuidores);
                    break;
                case 7:
                    TextOutsideCircleButton.Builder Boton_Chat = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_chat))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorOctavoBoton)
                            .normalImageRes(R.drawable.chat);
                    bmb.addBuilder(Boton_Chat);
                    break;
            }
        }
 
        // Calls the adapter's default handling first, then navigates by the index of the clicked
        // button.
        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(final int index, final BoomButton boomButton) {
                super.onClicked(index, boomButton);
                changeBoomButton(index);
            }
        });
 
        // ID and name must be passed in this order because AsyncListarClientes posts params[0] as
        // ID and params[1] as Nombre_Distribuidor.
        ID = Singleton.getInstance().getID_Usuario().toString();
        Nombre_Distribuidor = Singleton.getInstance().getNombre();
        asyncListarClientes = new AsyncListarClientes();
        asyncListarClientes.execute(ID, Nombre_Distribuidor);
 
    }
 
    /**
     * Cases 0 to 5 finish this activity before starting their target, so this screen is not left
     * on the back stack. Case 4 starts this same screen again, which reloads the list. Case 6
     * keeps this activity open and turns on auto-hide for the menu. Case 7 only shows a notice.
     */
    private void changeBoomButton(int index) {
        switch (index) {
            case 0:
                Intent menu = new Intent(this, DistribuidorMenuPrincipalActivity.class);
                finish();
                startActivity(menu);
                break;
            case 1:
                Intent perfil = new Intent(this, DistribuidorPantallaPerfil.class);
                finish();
                startActivity(perfil);
                break;
            case 2:
                Intent tags = new Intent(this, DistribuidorPantallaTags.class);
                finish();
                startActivity(tags);
                break;
            case 3:
                Intent historial = new Intent(this, DistribuidorPantallaHistorial.class);
                finish();
                startActivity(historial);
                break;
            case 4:
                Intent clientes = new Intent(this, DistribuidorPantallaClientes.class);
                finish();
                startActivity(clientes);
                break;
            case 5:
                Intent misTags = new Intent(this, DistribuidorPantallaTagsDisponibles.class);
                finish();
                startActivity(misTags);
                break;
            case 6:
                bmb.setAutoHide(true);
                Intent distribuidores = new Intent(this, Distribuidores.class);
                startActivity(distribuidores);
                break;
            case 7:
                Snackbar snackbarPendiente7 = Snackbar.make(bmb.getRootView(), getResources().getString(R.string.bmb_disponible_pronto), 2500);
                snackbarPendiente7.show();
                break;
        }
    }
 
    //----------------------------------------------ff-------------AVISO LEGAL------------------------------ff--------------------------------
 
    public void AvisoLegal(View v) {
        // The dialog has no title bar, and it cannot be cancelled by the back key or by touching
        // outside it, so its own button is the only way to close it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_ayuda_aviso_legal);
 
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        btnCerrarAvisoLegal = dialog.findViewById(R.id.btn_dialog_aviso_legal);
        tvTextoAvisoLegal = dialog.findViewById(R.id.subtext_dialog);
 
        // setJustificationMode exists only from API 26 (O); on older devices the text keeps the
        // layout's default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tvTextoAvisoLegal.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
 
        btnCerrarAvisoLegal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
 
    }
 
 
    //--------------------------------------------------------------------SACAR DATOS CLIENTE---------------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    private class AsyncSacarDatosCliente extends AsyncTask<String, String, String> {
 
        /**
         * Created together with the task, shown in onPreExecute and dismissed in onPostExecute.
         * Anonymous subclasses that override onPostExecute must call super, or the dialog stays on
         * screen.
         */
        ProgressDialog pdLoading = new ProgressDialog(DistribuidorPantallaClientes.this);
        HttpURLConnection conn;
        URL url = null;
 
        @SuppressLint("WrongThread")
        @Override
        protected void onPreExecute() {
 
            //this method will be running on UI thread
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.obteniendo_datos));
            pdLoading.setCancelable(false);
            pdLoading.show();
 
        }
 
        /**
         * Returns the reply body on HTTP 200, "unsuccessful" on any other status, and "exception"
         * when building the URL or doing I/O fails. Callers tell these sentinels apart from real
         * data by string comparison.
         */
        @Override
        protected String doInBackground(String... params) {
            // The endpoint name is appended to the base URL from Singleton. If the result is
            // malformed, the task returns before any connection is opened.
            try {
                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL() + "Perfil_Cliente.php");
 
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                // Setup HttpURLConnection class to send and receive data from php
                conn = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 15 seconds to read and 10 seconds to connect.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                // setDoInput and setDoOutput method depict handling of both send and
                // receive
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Append parameters to URL
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("id", params[0]);
                // Gives the URL-encoded form body, here id=<value>, which is written as UTF-8 to
                // the request body.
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
                // conn is still null if openConnection itself threw, hence the check before
                // disconnecting.
                if (conn != null) conn.disconnect();
                return "exception";
            }
            try {
                int response_code = conn.getResponseCode();
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    // No charset is given, so the reply is decoded with the platform's default
                    // charset.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            input));
                    StringBuilder result2 = new StringBuilder();
                    String linea2;
                    // readLine strips line terminators, so a reply of several lines is joined with
                    // no separator. The JSON and pipe-separated parsing done by the callers does
                    // not depend on newlines.
                    while ((linea2 = reader.readLine()) != null) {
                        result2.append(linea2);
                    }
                    // Pass data to onPostExecute method
                    return result2.toString();
                } else {
                    return "unsuccessful";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                // Runs on every return from this try, including the error paths. conn is non-null
                // here because this block is reached only after the previous try succeeded.
                conn.disconnect();
            }
        }
        /**
         * Only closes the loading dialog; the subclass created in the list item click handler
         * parses the reply.
         */
        @Override
        protected void onPostExecute(String result) {
            // this method will be running on UI thread
            pdLoading.dismiss();
 
 
        }
    }
 
 
    //--------------------------------------------------------------------ACTUALIZAR PERFIL---------------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    private class AsyncActualizarPerfil extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(DistribuidorPantallaClientes.this);
        HttpURLConnection conn;
        URL url = null;
 
        @SuppressLint("WrongThread")
        @Override
        protected void onPreExecute() {
 
            //this method will be running on UI thread
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.actualizando_datos));
            pdLoading.setCancelable(false);
            pdLoading.show();
 
        }
 
        /**
         * Expects exactly ten params in this order: name, surnames, DNI, address, town, province,
         * postcode, phone, email and client ID. The caller in the update button handler passes
         * them in the same order.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL() + "Actualizar_Perfil_Cliente.php");
 
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            // Each param is sent under the form field name the server script reads, with ID last.
            try {
                // Setup HttpURLConnection class to send and receive data from php
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                // setDoInput and setDoOutput method depict handling of both send and
                // receive
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Append parameters to URL
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("Nombre", params[0])
                        .appendQueryParameter("Apellidos", params[1])
                        .appendQueryParameter("DNI", params[2])
                        .appendQueryParameter("Direccion", params[3])
                        .appendQueryParameter("Localidad", params[4])
                        .appendQueryParameter("Provincia", params[5])
                        .appendQueryParameter("CP", params[6])
                        .appendQueryParameter("Telefono", params[7])
                        .appendQueryParameter("Correo", params[8])
                        .appendQueryParameter("ID", params[9]);
 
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
                int response_code = conn.getResponseCode();
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            input));
                    StringBuilder result2 = new StringBuilder();
                    String linea2;
                    while ((linea2 = reader.readLine()) != null) {
                        result2.append(linea2);
                    }
                    // Pass data to onPostExecute method
                    return result2.toString();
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
        /**
         * Only closes the loading dialog; the subclass in the update button handler maps "true",
         * "false" and the two error sentinels to messages.
         */
        @Override
        protected void onPostExecute(String result) {
            // this method will be running on UI thread
            pdLoading.dismiss();
 
 
        }
    }
 
    /**
     * Removes the app's cache directory and everything inside it. Any exception is printed and
     * ignored, so a failed cleanup never stops the caller.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 
    /**
     * Deletes depth-first: each child is removed before its parent, because a directory can only
     * be deleted once it is empty. It returns false at the first child that fails and leaves the
     * rest in place. It also returns false for null or for a path that is neither a file nor a
     * directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Reached only after all children were deleted, so the directory is empty by now.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
 
    //--------------------------------------------------------------COMPROBAR DISPONIBILIDAD NOMBRE------------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    private class AsyncComprobarNombreUsuario extends AsyncTask<String, String, String> {
 
        ProgressDialog pdLoading = new ProgressDialog(DistribuidorPantallaClientes.this);
        HttpURLConnection conn;
        URL url = null;
 
        @SuppressLint("WrongThread")
        @Override
        protected void onPreExecute() {
 
            //this method will be running on UI thread
            super.onPreExecute();
 
        }
 
        /**
         * Posts NombreUsuario and Tipo to the checker script. The DNI validator reads the reply:
         * "true" means the name is taken and "false" means it is free.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL() + "Comprobador_Nombre_Usuario.php");
 
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            // Opens the connection, sends both fields as a UTF-8 form body, and returns
            // "exception" on any I/O failure.
            try {
                // Setup HttpURLConnection class to send and receive data from php
 
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
 
                // setDoInput and setDoOutput method depict handling of both send and
                // receive
                conn.setDoInput(true);
                conn.setDoOutput(true);
 
                // Append parameters to URL
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("NombreUsuario", params[0])
                        .appendQueryParameter("Tipo", params[1]);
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
                int response_code = conn.getResponseCode();
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            input));
                    StringBuilder result2 = new StringBuilder();
                    String linea2;
                    while ((linea2 = reader.readLine()) != null) {
                        result2.append(linea2);
                    }
                    // Pass data to onPostExecute method
                    return result2.toString();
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
        /**
         * Does nothing here; the anonymous subclass in the DNI validator handles the reply.
         */
        @Override
        protected void onPostExecute(String result) {
            // this method will be running on UI thread
        }
    }
 
    //----------------------------------------------------------COMPROBADOR ACTUALIZAR CONTRASEÑA-------------------------------------------------------------------------------------------
    static String stringToMD5(String str) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(str.getBytes(Charset.forName("UTF-8")));
        byte[] hash = md.digest();
        return new BigInteger(1, hash).toString(16);
    }
 
    //----------------------------------------------------------ACTUALIZAR CONTRASEÑA------------------------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    private class AsyncUpdatePass extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(DistribuidorPantallaClientes.this);
        HttpURLConnection conn;
        URL url = null;
 
        @SuppressLint("WrongThread")
        @Override
        protected void onPreExecute() {
 
            //this method will be running on UI thread
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.cambiando_pass));
            pdLoading.setCancelable(false);
            pdLoading.show();
 
        }
 
        /**
         * The new password leaves the device only as its hex MD5 value. params[0] is the plain
         * password and params[1] is the client ID.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL() + "Cambiar_Password_Cliente.php");
 
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                // Setup HttpURLConnection class to send and receive data from php
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                // setDoInput and setDoOutput method depict handling of both send and
                // receive
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Append parameters to URL
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("NuevaPass", stringToMD5(params[0]))
                        .appendQueryParameter("ID", params[1]);
 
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
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                int response_code = conn.getResponseCode();
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            input));
                    StringBuilder result2 = new StringBuilder();
                    String linea2;
                    while ((linea2 = reader.readLine()) != null) {
                        result2.append(linea2);
                    }
                    // Pass data to onPostExecute method
                    return result2.toString();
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
 
        @Override
        protected void onPostExecute(String result) {
            // this method will be running on UI thread
            pdLoading.dismiss();
 
        }
 
    }
 
 
    //--------------------------------------------------------------------LISTAR TAGS CLIENTE---------------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    private class AsyncListarTagsCliente extends AsyncTask<String, String, String> {
 
        ProgressDialog pdLoading = new ProgressDialog(DistribuidorPantallaClientes.this);
        HttpURLConnection conn;
        URL url = null;
 
        @SuppressLint("WrongThread")
        @Override
        protected void onPreExecute() {
 
            //this method will be running on UI thread
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.cargando_tags));
            pdLoading.setCancelable(false);
            pdLoading.show();
 
        }
 
        /**
         * Posts the client ID to Tags_Cliente.php and returns the JSON array reply, or one of the
         * sentinels, to onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL() + "Tags_Cliente.php");
 
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                // Setup HttpURLConnection class to send and receive data from php
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                // setDoInput and setDoOutput method depict handling of both send and
                // receive
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Append parameters to URL
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID", params[0]);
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
                int response_code = conn.getResponseCode();
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            input));
                    StringBuilder result2 = new StringBuilder();
                    String linea2;
                    while ((linea2 = reader.readLine()) != null) {
                        result2.append(linea2);
                    }
                    // Pass data to onPostExecute method
                    return result2.toString();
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
        /**
         * Writes into tv_CantidadTagsCliente and tv_CantidadAlarmasCliente, which are bound when
         * the client list loads. The task is started only from a list item tap, after that binding
         * has happened.
         */
        @Override
        protected void onPostExecute(String result) {
            // this method will be running on UI thread
            pdLoading.dismiss();
 
            try {
                // The lists are cleared first, so the counts shown reflect only this reply and
                // never add to those of a previously viewed client.
                Cantidad_Tags_Cliente.clear();
                Cantidad_Alarmas_Cliente.clear();
                // A sentinel such as "exception" is not a JSON array and throws here. The error is
                // shown in a toast and both counters keep their previous text.
                JSONArray jsonArray2 = new JSONArray(result);
 
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
                    Cantidad_Tags_Cliente.add(jsonObject2.getString("ID"));
                    Cantidad_Alarmas_Cliente.add(jsonObject2.getString("FechaAlerta"));
                }
                tv_CantidadTagsCliente.setText(String.valueOf(Cantidad_Tags_Cliente.size()));
 
                // Counts entries whose FechaAlerta is not the text "null", which is what
                // org.json's getString gives for a JSON null. For example, three tags with dates
                // [date, null, date] show 3 tags and 2 alarms.
                int j = 0;
                for (int i = 0; i < Cantidad_Alarmas_Cliente.size(); i++) {
                    if (!Cantidad_Alarmas_Cliente.get(i).equals("null")) {
                        j = j + 1;
                    }
                }
                tv_CantidadAlarmasCliente.setText(String.valueOf(j));
 
            } catch (Exception e) {
                Toast.makeText(DistribuidorPantallaClientes.this, e.toString(), Toast.LENGTH_LONG).show();
            }
 
        }
    }
 
    //----------------------------------------------------------LISTAR CLIENTES------------------------------------------------------------------------------------------------
    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    private class AsyncListarClientes extends AsyncTask<String, String, String> {
 
        ProgressDialog pdLoading = new ProgressDialog(DistribuidorPantallaClientes.this);
        HttpURLConnection conn;
        URL url = null;
 
        @SuppressLint("WrongThread")
        @Override
        protected void onPreExecute() {
 
            //this method will be running on UI thread
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.cargando_clientes));
            pdLoading.setCancelable(false);
            pdLoading.show();
 
        }
 
        /**
         * Posts the distributor's ID and name and returns the JSON array of their clients, or one
         * of the sentinels.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL() + "Get_Clientes_Del_Distribuidor.php");
 
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            // Sets up the POST, writes the encoded ID and Nombre_Distribuidor fields as UTF-8, and
            // returns "exception" on any I/O failure.
            try {
                // Setup HttpURLConnection class to send and receive data from php
 
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
 
                // setDoInput and setDoOutput method depict handling of both send and
                // receive
                conn.setDoInput(true);
                conn.setDoOutput(true);
 
                // Append parameters to URL
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID", params[0])
                        .appendQueryParameter("Nombre_Distribuidor", params[1]);
 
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
                int response_code = conn.getResponseCode();
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            input));
                    StringBuilder result2 = new StringBuilder();
                    String linea2;
                    while ((linea2 = reader.readLine()) != null) {
                        result2.append(linea2);
                    }
                    // Pass data to onPostExecute method
                    return result2.toString();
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
        /**
         * Runs after every list load, the first one from onCreate and each one started by the
         * dialog's back key. It rebuilds the list, creates a new client dialog, and rebinds all
         * dialog fields and listeners to it.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String result) {
            // this method will be running on UI thread
            pdLoading.dismiss();
 
            // The cache is cleared on every list load, before the new data is shown.
            deleteCache(DistribuidorPantallaClientes.this);
 
            // Any clients parsed before an exception stay in this list. If the fourth object lacks
            // a key, three clients are shown and the total text is not updated.
            ArrayList<Clientes> ArrayListClientes = new ArrayList<>();
 
            try {
                JSONArray jsonArrayClientes = new JSONArray(result);
                for (int i = 0; i < jsonArrayClientes.length(); i++) {
                    JSONObject jsonObject = jsonArrayClientes.getJSONObject(i);
                    ArrayListClientes.add(new Clientes(jsonObject.getString("ID"), jsonObject.getString("Nombre"), jsonObject.getString("Apellidos"), jsonObject.getString("NIF"),
                            jsonObject.getString("CreadoPor_Nombre"), jsonObject.getString("FechaRegistro"), jsonObject.getString("UltimoAcceso")));
                }
 
                // Shows the client total, for example "<tiene_total_de> 12 <clientes>" when twelve
                // objects were parsed.
                tvClientes.setText(getResources().getString(R.string.tiene_total_de) + " " + ArrayListClientes.size() + " " + getResources().getString(R.string.clientes));
            } catch (Exception e) {
                Toast.makeText(DistribuidorPantallaClientes.this, e.toString(), Toast.LENGTH_LONG).show();
            }
 
            // A new dialog is built on every load. The fields assigned below point to it, so older
            // dialogs are no longer reachable through them.
            final Dialog dialog = new Dialog(DistribuidorPantallaClientes.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_cliente);
 
            View globalRLDialog = dialog.findViewById(R.id.rellayGlobalCliente);
            // Touching the dialog background hides the keyboard. getCurrentFocus is the activity's
            // focus, and when it is null requireNonNull throws, which the empty catch ignores.
            // Returning true consumes the touch.
            globalRLDialog.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    return true;
                }
            });
 
            // The back key in the dialog resets the DNI skip counter, starts a new list load, and
            // closes the dialog. That is why closing a client's dialog refreshes the list and
            // prepares new dialog fields.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ControlDePaso = 0;
                        asyncListarClientes = new AsyncListarClientes();
                        asyncListarClientes.execute(ID, Nombre_Distribuidor);
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
 
            // The adapter gets the same list object that the item click handler later indexes by
            // position, so positions match the rows shown.
            CustomAdapterClientesDistribuidor customAdapterClientesDistribuidor = new CustomAdapterClientesDistribuidor(DistribuidorPantallaClientes.this, ArrayListClientes);
            listviewClientes.setAdapter(customAdapterClientesDistribuidor);
 
            tv_NombreCompletoCliente = dialog.findViewById(R.id.tv_Nombre);
            tv_SocioDesdeCliente = dialog.findViewById(R.id.tv_SocioDesde);
            tv_IDCliente = dialog.findViewById(R.id.tv_mID);
            tv_CantidadTagsCliente = dialog.findViewById(R.id.tv_CantidadTags);
            tv_CantidadAlarmasCliente = dialog.findViewById(R.id.tv_CantidadAlarmas);
            et_NombreCliente = dialog.findViewById(R.id.et_NombreCliente);
            et_ApellidosCliente = dialog.findViewById(R.id.et_ApellidosCliente);
            et_DNICliente = dialog.findViewById(R.id.et_DNICliente);
            et_DireccionCliente = dialog.findViewById(R.id.et_DireccionCliente);
            et_LocalidadCliente = dialog.findViewById(R.id.et_LocalidadCliente);
            et_ProvinciaCliente = dialog.findViewById(R.id.et_ProvinciaCliente);
            et_CPCliente = dialog.findViewById(R.id.et_CPCliente);
            et_CorreoCliente = dialog.findViewById(R.id.et_CorreoCliente);
            et_TlfCliente = dialog.findViewById(R.id.et_TlfCliente);
            et_NuevaPassCliente = dialog.findViewById(R.id.et_NuevaPassCliente);
            et_RepetirPassCliente = dialog.findViewById(R.id.et_RepetirPassCliente);
            btnActualizarPerfil = dialog.findViewById(R.id.btnActualizarDatosClienteDialog);
            btnActualizarPassCliente = dialog.findViewById(R.id.btnActualizarPassDialogCliente);
            relativeLayout = dialog.findViewById(R.id.rellay1);
            // The cast requires rellay1's background to be an AnimationDrawable; the fade
            // durations smooth the change between frames.
            animationDrawable = (AnimationDrawable) relativeLayout.getBackground();
            animationDrawable.setEnterFadeDuration(3000);
            animationDrawable.setExitFadeDuration(2000);
            // Calling onResume here starts the new background animation, because onResume starts
            // it only when it is non-null and not yet running.
            onResume();
 
            // Validates on every text change, including the setText from the profile reply. The
            // DNI error can block the profile update either by format or by a taken-name reply
            // from the server.
            et_DNICliente.addTextChangedListener(new TextValidator(et_DNICliente) {
                @SuppressLint("SetTextI18n")
                @Override
                public void validate(TextView textView, String text) {
                    // A valid value has exactly 9 characters and a letter at the end, such as
                    // "12345678Z". Anything else only gets the error set, and no server check is
                    // made.
                    if (et_DNICliente.getText().length() != 9 || !Character.isLetter(et_DNICliente.getText().charAt(8))) {
                        et_DNICliente.setError(getResources().getString(R.string.dniperfilerror));
                    } else {
                        // The check is skipped for the first valid value after a reset and
                        // whenever the text equals the DNI loaded from the server. So reloading a
                        // client, or typing back its own DNI, does not query availability.
                        if (ControlDePaso < 1 || DNIParaComprobar.equals(et_DNICliente.getText().toString())) {
                            ControlDePaso++;
                        } else {
                            // The DNI is checked under user type "cliente" through
                            // AsyncComprobarNombreUsuario.
                            final String NombreUsuarioNuevo = et_DNICliente.getText().toString();
                            new AsyncComprobarNombreUsuario() {
                                @Override
                                protected void onPostExecute(String isTakeName) {
                                    super.onPostExecute(isTakeName);
                                    int conectado = 0;
 
                                    // Maps the reply to a code: "true" (taken) gives -1, "false"
                                    // (free) gives 1, "exception" gives 2 and "unsuccessful" gives
                                    // 3. Any other reply keeps 0, and then nothing is shown.
                                    switch (isTakeName) {
                                        case "true":
                                            conectado = -1;
                                            break;
                                        case "false":
                                            conectado = 1;
                                            break;
                                        case "unsuccessful":
                                            conectado = 3;
                                            break;
                                        case "exception":
                                            conectado = 2;
                                            break;
                                    }
 
                                    switch (conectado) {
                                        case -1:
                                            Snackbar snackbarHayError = Snackbar.make(textView, getResources().getString(R.string.usuario_no_disponible), 3000);
                                            snackbarHayError.show();
                                            // The error also blocks the profile update button,
                                            // which requires every field's getError() to be null.
                                            et_DNICliente.setError(getResources().getString(R.string.elija_otro_usuario));
                                            break;
                                        case 1:
                                            Snackbar snackbarUsuarioDisponible = Snackbar.make(textView, getResources().getString(R.string.usuario_disponible), 3000);
                                            snackbarUsuarioDisponible.show();
                                            break;
                                        case 2:
                                        case 3:
                                            Snackbar snackbarNoPudoConectar = Snackbar.make(textView, getResources().getString(R.string.imp_conectar), 3000);
                                            snackbarNoPudoConectar.show();
                                            break;
                                    }
                                }
                            }.execute(NombreUsuarioNuevo, "cliente");
                        }
                    }
                }
            });
 
            // Name is valid from 1 to 99 characters. A 100-character name fails, because the check
            // is >= 100.
            et_NombreCliente.addTextChangedListener(new TextValidator(et_NombreCliente) {
                @Override
                public void validate(TextView textView, String text) {
                    if (et_NombreCliente.getText().length() == 0 || et_NombreCliente.getText().length() >= 100) {
                        et_NombreCliente.setError(getResources().getString(R.string.error_1char_100char));
                    }
                }
            });
 
            // Surnames use the same range as the name, 1 to 99 characters.
            et_ApellidosCliente.addTextChangedListener(new TextValidator(et_ApellidosCliente) {
                @Override
                public void validate(TextView textView, String text) {
                    if (et_ApellidosCliente.getText().length() == 0 || et_ApellidosCliente.getText().length() >= 100) {
                        et_ApellidosCliente.setError(getResources().getString(R.string.error_1char_100char));
                    }
                }
            });
 
            et_DireccionCliente.addTextChangedListener(new TextValidator(et_DireccionCliente) {
                @Override
                public void validate(TextView textView, String text) {
                    // Address is valid from 1 to 254 characters; 255 already fails.
                    if (et_DireccionCliente.getText().length() == 0 || et_DireccionCliente.getText().length() >= 255) {
                        et_DireccionCliente.setError(getResources().getString(R.string.error_1char_255char));
                    }
                }
            });
 
            et_LocalidadCliente.addTextChangedListener(new TextValidator(et_LocalidadCliente) {
                @Override
                public void validate(TextView textView, String text) {
                    if (et_LocalidadCliente.getText().length() == 0 || et_LocalidadCliente.getText().length() >= 100) {
                        et_LocalidadCliente.setError(getResources().getString(R.string.error_1char_100char));
                    }
                }
            });
 
            et_ProvinciaCliente.addTextChangedListener(new TextValidator(et_ProvinciaCliente) {
                @Override
                public void validate(TextView textView, String text) {
                    if (et_ProvinciaCliente.getText().length() == 0 || et_ProvinciaCliente.getText().length() >= 100) {
                        et_ProvinciaCliente.setError(getResources().getString(R.string.error_1char_100char));
                    }
                }
            });
 
            et_CPCliente.addTextChangedListener(new TextValidator(et_CPCliente) {
                @Override
                public void validate(TextView textView, String text) {
                    // Postcode is valid from 1 to 5 characters; a 6-character value fails, so
                    // "28001" passes and "280011" does not.
                    if (et_CPCliente.getText().length() == 0 || et_CPCliente.getText().length() >= 6) {
                        et_CPCliente.setError(getResources().getString(R.string.error_5char));
                    }
                }
            });
 
            et_TlfCliente.addTextChangedListener(new TextValidator(et_TlfCliente) {
                @Override
                public void validate(TextView textView, String text) {
                    if (et_TlfCliente.getText().length() == 0 || et_TlfCliente.getText().length() >= 100) {
                        et_TlfCliente.setError(getResources().getString(R.string.error_9_char_100char));
                    }
                }
            });
 
            et_CorreoCliente.addTextChangedListener(new TextValidator(et_CorreoCliente) {
                @Override
                public void validate(TextView textView, String text) {
                    // Email is valid from 8 to 99 characters. Only the length is checked, so
                    // "abcdefgh" passes.
                    if (et_CorreoCliente.getText().length() < 8 || et_CorreoCliente.getText().length() >= 100) {
                        et_CorreoCliente.setError(getResources().getString(R.string.error_8char_100char));
                    }
                }
            });
 
 
            // Each tap starts the tag count and the profile load side by side. The dialog is shown
            // only once the profile reply has at least 11 fields, and the tag counters are updated
            // whenever their own reply arrives.
            listviewClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int
                        position, long id) {
 
                    //-------------------------------------------------------------------LISTAR TAGS---------------------------------------------------------------------
 
                    new AsyncListarTagsCliente().execute(ArrayListClientes.get(position).getID_Cliente());
 
                    //------------------------------------------SCRAPPEAR DATOS----------------------------------------------------------------------------
 
                    new AsyncSacarDatosCliente() {
                        @Override
                        protected void onPostExecute(String DatosSeparados) {
                            super.onPostExecute(DatosSeparados);
 
                            // The pipe is escaped because split takes a regex. Trailing empty
                            // strings are dropped, so a reply ending in empty fields has fewer
                            // than 11 parts and is reported like a failed connection. "exception"
                            // gives 1 part and is reported the same way.
                            @SuppressWarnings("RegExpRedundantEscape") String[] parts = DatosSeparados.split("\\|");
                            if (parts.length < 11) {
                                Snackbar snackbarNoPudoConectar = Snackbar.make(view, getResources().getString(R.string.imp_conectar), 3000);
                                snackbarNoPudoConectar.show();
                                return;
                            }
 
                            tv_IDCliente.setText("ID " + parts[0]);
                            et_NombreCliente.setText(parts[1]);
                            et_ApellidosCliente.setText(parts[2]);
                            // DNIParaComprobar is stored before setText, so the validator that
                            // setText triggers already sees the loaded DNI as unchanged.
                            DNIParaComprobar = parts[3];
                            et_DNICliente.setText(parts[3]);
                            et_DireccionCliente.setText(parts[4]);
                            et_LocalidadCliente.setText(parts[5]);
                            et_ProvinciaCliente.setText(parts[6]);
                            et_CPCliente.setText(parts[7]);
                            et_TlfCliente.setText(parts[8]);
                            et_CorreoCliente.setText(parts[9]);
                            // The last field is the date shown after the socio_desde label; fields
                            // 1 and 2 make up the full name.
                            tv_SocioDesdeCliente.setText(getResources().getString(R.string.socio_desde) + " " + parts[10]);
                            tv_NombreCompletoCliente.setText(parts[1] + " " + parts[2]);
 
                            dialog.show();
                        }
                    }.execute(ArrayListClientes.get(position).getID_Cliente());
 
                    // Both button listeners are replaced on every tap and capture that tap's
                    // position. The buttons therefore act on the client tapped most recently.
                    btnActualizarPerfil.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
 
                            // Only the profile fields are checked here; the password fields are
                            // handled by the other button.
                            if (et_DNICliente.getError() == null &&
                                    et_NombreCliente.getError() == null &&
                                    et_ApellidosCliente.getError() == null &&
                                    et_DireccionCliente.getError() == null &&
                                    et_LocalidadCliente.getError() == null &&
                                    et_ProvinciaCliente.getError() == null &&
                                    et_CPCliente.getError() == null &&
                                    et_TlfCliente.getError() == null &&
                                    et_CorreoCliente.getError() == null) {
 
                                final String NombreActualizar = et_NombreCliente.getText().toString();
                                final String ApellidosActualizar = et_ApellidosCliente.getText().toString();
                                final String DNIActualizar = et_DNICliente.getText().toString();
                                final String DireccionActualizar = et_DireccionCliente.getText().toString();
                                final String LocalidadActualizar = et_LocalidadCliente.getText().toString();
                                final String ProvinciaActualizar = et_ProvinciaCliente.getText().toString();
                                final String CPActualizar = et_CPCliente.getText().toString();
                                final String TelefonoActualizar = et_TlfCliente.getText().toString();
                                final String CorreoActualizar = et_CorreoCliente.getText().toString();
                                // This local ID shadows the distributor's ID field and holds the
                                // selected client's ID, which is sent as the tenth param.
                                final String ID = ArrayListClientes.get(position).getID_Cliente();
 
                                // The ten values are passed in the order that
                                // AsyncActualizarPerfil expects, with the client's ID last.
                                new AsyncActualizarPerfil() {
                                    @Override
                                    protected void onPostExecute(String EMessage) {
                                        super.onPostExecute(EMessage);
 
                                        int ExecutionMessage = -1;
 
                                        // "true" shows success, "false" shows that the update
                                        // failed, and either sentinel shows a connection error.
                                        // Any other reply keeps -1 and shows nothing.
                                        switch (EMessage) {
                                            case "true":
                                                ExecutionMessage = 1;
                                                break;
                                            case "false":
                                                ExecutionMessage = 0;
                                                break;
                                            case "unsuccessful":
                                            case "exception":
                                                ExecutionMessage = 2;
                                                break;
                                        }
 
                                        switch (ExecutionMessage) {
                                            case 1:
                                                Snackbar snackbarDatosActualizados = Snackbar.make(view, getResources().getString(R.string.datos_actualizados), 3000);
                                                snackbarDatosActualizados.show();
                                                break;
                                            case 0:
                                                Snackbar snackbarNoSePudoActualizar = Snackbar.make(view, getResources().getString(R.string.no_pudo_actualizar), 3000);
                                                snackbarNoSePudoActualizar.show();
                                                break;
                                            case 2:
                                                Snackbar snackbarNoPudoConectar = Snackbar.make(view, getResources().getString(R.string.imp_conectar), 3000);
                                                snackbarNoPudoConectar.show();
                                                break;
                                        }
                                    }
                                }.execute(NombreActualizar, ApellidosActualizar, DNIActualizar, DireccionActualizar, LocalidadActualizar, ProvinciaActualizar,
                                        CPActualizar, TelefonoActualizar, CorreoActualizar, ID);
                            } else {
                                Snackbar snackbarCamposNoCorrectos = Snackbar.make(view, getResources().getString(R.string.mensaje_revise_campos), 3000);
                                snackbarCamposNoCorrectos.show();
                            }
                        }
                    });
 
                    // Sends the new password only when both password fields have no error, the
                    // field is not empty, and both entries are equal.
                    btnActualizarPassCliente.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (et_NuevaPassCliente.getError() == null && et_RepetirPassCliente.getError() == null) {
                                // matches("") is true only for empty text, so whitespace alone
                                // counts as a password.
                                if (!et_NuevaPassCliente.getText().toString().matches("")
                                        && et_NuevaPassCliente.getText().toString().equals(et_RepetirPassCliente.getText().toString())) {
 
                                    final String ActualizarPass = et_NuevaPassCliente.getText().toString();
                                    final String IDActCliente = ArrayListClientes.get(position).getID_Cliente();
                                    new AsyncUpdatePass() {
                                        @Override
                                        protected void onPostExecute(String EMessage) {
                                            super.onPostExecute(EMessage);
                                            // The default 2 is the connection-error code, so
                                            // "unsuccessful" keeps it by breaking without a
                                            // change. Any reply other than the four known ones
                                            // becomes -1 and shows nothing.
                                            int ExecutionMessage = 2;
 
                                            switch (EMessage) {
                                                case "true":
                                                    ExecutionMessage = 0;
                                                    break;
                                                case "false":
                                                    ExecutionMessage = 1;
                                                    break;
                                                case "unsuccessful":
                                                    break;
                                                case "exception":
                                                    ExecutionMessage = 3;
                                                    break;
                                                default:
                                                    ExecutionMessage = -1;
                                                    break;
                                            }
 
                                            switch (ExecutionMessage) {
                                                case 0:
                                                    Snackbar snackbarDatosActualizados = Snackbar.make(view, getResources().getString(R.string.datos_actualizados), 3000);
                                                    snackbarDatosActualizados.show();
                                                    break;
                                                case 1:
                                                    Snackbar snackbarNoSePudoActualizar = Snackbar.make(view, getResources().getString(R.string.no_pudo_actualizar), 3000);
                                                    snackbarNoSePudoActualizar.show();
                                                    break;
                                                case 2:
                                                case 3:
                                                    Snackbar snackbarNoPudoConectar = Snackbar.make(view, getResources().getString(R.string.imp_conectar), 3000);
                                                    snackbarNoPudoConectar.show();
                                                    break;
                                            }
                                        }
                                    }.execute(ActualizarPass, IDActCliente);
                                    // Returns so that the mismatch message below is not shown
                                    // after a request has been sent.
                                    return;
                                }
                            }
                            // Reached when a password field has an error, the new password is
                            // empty, or the two entries differ.
                            Snackbar snackbarPassNoCoinciden = Snackbar.make(view, getResources().getString(R.string.pass_no_coinciden), 3000);
                            snackbarPassNoCoinciden.show();
                        }
                    });
 
                }
            });
 
        }
    }
 
 
    /**
     * TextWatcher adapter that calls validate with the watched view's full text after every
     * change. The other two callbacks are final no-ops, so subclasses can only implement validate.
     */
    public abstract class TextValidator implements TextWatcher {
        private final TextView textView;
 
        public TextValidator(TextView textView) {
            this.textView = textView;
        }
 
        abstract void validate(TextView textView, String text);
 
        @Override
        public final void afterTextChanged(Editable s) {
            // Reads the view's current text, not the Editable it receives, and passes both to the
            // subclass.
            String text = textView.getText().toString();
            validate(textView, text);
        }
 
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
 
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
 
    }
 
    /**
     * Also called directly after each list load so that the new dialog's animation starts. The
     * null check covers the time before the first load, and the running check avoids restarting an
     * animation already playing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (animationDrawable != null && !animationDrawable.isRunning())
            animationDrawable.start();
    }
 
    /**
     * Stops the background animation while the activity is paused; the null check covers the time
     * before the first list load.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (animationDrawable != null && animationDrawable.isRunning())
            animationDrawable.stop();
    }
 
    @Override
    protected void onDestroy() {
        // The loading dialog belongs to this window: closed here, so a rotation while the list
        // loads neither leaks it nor leaves the task to dismiss it on a detached window.
        asyncListarClientes.pdLoading.dismiss();
        super.onDestroy();
    }
 
    /**
     * The back key outside a dialog opens the main menu and finishes this screen, so the user does
     * not return here from the menu with back.
     */
    @Override
    public void onBackPressed() {
        final Intent Volver = new Intent(this, DistribuidorMenuPrincipalActivity.class);
        finish();
        startActivity(Volver);
        super.onBackPressed();
    }
}
