package com.torvabex.app.protectedtools;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.CustomAdapterDistribuidoresConversacion;
import com.torvabex.app.protectedtools.Clases.Distribuidores;
import com.torvabex.app.protectedtools.Clases.Singleton;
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

/**
 * Lists the distributors assigned to the current client, with a search filter, and opens Chat
 * either with a chosen distributor or with the administrator.
 */
public class ClientePantallaListadoUsuarios extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private SearchView mSearchViewDistribuidores; //referencia al Widget que podemos usar para realizar la búsqueda.
    private ListView mListViewDistribuidores; //Referencia al Widget en el que mostraremos los resultados de la búsqueda realizada
    private FloatingActionButton fabNuevaConversacionPTDeCliente;
    private String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_nueva_conversacion);

        mSearchViewDistribuidores = findViewById(R.id.searchDistribuidores);
        mListViewDistribuidores = findViewById(R.id.listviewDistribuidores);
        fabNuevaConversacionPTDeCliente=findViewById(R.id.fabConversacionPTDeCliente);

        // Throws if Singleton holds no user ID.
        ID = Singleton.getInstance().getID_Usuario().toString();

        //Lo primero que hacemos es sacar todos los distribuidores de un cliente a través de su ID.
        //Una vez se ha sacado lo metemos todos los distribuidores en un ArrayList por su ID, nombre y logo.
        //Por último lo pasamos a un CustomAdapter para poder mostrar los distribuidores por la LISTVIEW
        new AsyncSacarDistribuidoresDelCliente().execute(ID);

        //OnclickListener donde al ser pulsado se abrirá una conversación con el Administrador de ProtectedTools.
        fabNuevaConversacionPTDeCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchViewDistribuidores.clearFocus();
                // User ID "0" with type "ADM" is what Chat receives for the administrator
                // conversation.
                Singleton.getInstance().setID_Usuario_Para_Chat("0");
                Singleton.getInstance().setNombre_Usuario_Para_Chat("ProtectedTools");
                Singleton.getInstance().setTipo_Usuario_Para_Chat("ADM");

                //Llamada a la Activity Chat
                Intent intent = new Intent(getApplicationContext(), Chat.class);
                // Chat reads its partner from Singleton, so those fields must be set before the
                // intent is sent.
                finish();
                startActivity(intent);
            }
        });

    }

    /*********************************************************************************************************************************************
     ************************************* BUSCADOR ****************************************************************************************
     **********************************************************************************************************************************************/

    private void setupSearchView() {
        mSearchViewDistribuidores.setIconifiedByDefault(false);
        mSearchViewDistribuidores.setOnQueryTextListener(this);
        mSearchViewDistribuidores.setSubmitButtonEnabled(true);
        mSearchViewDistribuidores.setQueryHint("Buscar aquí");
        // This is the second call; it overrides the false set above, so the view starts iconified.
        mSearchViewDistribuidores.setIconifiedByDefault(true);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing before onPostExecute has set the adapter leaves getAdapter null and throws here.
        // The listener is only attached inside setupSearchView, called from onPostExecute.
        CustomAdapterDistribuidoresConversacion adapter = (CustomAdapterDistribuidoresConversacion) mListViewDistribuidores.getAdapter();
        adapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mListViewDistribuidores.clearFocus();
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MensajesPantalla.class);

        finish();
        startActivity(intent);
        super.onBackPressed();
    }

    /*********************************************************************************************************************************************
     ************************************* ASYNCTASK ***********************************************************************************************
     **********************************************************************************************************************************************/
//En el Doinbackground mandaremos la ID del cliente para poder sacar a todos los distribuidores que tiene asignado
//OnPostExecute es donde se sacarán todos los datos en un Arraylist y creando un objeto Distribuidores sacando todos los datos como el ID, el Nombre y el Logo.

    private class AsyncSacarDistribuidoresDelCliente extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(ClientePantallaListadoUsuarios.this);
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pdLoading.setMessage("\tCargando distribuidores...");
            pdLoading.setCancelable(false);
            pdLoading.show();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL() + "Get_Distribuidores_Del_Cliente.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Unlike the other failures, this returns the exception text; that too fails JSON
                // parsing and ends up as the connection toast.
                return e.toString();
            }
            try {
                // Setup HttpURLConnection class to send and receive data from php
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                // setDoInput and setDoOutput method depict handling of both send and receive
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Append parameters to URL:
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
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Pass data to onPostExecute method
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
            //this method will be running on UI thread
            pdLoading.dismiss();

            // Clears the app cache before the fresh list is shown.
            DistribuidorPantallaClientes.deleteCache(ClientePantallaListadoUsuarios.this); //Borramos la caché con el método estático de DistribuidorPantallaClientes

            mListViewDistribuidores.setTextFilterEnabled(true);
            // Set up only once data has arrived, so queries cannot run against a missing adapter.
            setupSearchView();

            ArrayList<Distribuidores> ArrayDistribuidores;
            ArrayDistribuidores = new ArrayList<>();

            JSONArray ja;
            JSONObject jo;

            try {
                //Importar datos del distribuidor y meter en un custom adapter para poder mostrarlo visualmente.
                ja = new JSONArray(result);
                for (int i = 0; i < ja.length(); i++) {
                    Log.e("a ver", ja.toString());
                    jo = ja.getJSONObject(i);
                    ArrayDistribuidores.add(new Distribuidores(jo.getString("ID"), jo.getString("Nombre"), jo.getString("Logo")));
                }

            } catch (Exception e) {
                Toast.makeText(ClientePantallaListadoUsuarios.this, "Fallo de conexión con el servidor", Toast.LENGTH_LONG).show();
            }

            CustomAdapterDistribuidoresConversacion cusDistribuidores = new CustomAdapterDistribuidoresConversacion(ClientePantallaListadoUsuarios.this, ArrayDistribuidores);
            mListViewDistribuidores.setAdapter(cusDistribuidores);

            //Con esto podemos sacar el ID y el nombre del distribuidor pulsado y pasarlos a la Activity Chat.
            mListViewDistribuidores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    mListViewDistribuidores.clearFocus();

                    //SACAR ID DEL DISTRIBUIDOR ESPECIFICO
                    TextView oView = view.findViewById(R.id.tvid);
                    // This local ID shadows the client ID field.
                    String ID = oView.getText().toString();
                    Singleton.getInstance().setID_Usuario_Para_Chat(ID);

                    //SACAR NOMBRE DEL DISTRIBUIDOR ESPECIFICO
                    oView = view.findViewById(R.id.tv);
                    String nombre = oView.getText().toString();
                    Singleton.getInstance().setNombre_Usuario_Para_Chat(nombre);

                    Singleton.getInstance().setTipo_Usuario_Para_Chat("DST");

                    //Llamada a la Activity Chat
                    Intent intent = new Intent(getApplicationContext(), Chat.class);
                    finish();
                    startActivity(intent);
                }
            });
        }
    }
}
