/*
 * Shows every tag of the logged-in distributor. onCreate posts the user's ID to
 * Tags_Distribuidor.php through AsyncConsulta. When the answer arrives on the main thread,
 * leerTagsDistribuidor turns the JSON array into TAG_Distribuidor objects, and those feed the
 * list's adapter. Back always leads to a freshly opened distributor home screen.
 * leerTagsDistribuidor is static and package-visible so another screen can parse the same answer.
 */
package com.torvabex.app.protectedtools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsDistribuidorBuscador;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Distribuidor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The distributor's tags, each with its description editing (CustomAdapterTagsDistribuidorBuscador).
 */
public class DistribuidorPantallaTags extends AppCompatActivity {

    /**
     * Gets its adapter only when the server's answer arrives; until then the list shows nothing.
     */
    private ListView listviewTagsDistribuidorBuscador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distribuidor_pantalla_tags);

        listviewTagsDistribuidorBuscador = findViewById(R.id.listviewTagsDistribuidorBuscador);

        //Carga listado de todos los TAGs del distribuidor
        new AsyncConsulta(this, R.string.cargando_tags, "Tags_Distribuidor.php", "ID") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so parsing here and showing a Toast from
                // the parser are allowed. The ID field named in the constructor takes the user's
                // ID passed to execute.
                ArrayList<TAG_Distribuidor> ArrayListParaTAG = leerTagsDistribuidor(DistribuidorPantallaTags.this, result);
                CustomAdapterTagsDistribuidorBuscador adapter = new CustomAdapterTagsDistribuidorBuscador(DistribuidorPantallaTags.this, ArrayListParaTAG);
                listviewTagsDistribuidorBuscador.setAdapter(adapter);
            }
        }.execute(Singleton.getInstance().getID_Usuario().toString());
    }

    @Override
    public void onBackPressed() {
        // Finishing and starting a new DistribuidorMenuPrincipalActivity puts a fresh home screen
        // on top, whatever screen opened this one. super.onBackPressed comes last, after the new
        // screen has been asked for.
        Intent intent = new Intent(this, DistribuidorMenuPrincipalActivity.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Tags_Distribuidor.php: array JSON de TAGs del distribuidor. Con una respuesta que no se puede
     * leer se avisa con un Toast y se devuelven los TAGs leídos hasta el fallo. También lo usa
     * DistribuidorMenuPrincipalActivity.
     */
    static ArrayList<TAG_Distribuidor> leerTagsDistribuidor(Context context, String result) {
        // Returned in every case: full on success, partial or empty after a failure.
        ArrayList<TAG_Distribuidor> ArrayListParaTAG = new ArrayList<TAG_Distribuidor>();

        try {
            //Se recorre el JSON con las columnas devueltas por el script PHP
            JSONArray jsonarray = new JSONArray(result);
            // getJSONObject and getString throw when an element is not an object or a key is
            // missing, and the catch below keeps the tags read before it. For example, with three
            // elements where the second lacks Lote, only the first is returned.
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
            // Shows the exception's own text, not a translated message. An answer that is not a
            // JSON array fails before any tag is read, so the list comes back empty.
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
        return ArrayListParaTAG;
    }
}
