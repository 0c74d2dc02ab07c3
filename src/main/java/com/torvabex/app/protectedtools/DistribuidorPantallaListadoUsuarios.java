/*
 * Fetches the distributor's clients from Get_Clientes_Del_Distribuidor.php, sending the user's ID
 * and name. It fills a filterable list with them. The chosen conversation partner is handed to
 * Chat through three Singleton fields (ID, name and type) before this screen replaces itself with
 * Chat. The floating button fills the same three fields with the administrator's values. The
 * search view is wired up only after the answer arrives, so typing before then filters nothing.
 * Back goes to MensajesPantalla.
 */
package com.torvabex.app.protectedtools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.Clientes;
import com.torvabex.app.protectedtools.Clases.CustomAdapterUsuarios;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the clients of the current distributor, with a search filter, and opens Chat either with a
 * chosen client or with the administrator. The distributor's twin of ClientePantallaListadoUsuarios.
 */
public class DistribuidorPantallaListadoUsuarios extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private SearchView mSearchViewClientes;
    private ListView mListViewClientes;
    private FloatingActionButton fabNuevaConversacionPTDeDistribuidor;
    /**
     * Read once in onCreate and sent as the first request argument.
     */
    private String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distribuidor_pantalla_listado_usuarios);

        mSearchViewClientes = findViewById(R.id.searchClientes);
        mListViewClientes = findViewById(R.id.listviewClientes);
        fabNuevaConversacionPTDeDistribuidor = findViewById(R.id.fabConversacionPTDeDistribuidor);

        ID = Singleton.getInstance().getID_Usuario().toString();

        //Sacamos todos los clientes del distribuidor por su ID y su nombre y los mostramos en la LISTVIEW
        new AsyncConsulta(this, "Get_Clientes_Del_Distribuidor.php", "ID", "Nombre_Distribuidor") {
            {
                //Texto propio del ProgressDialog, como en ClientePantallaListadoUsuarios
                pdLoading.setMessage("\tCargando clientes...");
            }

            //OnPostExecute es donde se sacarán todos los clientes en un Arraylist de objetos Clientes.
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Runs on every answer, so the search box becomes active even if parsing then
                // fails.
                mListViewClientes.setTextFilterEnabled(true);
                setupSearchView();

                // Created before the try, so a parse failure still leaves the clients read so far.
                // For example, if the fourth object lacks "NIF", three clients are shown along
                // with the toast.
                ArrayList<Clientes> ArrayClientes = new ArrayList<>();

                try {
                    JSONArray ja = new JSONArray(result);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        // All seven keys are required; the values are passed in the order the
                        // Clientes constructor takes them.
                        ArrayClientes.add(new Clientes(jo.getString("ID"), jo.getString("Nombre"), jo.getString("Apellidos"), jo.getString("NIF"),
                                jo.getString("CreadoPor_Nombre"), jo.getString("FechaRegistro"), jo.getString("UltimoAcceso")));
                    }

                } catch (Exception e) {
                    Toast.makeText(DistribuidorPantallaListadoUsuarios.this, "Fallo de conexión con el servidor", Toast.LENGTH_LONG).show();
                }

                // The adapter is set even after a failure, so onQueryTextChange always finds a
                // CustomAdapterUsuarios once the search listener exists.
                CustomAdapterUsuarios cusClientes = new CustomAdapterUsuarios(DistribuidorPantallaListadoUsuarios.this, ArrayClientes);
                mListViewClientes.setAdapter(cusClientes);

                //Con esto podemos sacar el ID y el nombre del cliente pulsado y pasarlos a la Activity Chat.
                mListViewClientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        mListViewClientes.clearFocus();

                        // The ID comes from the tapped row's own view, so it matches what the row
                        // shows however position i relates to ArrayClientes.
                        TextView oView = view.findViewById(R.id.tvIDClientePulsado);
                        Singleton.getInstance().setID_Usuario_Para_Chat(oView.getText().toString());

                        // The chat name is taken from the row's tvTipoUsuarioConversacion view.
                        oView = view.findViewById(R.id.tvTipoUsuarioConversacion);
                        Singleton.getInstance().setNombre_Usuario_Para_Chat(oView.getText().toString());

                        // "CLI" marks the partner as a client; the floating button sets "ADM"
                        // instead.
                        Singleton.getInstance().setTipo_Usuario_Para_Chat("CLI");

                        //Llamada a la Activity Chat
                        Intent intent = new Intent(getApplicationContext(), Chat.class);
                        // Finishing first keeps this list off the back stack while Chat is open.
                        finish();
                        startActivity(intent);
                    }
                });
            }
        }.execute(ID, Singleton.getInstance().getNombre());

        //OnclickListener donde al ser pulsado se abrirá una conversación con el Administrador de ProtectedTools.
        fabNuevaConversacionPTDeDistribuidor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchViewClientes.clearFocus();
                // The administrator is addressed with ID "0", name "ProtectedTools" and type "ADM"
                // rather than a row of the list.
                Singleton.getInstance().setID_Usuario_Para_Chat("0");
                Singleton.getInstance().setNombre_Usuario_Para_Chat("ProtectedTools");
                Singleton.getInstance().setTipo_Usuario_Para_Chat("ADM");

                //Llamada a la Activity Chat
                Intent intent = new Intent(getApplicationContext(), Chat.class);
                finish();
                startActivity(intent);
            }
        });
    }

    /*********************************************************************************************************************************************
     ************************************* BUSCADOR ****************************************************************************************
     **********************************************************************************************************************************************/

    private void setupSearchView() {
        // Called from onPostExecute, so the listener exists only once the adapter is about to be
        // set.
        mSearchViewClientes.setOnQueryTextListener(this);
        mSearchViewClientes.setSubmitButtonEnabled(true);
        mSearchViewClientes.setQueryHint("Buscar aquí");
        mSearchViewClientes.setIconifiedByDefault(true);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The cast holds because onPostExecute sets a CustomAdapterUsuarios in the same callback
        // that registers this listener.
        CustomAdapterUsuarios adapter = (CustomAdapterUsuarios) mListViewClientes.getAdapter();
        // Filter.filter runs asynchronously and updates the list when it finishes; every keystroke
        // starts a new filter.
        adapter.getFilter().filter(newText);
        // Returning true marks the change as handled, so the SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only drops focus, since filtering has already happened on each change.
        mListViewClientes.clearFocus();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always opens MensajesPantalla, whatever screen came before.
        Intent intent = new Intent(this, MensajesPantalla.class);

        finish();
        startActivity(intent);
        super.onBackPressed();
    }
}
