/*
 * Builds the distributor home screen: it configures the boom menu's animation, adds one
 * text-outside-circle button per piece slot, and loads the distributor's tags into the list. A
 * tapped button's index is the position its builder was added at. The switch cases in the build
 * loop and in changeBoomButton must therefore stay in the same order, or taps open the wrong
 * screen. Most entries finish this activity before opening their target, so only one distributor
 * screen stays alive. The Distribuidores entry is the exception.
 */
package com.torvabex.app.protectedtools;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Animation.BoomEnum;
import com.torvabex.app.protectedtools.BoomButtons.BoomButton;
import com.torvabex.app.protectedtools.BoomButtons.TextOutsideCircleButton;
import com.torvabex.app.protectedtools.Clases.AsyncConsulta;
import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsDistribuidor;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Distribuidor;

import java.util.ArrayList;

/**
 * Distributor home: the boom menu of the distributor screens and all the distributor's tags.
 */
public class DistribuidorMenuPrincipalActivity extends AppCompatActivity {

    /**
     * The boom menu; its buttons are added in onCreate, and taps reach changeBoomButton through
     * the listener.
     */
    private BoomMenuButton bmb;
    private ListView listviewTagsDistribuidor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distribuidor_menu_principal);

        listviewTagsDistribuidor = findViewById(R.id.listviewTagsDistribuidor);
        bmb = findViewById(R.id.bmb);

        // These calls only tune how the menu appears (animation style, margins, dimming, timing,
        // frames, 3D effect); they do not change which buttons exist or their order.
        bmb.setBoomEnum(BoomEnum.RANDOM);
        bmb.setButtonHorizontalMargin(100);
        bmb.setButtonVerticalMargin(100);
        // A semi-transparent black behind the open menu: alpha 0x99 out of 0xFF on black.
        bmb.setDimColor(Color.parseColor("#99000000"));
        bmb.setShowDuration(800);
        bmb.setHideDuration(600);
        bmb.setDelay(100);
        bmb.setFrames(120);
        bmb.setUse3DTransformAnimation(true);

        // The loop runs once per slot given by bmb's piece-place setting. Only indices 0 to 7 add
        // a button, so more slots add nothing. With fewer slots, the later buttons are never added
        // and their screens cannot be reached from this menu.
        for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++) {
            switch (i) {
                case 0:
                    // Every button uses the same text size (20) and text height (75); only the
                    // colour, image and label differ.
                    TextOutsideCircleButton.Builder Boton_Menu_Principal = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_menu_principal))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorPrimerBoton)
                            .normalImageRes(R.drawable.home);
                    bmb.addBuilder(Boton_Menu_Principal);
                    break;
                case 1:
                    TextOutsideCircleButton.Builder Boton_Perfil = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_perfil))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorSegundoBoton)
                            .normalImageRes(R.drawable.perfil);
                    bmb.addBuilder(Boton_Perfil);
                    break;
                case 2:
                    TextOutsideCircleButton.Builder Boton_Tags = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_tags))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorTercerBoton)
                            .normalImageRes(R.drawable.tag);
                    bmb.addBuilder(Boton_Tags);
                    break;
                case 3:
                    TextOutsideCircleButton.Builder Boton_Historial = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_historial))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorCuartoBoton)
                            .normalImageRes(R.drawable.alarma_boton);
                    bmb.addBuilder(Boton_Historial);
                    break;
                case 4:
                    TextOutsideCircleButton.Builder Boton_Clientes = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_clientes))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorQuintoBoton)
                            .normalImageRes(R.drawable.clientes);
                    bmb.addBuilder(Boton_Clientes);
                    break;
                case 5:
                    // Stock is the only builder that also sets textWidth(300); the others use the
                    // builder's default width.
                    TextOutsideCircleButton.Builder Boton_Stock = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_stock))
                            .textSize(20)
                            .textHeight(75)
                            .textWidth(300)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorSextoBoton)
                            .normalImageRes(R.drawable.stock);
                    bmb.addBuilder(Boton_Stock);
                    break;
                case 6:
                    TextOutsideCircleButton.Builder Boton_Distribuidores = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_distribuidores))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorSeptimoBoton)
                            .normalImageRes(R.drawable.distribuidores);
                    bmb.addBuilder(Boton_Distribuidores);
                    break;
                case 7:
                    TextOutsideCircleButton.Builder Boton_Chat = new TextOutsideCircleButton.Builder()
                            .normalText(getResources().getString(R.string.bmb_chat))
                            .textSize(20)
                            .textHeight(75)
                            .rotateImage(true)
                            .normalColorRes(R.color.colorOctavoBoton)
                            .normalImageRes(R.drawable.chat);
                    bmb.addBuilder(Boton_Chat);
                    break;
            }
        }

        // The adapter lets only onClicked be overridden; the index passed is the button's position
        // as added in the loop.
        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(final int index, final BoomButton boomButton) {
                super.onClicked(index, boomButton);
                changeBoomButton(index);
            }
        });

        //Carga listado de todos los TAGs del distribuidor
        new AsyncConsulta(this, R.string.cargando_tags, "Tags_Distribuidor.php", "ID") {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Parsing is shared with DistribuidorPantallaTags, so the home list and the tags
                // screen read the answer the same way.
                ArrayList<TAG_Distribuidor> ArrayListParaTAG = DistribuidorPantallaTags.leerTagsDistribuidor(DistribuidorMenuPrincipalActivity.this, result);
                CustomAdapterTagsDistribuidor adapter = new CustomAdapterTagsDistribuidor(DistribuidorMenuPrincipalActivity.this, ArrayListParaTAG);
                // A new adapter is set each time the answer arrives; the list has no click
                // listener here.
                listviewTagsDistribuidor.setAdapter(adapter);
            }
        }.execute(Singleton.getInstance().getID_Usuario().toString());
    }

    // The Chat entry opens MensajesPantalla, as the distributor menu of MensajesPantalla does.
    private void changeBoomButton(int index) {
        // Each case is the index of the builder added in the same case of the build loop.
        switch (index) {
            case 0:
                // Home restarts this same activity: finishing and starting a new instance reloads
                // the tag list.
                Intent menu = new Intent(this, DistribuidorMenuPrincipalActivity.class);
                finish();
                startActivity(menu);
                break;
            case 1:
                Intent perfil = new Intent(this, DistribuidorPantallaPerfil.class);
                finish();
                startActivity(perfil);
                break;
            case 2:
                Intent tags = new Intent(this, DistribuidorPantallaTags.class);
                finish();
                startActivity(tags);
                break;
            case 3:
                Intent historial = new Intent(this, DistribuidorPantallaHistorial.class);
                finish();
                startActivity(historial);
                break;
            case 4:
                Intent clientes = new Intent(this, DistribuidorPantallaClientes.class);
                finish();
                startActivity(clientes);
                break;
            case 5:
                // Index 5 is the Stock button, which opens the available-tags screen.
                Intent misTags = new Intent(this, DistribuidorPantallaTagsDisponibles.class);
                finish();
                startActivity(misTags);
                break;
            case 6:
                // This is the only entry that does not finish, so this activity stays on the back
                // stack under Distribuidores.
                bmb.setAutoHide(true);
                Intent distribuidores = new Intent(this, Distribuidores.class);
                startActivity(distribuidores);
                break;
            case 7:
                // Index 7 is Chat, which replaces this screen with MensajesPantalla.
                Intent chat = new Intent(this, MensajesPantalla.class);
                finish();
                startActivity(chat);
                break;
        }
    }
}
