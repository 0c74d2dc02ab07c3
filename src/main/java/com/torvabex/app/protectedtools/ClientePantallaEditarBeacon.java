package com.torvabex.app.protectedtools;

import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.LecturaBeacon;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Cliente;
import com.google.android.material.snackbar.Snackbar;

/**
 * Edits a tag (extra Tag_Data): its description on the server (Actualizar_Descripcion_Tag, as the
 * tag list does it) and the name of its beacon on the device (LecturaBeacon.CambiaNombre, answered
 * by NombreCambiado), then on the server (AsignarTag_BLE). The beacon must be in the last scan to
 * be renamed.
 */
public class ClientePantallaEditarBeacon extends AppCompatActivity implements InterfazLecturaBeacon {
    private TAG_Cliente tag_cliente_pulsado;
    private EditText etDescripcion, etNombreBeacon;
    private LecturaBeacon lector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_pantalla_editar_beacon);

        // The screen must be started with a Tag_Data extra holding a TAG_Cliente. Without any
        // extras getExtras() is null and this throws.
        tag_cliente_pulsado = (TAG_Cliente) getIntent().getExtras().get("Tag_Data");

        etDescripcion = findViewById(R.id.etDescripcionEditar);
        etNombreBeacon = findViewById(R.id.etNombreBeaconEditar);
        LinearLayout llNombreBeacon = findViewById(R.id.llNombreBeaconEditar);
        Button btnGuardarDescripcion = findViewById(R.id.btnGuardarDescripcionEditar);
        Button btnCambiarNombre = findViewById(R.id.btnCambiarNombreEditar);

        etDescripcion.setText(tag_cliente_pulsado.getDescripcion());

        // The reader lives as long as the screen, and onDestroy closes it.
        lector = new LecturaBeacon(this);
        lector.setInterfaz(this);

        // A tag without a beacon has no name to change.
        if (tag_cliente_pulsado.getBeacon().equals("null")) {
            llNombreBeacon.setVisibility(View.GONE);
        } else {
            etNombreBeacon.setText(tag_cliente_pulsado.getBeacon());
        }

        btnGuardarDescripcion.setOnClickListener(v -> {
            // As in the tag list: a tag with an active alert cannot have its description edited.
            if (!tag_cliente_pulsado.getAlerta().equals("null")) {
                Toast.makeText(this, getResources().getString(R.string.no_editable_con_alarma), Toast.LENGTH_LONG).show();
                return;
            }
            // The text is taken once at the click, so the stored description is exactly what was
            // sent.
            final String strDescripcion = etDescripcion.getText().toString();
            new AsyncConsulta(this, "Actualizar_Descripcion_Tag.php", "ID_Tag_Para_PHP", "Descripcion") {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Only the exact answer "true" counts as saved. The local copy is updated only
                    // then.
                    if (result.equals("true")) {
                        tag_cliente_pulsado.setDescripcion(strDescripcion);
                        Snackbar.make(v, getResources().getString(R.string.guardado), 2500).show();
                    } else {
                        Snackbar.make(v, getResources().getString(R.string.no_pudo_guardar), 2500).show();
                    }
                }
            }.execute(tag_cliente_pulsado.getID(), strDescripcion);
        });

        btnCambiarNombre.setOnClickListener(v -> {
            String nombre = etNombreBeacon.getText().toString();
            // Same rule as naming a new beacon: not empty and not the factory name.
            if (nombre.isEmpty() || nombre.equals("inthesk")) {
                Toast.makeText(this, getResources().getString(R.string.nombre_ble_error), Toast.LENGTH_LONG).show();
                return;
            }
            // The beacon is looked up in the last scan by "<UUID>_<Major>", the tag's ID.
            for (ScanResult escaneado : Singleton.getInstance().getBeaconEscaneados()) {
                byte[] bytes = escaneado.getScanRecord().getBytes();
                // For example, a beacon with UUID U and Major 7 matches the tag whose ID is "U_7".
                if ((BeaconUtils.getUUID(bytes) + "_" + BeaconUtils.getMajor(bytes)).equals(tag_cliente_pulsado.getID())) {
                    lector.CambiaNombre(escaneado, nombre, this);
                    return;
                }
            }
            // Reached when the scan list is empty or holds no beacon with this tag's ID.
            Toast.makeText(this, getResources().getString(R.string.cli_beacon_no_encontrado), Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void NombreCambiado(boolean isCambiado) {
        // The server is updated only after the beacon has reported the new name. A failure on the
        // beacon sends nothing.
        if (isCambiado) {
            // The server's name is registered as AsignarBluetoothBLE_2 does it, once the beacon took it.
            new AsyncConsulta(this, "AsignarTag_BLE.php", "ID_Tag", "MAC_Tag", "ID_Cliente", "Nombre") {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    int mensaje = result.equals("true") ? R.string.guardado : R.string.error_no_pudo_cambiar_nombre;
                    Toast.makeText(ClientePantallaEditarBeacon.this, getResources().getString(mensaje), Toast.LENGTH_LONG).show();
                }
            }.execute(tag_cliente_pulsado.getID(), tag_cliente_pulsado.getMac(),
                    String.valueOf(Singleton.getInstance().getID_Usuario()), etNombreBeacon.getText().toString());
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_no_pudo_cambiar_nombre), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void PTLFinalizado(boolean isFinalizado) {

    }

    @Override
    public void NivelBateriaMac(String Nivel) {

    }

    @Override
    protected void onDestroy() {
        // Closes the connections the reader opened, so none outlive the screen.
        lector.CierraConexiones();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always leads to a fresh client home rather than to whichever screen opened this
        // one.
        Intent intent = new Intent(this, ClienteMenuPrincipal.class);
        finish();
        startActivity(intent);
        super.onBackPressed();
    }
}
