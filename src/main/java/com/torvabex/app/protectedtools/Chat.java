package com.torvabex.app.protectedtools;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvabex.app.protectedtools.Clases.Conversacion;
import com.torvabex.app.protectedtools.Clases.MyRecyclerViewAdapter;
import com.torvabex.app.protectedtools.Clases.Singleton;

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
 * Conversation with the user stored in Singleton as the chat partner (*_Para_Chat). The messages
 * reload every 10 s while the screen is in front.
 */
public class Chat extends AppCompatActivity {

    private RecyclerView recyclerviewConversacion;
    private EditText etMensaje;
    private Button btnEnviarMensaje;

    private String MyTP;
    private String MyID;

    private Handler handlerActualizarConversacion = new Handler();

    //Recarga la conversación cada 10 s, como el listado de MensajesPantalla
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            new AsyncCargarConversacion().execute(MyTP, MyID,
                    Singleton.getInstance().getTipo_Usuario_Para_Chat(), Singleton.getInstance().getID_Usuario_Para_Chat());
            handlerActualizarConversacion.postDelayed(runnableCode, 10000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        TextView tvNombreChat = findViewById(R.id.tvNombreChat);
        recyclerviewConversacion = findViewById(R.id.recyclerviewConversacion);
        etMensaje = findViewById(R.id.etMensaje);
        btnEnviarMensaje = findViewById(R.id.btnEnviarMensaje);

        tvNombreChat.setText(Singleton.getInstance().getNombre_Usuario_Para_Chat());
        recyclerviewConversacion.setLayoutManager(new LinearLayoutManager(this));

        //Tipo del usuario en su forma abreviada, igual que en MensajesPantalla
        if (Singleton.getInstance().getTipo_Usuario().equals("distribuidor")) {
            MyTP = "DST";
        } else {
            MyTP = "CLI";
        }
        MyID = Singleton.getInstance().getID_Usuario().toString();

        btnEnviarMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mensaje = etMensaje.getText().toString();
                //Un mensaje vacío no se envía
                if (!mensaje.trim().isEmpty()) {
                    new AsyncEnviarMensaje().execute(MyTP, MyID,
                            Singleton.getInstance().getTipo_Usuario_Para_Chat(), Singleton.getInstance().getID_Usuario_Para_Chat(), mensaje);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        handlerActualizarConversacion.post(runnableCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handlerActualizarConversacion.removeCallbacks(runnableCode);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MensajesPantalla.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }

    //Carga los mensajes de la conversación
    private class AsyncCargarConversacion extends AsyncTask<String, String, String> {

        HttpURLConnection conn;
        URL url = null;

        //Procesamiento de datos
        @Override
        protected String doInBackground(String... strings) {

            try {
                url = new URL(Singleton.getInstance().getURL() + "CargarConversacion.php");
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
            //Resultados que devuelven los archivos php
            try {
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

        //Muestra los mensajes
        @Override
        protected void onPostExecute(String result) {
            ArrayList<Conversacion> arrayListMensajes = new ArrayList<Conversacion>();
            try {
                JSONArray jsonMensajes = new JSONArray(result);
                for (int i = 0; i < jsonMensajes.length(); ++i) {
                    JSONObject rec = jsonMensajes.getJSONObject(i);
                    arrayListMensajes.add(new Conversacion(rec.getString("ID_Mensaje"), rec.getString("Sender_Tipo"), rec.getString("Destinatario_Tipo"),
                            rec.getString("Destinatario_ID"), rec.getString("Sender_ID"), rec.getString("Mensaje"), rec.getString("Fecha"), rec.getString("Leido")));
                }
            } catch (Exception e) {
                Toast.makeText(Chat.this, "Ha ocurrido un error, vuelva a intentarlo.", Toast.LENGTH_LONG).show();
            }

            MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(Chat.this, arrayListMensajes);
            recyclerviewConversacion.setAdapter(adapter);
            recyclerviewConversacion.scrollToPosition(arrayListMensajes.size() - 1);
        }
    }

    //Envía el mensaje escrito
    private class AsyncEnviarMensaje extends AsyncTask<String, String, String> {

        HttpURLConnection conn;
        URL url = null;

        //Procesamiento de datos
        @Override
        protected String doInBackground(String... strings) {

            try {
                url = new URL(Singleton.getInstance().getURL() + "EnviarMensaje.php");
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
                        .appendQueryParameter("DestinatarioID", strings[3])
                        .appendQueryParameter("Mensaje", strings[4]);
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
            //Resultados que devuelven los archivos php
            try {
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

        //Si se ha enviado, vacía el campo y recarga la conversación
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("true")) {
                etMensaje.setText("");
                new AsyncCargarConversacion().execute(MyTP, MyID,
                        Singleton.getInstance().getTipo_Usuario_Para_Chat(), Singleton.getInstance().getID_Usuario_Para_Chat());
            } else {
                Toast.makeText(Chat.this, "Ha ocurrido un error, vuelva a intentarlo.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
