/*
 * Fetches the current user's profile line once in onCreate, splits it on '|' and writes fields 1
 * to 10 into the text views. Field 0, the ID, is never shown. The script that is queried and the
 * screen opened on back come from script() and menuPrincipal(). A subclass can therefore reuse the
 * whole screen by overriding just those two methods.
 */
package com.torvabex.app.protectedtools;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.Singleton;

/**
 * The logged-in client's profile, read only. Perfil_Cliente answers one line:
 * ID|Nombre|Apellidos|DNI|Direccion|Localidad|Provincia|CP|Telefono|Correo|FechaAlta.
 * DistribuidorPantallaPerfil is the same screen for a distributor, with its own script and home.
 */
public class ClientePantallaPerfil extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_pantalla_perfil);

        TextView tvNombre = findViewById(R.id.tvNombrePerfil);
        TextView tvDNI = findViewById(R.id.tvDNIPerfil);
        TextView tvDireccion = findViewById(R.id.tvDireccionPerfil);
        TextView tvLocalidad = findViewById(R.id.tvLocalidadPerfil);
        TextView tvProvincia = findViewById(R.id.tvProvinciaPerfil);
        TextView tvCP = findViewById(R.id.tvCPPerfil);
        TextView tvTelefono = findViewById(R.id.tvTelefonoPerfil);
        TextView tvCorreo = findViewById(R.id.tvCorreoPerfil);
        TextView tvSocioDesde = findViewById(R.id.tvSocioDesdePerfil);

        // script() is called here, in onCreate, so an override takes effect before the request is
        // sent.
        new AsyncConsulta(this, script(), "id") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // split takes a regex, so the pipe must be escaped; an unescaped "|" would split
                // between every character.
                String[] parts = result.split("\\|");
                // Any answer other than the eleven fields (a failed call) leaves the screen empty.
                if (parts.length < 11) {
                    Toast.makeText(ClientePantallaPerfil.this, getResources().getString(R.string.no_ha_cargado_datos), Toast.LENGTH_LONG).show();
                    return;
                }
                // Nombre (1) and Apellidos (2) are joined with a space into one view.
                tvNombre.setText(parts[1] + " " + parts[2]);
                tvDNI.setText(parts[3]);
                tvDireccion.setText(parts[4]);
                tvLocalidad.setText(parts[5]);
                tvProvincia.setText(parts[6]);
                tvCP.setText(parts[7]);
                tvTelefono.setText(parts[8]);
                tvCorreo.setText(parts[9]);
                // The socio_desde label is prefixed to the FechaAlta field (10).
                tvSocioDesde.setText(getResources().getString(R.string.socio_desde) + " " + parts[10]);
            }
        }.execute(Singleton.getInstance().getID_Usuario().toString());
    }

    /**
     * Hook for the server script queried in onCreate.
     */
    protected String script() {
        return "Perfil_Cliente.php";
    }

    /**
     * Hook for the home screen opened by onBackPressed.
     */
    protected Class<?> menuPrincipal() {
        return ClienteMenuPrincipal.class;
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the home screen given by menuPrincipal(), not to the previous
        // activity.
        Intent intent = new Intent(this, menuPrincipal());
        finish();
        startActivity(intent);
        super.onBackPressed();
    }
}
