package com.torvabex.app.protectedtools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Animation.BoomEnum;
import com.torvabex.app.protectedtools.BoomButtons.BoomButton;
import com.torvabex.app.protectedtools.BoomButtons.ButtonPlaceEnum;
import com.torvabex.app.protectedtools.BoomButtons.TextOutsideCircleButton;
import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsCliente;
import com.torvabex.app.protectedtools.Clases.ServicioLecturaBluetooth;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Cliente;
import com.torvabex.app.protectedtools.Piece.PiecePlaceEnum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Client home: the client boom menu, the client's tags (refreshed from the live scan by the
 * Bluetooth service through updateListView) and the way to ComoEmpezar. It starts the scan service
 * and binds it to MainActivity.mService.
 */
public class ClienteMenuPrincipal extends AppCompatActivity {
    // The live screen, so the static updateListView can reach it; null while no home is alive.
    private static ClienteMenuPrincipal instancia;

    private BoomMenuButton bmb;
    private ListView listviewTagsCliente;
    private CustomAdapterTagsCliente cus_tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cliente_menu_principal);
        // A newer home overwrites the reference, so updateListView always redraws the most recent
        // screen.
        instancia = this;

        listviewTagsCliente = findViewById(R.id.listviewTagsCliente);
        Button btnComoEmpezar = findViewById(R.id.btnComoEmpezar);

        bmb = findViewById(R.id.bmb);
        bmb.setBoomEnum(BoomEnum.RANDOM);
        bmb.setButtonHorizontalMargin(100);
        bmb.setButtonVerticalMargin(100);
        // 0x99 is 153 of 255, so the dim layer is black at about 60% opacity.
        bmb.setDimColor(Color.parseColor("#99000000"));
        bmb.setShowDuration(800);
        bmb.setHideDuration(600);
        bmb.setDelay(100);
        bmb.setFrames(120);
        bmb.setUse3DTransformAnimation(true);
        // The six entries of the client menu, in the order changeBoomButton handles them.
        bmb.setPiecePlaceEnum(PiecePlaceEnum.DOT_6_2);
        bmb.setButtonPlaceEnum(ButtonPlaceEnum.SC_6_2);
        int[] textos = {R.string.bmb_menu_principal, R.string.bmb_perfil, R.string.bmb_tags, R.string.bmb_historial, R.string.bmb_distribuidores, R.string.bmb_chat};
        int[] colores = {R.color.colorPrimerBoton, R.color.colorSegundoBoton, R.color.colorTercerBoton, R.color.colorCuartoBoton, R.color.colorSeptimoBoton, R.color.colorOctavoBoton};
        int[] imagenes = {R.drawable.home, R.drawable.perfil, R.drawable.tag, R.drawable.alarma_boton, R.drawable.distribuidores, R.drawable.chat};
        // DOT_6_2 has six pieces, so the three arrays need at least six entries each or the loop
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++) {
            bmb.addBuilder(new TextOutsideCircleButton.Builder()
                    .normalText(getResources().getString(textos[i]))
                    .textSize(20)
                    .textHeight(75)
                    .rotateImage(true)
                    .normalColorRes(colores[i])
                    .normalImageRes(imagenes[i]));
        }
        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);
                changeBoomButton(index);
            }
        });

        btnComoEmpezar.setOnClickListener(v -> {
            Intent intent = new Intent(ClienteMenuPrincipal.this, ComoEmpezar.class);
            // This screen is closed first, so Back from ComoEmpezar does not return to it.
            finish();
            startActivity(intent);
        });

        //Arranca el servicio de lectura Bluetooth y lo bindea; MainActivity.mService lo guarda.
        Intent servicio = new Intent(getApplicationContext(), ServicioLecturaBluetooth.class);
        // Both calls use the application context, so the service and its binding are not tied to
        // this screen. Every new home starts and binds again.
        getApplicationContext().startService(servicio);
        getApplicationContext().bindService(servicio, MainActivity.mServiceConnection, Context.BIND_AUTO_CREATE);

        //Carga los TAGs del cliente
        new AsyncConsulta(this, "Tags_Cliente.php", "ID") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A bad answer still sets an adapter, with an empty list.
                ArrayList<TAG_Cliente> tags = leerTagsCliente(ClienteMenuPrincipal.this, result);
                cus_tags = new CustomAdapterTagsCliente(ClienteMenuPrincipal.this, tags);
                listviewTagsCliente.setAdapter(cus_tags);
            }
        }.execute(Singleton.getInstance().getID_Usuario().toString());
    }

    @Override
    protected void onDestroy() {
        // Reopening the home starts the new screen before the old one is destroyed. Without this
        // check, the old onDestroy would clear the new reference and updateListView would stop
        // redrawing.
        if (instancia == this) {
            instancia = null;
        }
        super.onDestroy();
    }

    /**
     * Redraws the tag list with the last scan (alarm dot, in-range border). Does nothing when no
     * home is alive or its tags have not arrived yet.
     */
    public static void updateListView() {
        // cus_tags stays null until Tags_Cliente.php has answered, so a scan arriving earlier is
        // ignored.
        if (instancia != null && instancia.cus_tags != null) {
            instancia.cus_tags.notifyDataSetChanged();
        }
    }

    /**
     * Tags_Cliente.php: array JSON de TAGs del cliente. Si no se puede leer avisa con un Toast y
     * devuelve la lista vacía. También lo usan ClientePantallaTags y ClientePantallaHistorial.
     */
    static ArrayList<TAG_Cliente> leerTagsCliente(Context context, String result) {
        // Starting with an empty list means a parse failure returns an empty list instead of null.
        ArrayList<TAG_Cliente> tags = new ArrayList<>();
        try {
            // Gson fills TAG_Cliente by field name, so each JSON key must match a field exactly.
            tags = new Gson().fromJson(result, new TypeToken<ArrayList<TAG_Cliente>>() {}.getType());
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.no_ha_cargado_datos), Toast.LENGTH_LONG).show();
        }
        return tags;
    }

    //Cambia el activity mostrado al correspondiente al botón pulsado del BoomMenu (mismo orden que MensajesPantalla)
    private void changeBoomButton(int index) {
        // The indices follow the order of textos, colores and imagenes in onCreate. Index 0
        // reopens this screen, which reloads the tags.
        if (index == 0) {
            Intent newIntent = new Intent(this, ClienteMenuPrincipal.class);
            finish();
            startActivity(newIntent);
        } else if (index == 1) {
            Intent newIntent = new Intent(this, ClientePantallaPerfil.class);
            finish();
            startActivity(newIntent);
        } else if (index == 2) {
            Intent newIntent = new Intent(this, ClientePantallaTags.class);
            finish();
            startActivity(newIntent);
        } else if (index == 3) {
            Intent newIntent = new Intent(this, ClientePantallaHistorial.class);
            finish();
            startActivity(newIntent);
        } else if (index == 4) {
            bmb.setAutoHide(true);
            Intent intent = new Intent(this, Distribuidores.class);
            startActivity(intent);
        } else if (index == 5) {
            Intent newIntent = new Intent(this, MensajesPantalla.class);
            finish();
            startActivity(newIntent);
        }
    }
}
