package com.torvabex.app.protectedtools;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsHistorialCliente;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Cliente;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The client's tags with their alert state; a tap opens the history of that tag
 * (ClientePantallaHistorialBeacon reads it as the pressed tag).
 */
public class ClientePantallaHistorial extends AppCompatActivity {
    private ListView listviewHistorialTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_pantalla_historial);

        listviewHistorialTags = findViewById(R.id.listviewHistorialTags);

        new ClienteMenuPrincipal.AsyncConsulta(this, "Tags_Cliente.php", "ID") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                ArrayList<TAG_Cliente> tags = new ArrayList<>();
                try {
                    tags = new Gson().fromJson(result, new TypeToken<ArrayList<TAG_Cliente>>() {}.getType());
                } catch (Exception e) {
                    Toast.makeText(ClientePantallaHistorial.this, getResources().getString(R.string.no_ha_cargado_datos), Toast.LENGTH_LONG).show();
                }
                listviewHistorialTags.setAdapter(new CustomAdapterTagsHistorialCliente(ClientePantallaHistorial.this, tags));

                final ArrayList<TAG_Cliente> lista = tags;
                listviewHistorialTags.setOnItemClickListener((parent, view, position, id) -> {
                    Singleton.getInstance().setID_Tag_Pulsado(lista.get(position).getID());
                    Intent intent = new Intent(ClientePantallaHistorial.this, ClientePantallaHistorialBeacon.class);
                    finish();
                    startActivity(intent);
                });
            }
        }.execute(Singleton.getInstance().getID_Usuario().toString());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ClienteMenuPrincipal.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }
}
