/*
 * Lists the documents of the tag that Singleton holds as pressed. Its ID goes to
 * Documentos_Tag.php, and each Ruta in the answer becomes one plain-text row. Tapping a row asks
 * Android to view the file at the photo base URL plus that Ruta.
 */
package com.torvabex.app.protectedtools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.Singleton;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The documents of the pressed tag (Documentos_Tag answers a JSON array of {Ruta}); a tap opens
 * the document in the app the phone has for it.
 */
public class PantallaDocumentos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_documentos);

        ListView listviewDocumentos = findViewById(R.id.listviewDocumentos);

        new AsyncConsulta(this, "Documentos_Tag.php", "ID") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Backs both the adapter and the click listener, so the tapped position indexes
                // the same entry that is shown.
                ArrayList<String> rutas = new ArrayList<>();
                try {
                    JSONArray ja = new JSONArray(result);
                    for (int i = 0; i < ja.length(); i++) {
                        rutas.add(ja.getJSONObject(i).getString("Ruta"));
                    }
                } catch (Exception e) {
                    Toast.makeText(PantallaDocumentos.this, getResources().getString(R.string.no_ha_cargado_datos), Toast.LENGTH_LONG).show();
                }
                listviewDocumentos.setAdapter(new ArrayAdapter<>(PantallaDocumentos.this, android.R.layout.simple_list_item_1, rutas));
                // Base and Ruta are joined with nothing between them, so one of them must supply
                // the slash. A Ruta of docs/a.pdf after a base ending in / gives .../docs/a.pdf.
                listviewDocumentos.setOnItemClickListener((parent, view, position, id) ->
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Singleton.getInstance().getURL_Para_Fotos() + rutas.get(position)))));
            }
        }.execute(Singleton.getInstance().getID_Tag_Pulsado());
    }
}
