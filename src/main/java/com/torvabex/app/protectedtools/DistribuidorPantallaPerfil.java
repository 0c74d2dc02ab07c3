package com.torvabex.app.protectedtools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.Singleton;

/**
 * The logged-in distributor's profile, read only, from Perfil_Distribuidor.php.
 */
public class DistribuidorPantallaPerfil extends AppCompatActivity {

    private TextView tvNombre, tvDNI, tvDireccion, tvLocalidad, tvProvincia, tvCP, tvTelefono, tvCorreo, tvSocioDesde;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Misma pantalla de perfil que la del cliente
        setContentView(R.layout.cliente_pantalla_perfil);

        tvNombre = findViewById(R.id.tvNombrePerfil);
        tvDNI = findViewById(R.id.tvDNIPerfil);
        tvDireccion = findViewById(R.id.tvDireccionPerfil);
        tvLocalidad = findViewById(R.id.tvLocalidadPerfil);
        tvProvincia = findViewById(R.id.tvProvinciaPerfil);
        tvCP = findViewById(R.id.tvCPPerfil);
        tvTelefono = findViewById(R.id.tvTelefonoPerfil);
        tvCorreo = findViewById(R.id.tvCorreoPerfil);
        tvSocioDesde = findViewById(R.id.tvSocioDesdePerfil);

        //Saca los datos del distribuidor
        new AsyncConsulta(this, "Perfil_Distribuidor.php", "id") {
            @SuppressLint("SetTextI18n")
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                //ID|Nombre|Apellidos|DNI|Direccion|Localidad|Provincia|CP|Telefono|Correo|FechaAlta
                String[] parts = result.split("\\|");
                tvNombre.setText(parts[1] + " " + parts[2]);
                tvDNI.setText(parts[3]);
                tvDireccion.setText(parts[4]);
                tvLocalidad.setText(parts[5]);
                tvProvincia.setText(parts[6]);
                tvCP.setText(parts[7]);
                tvTelefono.setText(parts[8]);
                tvCorreo.setText(parts[9]);
                tvSocioDesde.setText(getResources().getString(R.string.socio_desde) + " " + parts[10]);
            }
        }.execute(Singleton.getInstance().getID_Usuario().toString());
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, DistribuidorMenuPrincipalActivity.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }
}
