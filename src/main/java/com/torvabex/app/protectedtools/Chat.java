/*
 * Shows the conversation between the logged-in user and the chat partner held in Singleton, and
 * sends new messages. Both requests go through AsyncConsulta without a dialog, naming sender and
 * recipient by type code and ID. A successful send clears the field and triggers an immediate
 * reload.
 */
package com.torvabex.app.protectedtools;

import android.content.Intent;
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

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.Conversacion;
import com.torvabex.app.protectedtools.Clases.MyRecyclerViewAdapter;
import com.torvabex.app.protectedtools.Clases.Singleton;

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

    /**
     * The sender's type code as the scripts receive it: DST for a distributor and CLI for any
     * other type.
     */
    private String MyTP;
    private String MyID;

    /**
     * Created with the activity on the main thread, so the reloads run on the UI thread.
     */
    private Handler handlerActualizarConversacion = new Handler();

    //Recarga la conversación cada 10 s, como el listado de MensajesPantalla
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            cargarConversacion();
            // Re-posts itself after each load; removeCallbacks in onPause breaks the chain.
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
                    // The text is sent as typed, without trimming; the trim only decides whether
                    // anything is there.
                    enviarMensaje(mensaje);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post runs the first load at once rather than after 10 s.
        handlerActualizarConversacion.post(runnableCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending run so no new load starts while the screen is hidden; a request
        // already under way still finishes.
        handlerActualizarConversacion.removeCallbacks(runnableCode);
    }

    @Override
    public void onBackPressed() {
        // Back opens the message list explicitly instead of relying on the back stack.
        Intent intent = new Intent(this, MensajesPantalla.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }

    //Carga los mensajes de la conversación (sin ProgressDialog: se recarga cada 10 s)
    private void cargarConversacion() {
        // Field names pair with the execute arguments by position: MyTP, MyID, then the partner's
        // type and ID.
        new AsyncConsulta("CargarConversacion.php", "MyTP", "MyID", "DestinatarioTipo", "DestinatarioID") {
            //Muestra los mensajes
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                ArrayList<Conversacion> arrayListMensajes = new ArrayList<Conversacion>();
                try {
                    // A body that is not a JSON array, such as unsuccessful or exception, throws
                    // here. The toast then shows, and the list holds only the messages read before
                    // the error.
                    JSONArray jsonMensajes = new JSONArray(result);
                    for (int i = 0; i < jsonMensajes.length(); ++i) {
                        JSONObject rec = jsonMensajes.getJSONObject(i);
                        arrayListMensajes.add(new Conversacion(rec.getString("ID_Mensaje"), rec.getString("Sender_Tipo"), rec.getString("Destinatario_Tipo"),
                                rec.getString("Destinatario_ID"), rec.getString("Sender_ID"), rec.getString("Mensaje"), rec.getString("Fecha"), rec.getString("Leido")));
                    }
                } catch (Exception e) {
                    Toast.makeText(Chat.this, "Ha ocurrido un error, vuelva a intentarlo.", Toast.LENGTH_LONG).show();
                }

                // A new adapter is set on every reload, so the list is replaced as a whole.
                MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(Chat.this, arrayListMensajes);
                recyclerviewConversacion.setAdapter(adapter);
                // Scrolls to the last row of the list.
                recyclerviewConversacion.scrollToPosition(arrayListMensajes.size() - 1);
            }
        }.execute(MyTP, MyID,
                Singleton.getInstance().getTipo_Usuario_Para_Chat(), Singleton.getInstance().getID_Usuario_Para_Chat());
    }

    //Envía el mensaje escrito
    private void enviarMensaje(String mensaje) {
        new AsyncConsulta("EnviarMensaje.php", "MyTP", "MyID", "DestinatarioTipo", "DestinatarioID", "Mensaje") {
            //Si se ha enviado, vacía el campo y recarga la conversación
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Only a body of exactly true counts as sent. Any other body, including
                // unsuccessful and exception, shows the toast and keeps the text so it can be sent
                // again.
                if (result.equals("true")) {
                    etMensaje.setText("");
                    cargarConversacion();
                } else {
                    Toast.makeText(Chat.this, "Ha ocurrido un error, vuelva a intentarlo.", Toast.LENGTH_LONG).show();
                }
            }
        }.execute(MyTP, MyID,
                Singleton.getInstance().getTipo_Usuario_Para_Chat(), Singleton.getInstance().getID_Usuario_Para_Chat(), mensaje);
    }
}
