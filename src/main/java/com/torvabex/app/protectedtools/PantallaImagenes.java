/*
 * Shows the images of the pressed tag one under another. The tag ID goes to Imagenes_Tag.php, and
 * for each Ruta in the answer a new ImageView is added to the vertical layout. Glide then loads
 * the photo base URL plus that Ruta into the view in the background.
 */
package com.torvabex.app.protectedtools;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.bumptech.glide.Glide;

import org.json.JSONArray;

/**
 * The images of the pressed tag (Imagenes_Tag answers a JSON array of {Ruta}), one under the other.
 */
public class PantallaImagenes extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_imagenes);

        LinearLayout llImagenes = findViewById(R.id.llImagenes);

        new AsyncConsulta(this, "Imagenes_Tag.php", "ID") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    JSONArray ja = new JSONArray(result);
                    for (int i = 0; i < ja.length(); i++) {
                        ImageView imagen = new ImageView(PantallaImagenes.this);
                        // Lets the view take the image's aspect ratio instead of keeping a fixed
                        // box.
                        imagen.setAdjustViewBounds(true);
                        // Added before the load, so images keep the server's order whatever order
                        // Glide finishes in. If a later element fails to parse, the views already
                        // added stay on screen.
                        llImagenes.addView(imagen);
                        Glide.with(PantallaImagenes.this)
                                .load(Singleton.getInstance().getURL_Para_Fotos() + ja.getJSONObject(i).getString("Ruta"))
                                .into(imagen);
                    }
                } catch (Exception e) {
                    Toast.makeText(PantallaImagenes.this, getResources().getString(R.string.no_ha_cargado_datos), Toast.LENGTH_LONG).show();
                }
            }
        }.execute(Singleton.getInstance().getID_Tag_Pulsado());
    }
}
