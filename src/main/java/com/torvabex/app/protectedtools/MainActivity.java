/*
 * Login screen of the app, shown over a pager of guest information. Entrar checks both fields,
 * then login sends the name and the MD5 of the password to Login.php. A JSON user answer is stored
 * in Singleton and its type decides whether the client or the distributor home opens. An answer of
 * false, or one that cannot be read, keeps the user here with a Toast. The static mService and
 * mServiceConnection let other screens bind the Bluetooth scan service and reach it through this
 * class.
 */
package com.torvabex.app.protectedtools;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.PageAdapterInvitadoInfo;
import com.torvabex.app.protectedtools.Clases.ServicioLecturaBluetooth;
import com.torvabex.app.protectedtools.Clases.Singleton;

import org.json.JSONObject;

import java.security.NoSuchAlgorithmException;

/**
 * Launcher: login form over the guest info pager. Opens the client or distributor home and holds
 * the bound Bluetooth scan service for the whole app.
 */
public class MainActivity extends AppCompatActivity {
    private static final int REQUEST_CODE_PERMISOS = 1;
    /**
     * All requested together on each onCreate; this class does not read the user's answer.
     */
    private static final String[] PERMISOS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS};

    //Servicio de lectura Bluetooth, bindeado por ClienteMenuPrincipal al entrar un cliente.
    public static ServicioLecturaBluetooth mService = null;

    /**
     * A single shared connection object, because Android unbinds a service through the same
     * ServiceConnection that bound it. mService is null until the service connects and again after
     * it disconnects, so callers must check it.
     */
    public static final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((ServicioLecturaBluetooth.LocalBinderBle) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private EditText etUsuario, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPagerInvitado = findViewById(R.id.viewPagerInvitado);
        viewPagerInvitado.setAdapter(new PageAdapterInvitadoInfo(this));

        etUsuario = findViewById(R.id.etUsuario);
        etPassword = findViewById(R.id.etPassword);
        Button btnEntrar = findViewById(R.id.btnEntrar);

        btnEntrar.setOnClickListener(v -> {
            // Only the name is trimmed: spaces in the password count, so a password made only of
            // spaces passes the empty check.
            String usuario = etUsuario.getText().toString().trim();
            String password = etPassword.getText().toString();
            if (usuario.isEmpty() || password.isEmpty()) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.login_campos_vacios), Toast.LENGTH_LONG).show();
            } else {
                login(usuario, password);
            }
        });

        ActivityCompat.requestPermissions(this, PERMISOS, REQUEST_CODE_PERMISOS);
    }

    //Mandamos el usuario y el MD5 de la contraseña; el servidor responde con el usuario en JSON o con false.
    private void login(String usuario, String password) {
        new AsyncConsulta(this, R.string.login_iniciando_sesion, "Login.php", "NombreUsuario", "Password") {
            //El MD5 se calcula en segundo plano, como el envío
            @Override
            protected String doInBackground(String... params) {
                try {
                    // params keep the order of execute(usuario, password), matching the fields
                    // NombreUsuario and Password. Only the second is replaced, by its MD5,
                    // computed off the main thread.
                    return super.doInBackground(params[0], DistribuidorPantallaClientes.stringToMD5(params[1]));
                } catch (NoSuchAlgorithmException e1) {
                    e1.printStackTrace();
                    // Passed on to onPostExecute: it is not false and fails JSON parsing, so the
                    // user sees ha_ocurrido_error.
                    return "exception";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // trim accepts whitespace or a newline around the server's false.
                if (result.trim().equals("false")) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.login_incorrecto), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    //Guardamos el usuario en el Singleton y abrimos su menú principal según su tipo.
                    JSONObject jo = new JSONObject(result);
                    Singleton.getInstance().setTipo_Usuario(jo.getString("Tipo"));
                    // The ID arrives as text and is parsed: "12" gives 12. A non-number throws
                    // into the catch, after Tipo has already been stored.
                    Singleton.getInstance().setID_Usuario(Integer.parseInt(jo.getString("ID")));
                    Singleton.getInstance().setNombre(jo.getString("Nombre"));
                    Singleton.getInstance().setApellidos(jo.getString("Apellidos"));
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.ha_ocurrido_error), Toast.LENGTH_LONG).show();
                    return;
                }
                // Any type other than exactly cliente, case included, opens the distributor home.
                Class<?> menu = Singleton.getInstance().getTipo_Usuario().equals("cliente")
                        ? ClienteMenuPrincipal.class : DistribuidorMenuPrincipalActivity.class;
                // finish comes before the menu starts so that Back from the menu does not return
                // to the login form.
                finish();
                startActivity(new Intent(MainActivity.this, menu));
            }
        }.execute(usuario, password);
    }
}
