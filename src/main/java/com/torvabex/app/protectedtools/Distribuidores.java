/*
 * Lists the distributors linked to the logged-in user. The user's ID goes to
 * Get_Distribuidores_Del_Cliente.php, and the JSON answer is split into IDs, names and logos for
 * CustomAdapterDistribuidores. A parse failure shows a Toast, but the list still gets an adapter
 * with whatever was read.
 */
package com.torvabex.app.protectedtools;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.CustomAdapterDistribuidores;
import com.torvabex.app.protectedtools.Clases.Singleton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The distributors of the logged-in user (Get_Distribuidores_Del_Cliente), with name and logo.
 */
public class Distribuidores extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distribuidores);

        ListView listviewDistribuidores = findViewById(R.id.listviewDistribuidores);

        new AsyncConsulta(this, "Get_Distribuidores_Del_Cliente.php", "ID") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Three lists filled in step, in the order of the server's array, one entry added
                // to each per distributor read.
                ArrayList<String> nombres = new ArrayList<>();
                ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> logos = new ArrayList<>();
                try {
                    JSONArray ja = new JSONArray(result);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        ids.add(jo.getString("ID"));
                        nombres.add(jo.getString("Nombre"));
                        logos.add(jo.getString("Logo"));
                    }
                } catch (Exception e) {
                    Toast.makeText(Distribuidores.this, getResources().getString(R.string.no_ha_cargado_datos), Toast.LENGTH_LONG).show();
                }
                // Outside the try so the list gets an adapter even after a failure; an answer that
                // is not an array gives an empty list.
                listviewDistribuidores.setAdapter(new CustomAdapterDistribuidores(Distribuidores.this, nombres, ids, logos, false));
            }
        }.execute(Singleton.getInstance().getID_Usuario().toString());
    }
}
