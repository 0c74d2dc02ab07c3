package com.torvabex.app.protectedtools;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Animation.BoomEnum;
import com.torvabex.app.protectedtools.BoomButtons.BoomButton;
import com.torvabex.app.protectedtools.BoomButtons.TextOutsideCircleButton;
import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsDistribuidor;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Distribuidor;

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

/**
 * Distributor home: the boom menu of the distributor screens and all the distributor's tags.
 */
public class DistribuidorMenuPrincipalActivity extends AppCompatActivity {

    private BoomMenuButton bmb;
    private ListView listviewTagsDistribuidor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distribuidor_menu_principal);

        listviewTagsDistribuidor = findViewById(R.id.listviewTagsDistribuidor);
        bmb = findViewById(R.id.bmb);

        bmb.setBoomEnum(BoomEnum.RANDOM);
        bmb.setButtonHorizontalMargin(100);
        bmb.setButtonVerticalMargin(100);
        bmb.setDimColor(Color.parseColor("#99000000"));
        bmb.setShowDuration(800);
        bmb.setHideDuration(600);
        bmb.setDelay(100);
        bmb.setFrames(120);
        bmb.setUse3DTransformAnimation(true);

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

        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(final int index, final BoomButton boomButton) {
                super.onClicked(index, boomButton);
                changeBoomButton(index);
            }
        });

        //Carga listado de todos los TAGs del distribuidor
        new AsyncListarTagsDistribuidor().execute(Singleton.getInstance().getID_Usuario().toString());
    }

    // The Chat entry opens MensajesPantalla, as the distributor menu of MensajesPantalla does.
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
                Intent chat = new Intent(this, MensajesPantalla.class);
                finish();
                startActivity(chat);
                break;
        }
    }

    //AsyncTask que carga listado de TAGs del distribuidor
    private class AsyncListarTagsDistribuidor extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        ProgressDialog pdLoading = new ProgressDialog(DistribuidorMenuPrincipalActivity.this);
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.cargando_tags));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Returns the markers "exception" or "unsuccessful" on failure instead of
                // throwing; onPostExecute gets those strings as its result.
                url = new URL(Singleton.getInstance().getURL() + "Tags_Distribuidor.php");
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
                // The ID goes URL-encoded as a form body; the writer and stream are closed before
                // the response is read.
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
                    // readLine drops line breaks, so the body is joined into one line; JSON
                    // parsing does not need them.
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
                // finally runs after either return, so the connection is always released once it
                // exists.
                conn.disconnect();
            }
        }


        @Override
        protected void onPostExecute(String result) {
            pdLoading.dismiss();

            ArrayList<TAG_Distribuidor> ArrayListParaTAG = new ArrayList<TAG_Distribuidor>();

            try {
                //Se recorre el JSON con las columnas devueltas por el script PHP
                JSONArray jsonarray = new JSONArray(result);
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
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
                Toast.makeText(DistribuidorMenuPrincipalActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }

            CustomAdapterTagsDistribuidor adapter = new CustomAdapterTagsDistribuidor(DistribuidorMenuPrincipalActivity.this, ArrayListParaTAG);
            listviewTagsDistribuidor.setAdapter(adapter);
        }
    }
}
