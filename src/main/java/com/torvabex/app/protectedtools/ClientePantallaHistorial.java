/*
 * Lists the logged-in client's tags, fetched from Tags_Cliente.php with the user's ID. A tap
 * stores the tapped tag's ID in the Singleton and then replaces this screen with
 * ClientePantallaHistorialBeacon. The list only becomes clickable once the server answer has
 * arrived, because the listener is set inside onPostExecute. Back leads to ClienteMenuPrincipal.
 */
package com.torvabex.app.protectedtools;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsHistorialCliente;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Cliente;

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

        new AsyncConsulta(this, "Tags_Cliente.php", "ID") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Parsing is shared with ClientePantallaTags through
                // ClienteMenuPrincipal.leerTagsCliente, so both screens build the same TAG_Cliente
                // list from the same answer.
                ArrayList<TAG_Cliente> tags = ClienteMenuPrincipal.leerTagsCliente(ClientePantallaHistorial.this, result);
                listviewHistorialTags.setAdapter(new CustomAdapterTagsHistorialCliente(ClientePantallaHistorial.this, tags));

                listviewHistorialTags.setOnItemClickListener((parent, view, position, id) -> {
                    // The Intent carries no extras, so the tag ID has to be in the Singleton
                    // before the next screen starts.
                    Singleton.getInstance().setID_Tag_Pulsado(tags.get(position).getID());
                    Intent intent = new Intent(ClientePantallaHistorial.this, ClientePantallaHistorialBeacon.class);
                    // Finishing first means this screen is not kept on the back stack under the
                    // beacon history.
                    finish();
                    startActivity(intent);
                });
            }
        }.execute(Singleton.getInstance().getID_Usuario().toString());
    }

    @Override
    public void onBackPressed() {
        // Back opens the menu explicitly instead of relying on the back stack.
        Intent intent = new Intent(this, ClienteMenuPrincipal.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }
}
