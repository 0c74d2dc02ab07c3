/*
 * Shows the distributor's available tags and offers ways to order more. onCreate wires the views,
 * fills the boom menu and starts AsyncListarTagsDisponiblesDistribuidor with the user ID held by
 * Singleton. That task POSTs the ID to a server script, and its onPostExecute parses the JSON
 * reply into TAG_Distribuidor objects, fills the list adapter, sets the count labels and appends
 * each tag ID and machine type to shared Singleton arrays. The show/hide button gets its listener
 * only in onPostExecute, so it does nothing until the first reply is handled. Back and most menu
 * entries finish this screen before starting the next one.
 */
package com.torvabex.app.protectedtools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvabex.app.protectedtools.Animation.BoomEnum;
import com.torvabex.app.protectedtools.BoomButtons.BoomButton;
import com.torvabex.app.protectedtools.BoomButtons.TextOutsideCircleButton;
import com.torvabex.app.protectedtools.Clases.CustomAdapterTagsDisponiblesDistribuidor;
import com.torvabex.app.protectedtools.Clases.Singleton;
import com.torvabex.app.protectedtools.Clases.TAG_Distribuidor;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistribuidorPantallaTagsDisponibles extends AppCompatActivity {

private ListView listViewTagsDisponibles;
private TextView tvTitulo;
private TextView tvTagsDisponibles;
private Button btnVerOcultar;
/**
 * Toggle state for btnVerOcultar: false means the summary views are showing and the list is
 * hidden, true the reverse. It is a boxed Boolean, so "== false" unboxes it.
 */
private Boolean MarcaParaCambiarImagenBotonVerOcultar=false;
/**
 * Each animation object is shared by several views and is reset before every reuse so it restarts
 * from its first frame.
 */
private Animation animFadeIn, animFadeOut;
private TextView tvCantidadTagsDisponibles;
private Button btnPedirTags;
/**
 * These two are reassigned from the order dialog's views each time that dialog is opened.
 */
private Button btnPedirTagsPorCorreo;
private Button btnPedirTagsPorTlf;
/**
 * User ID as a string, sent to the server as the "ID" form parameter.
 */
private String ID;
private ImageView imgMostrarOcultar;
private TextView tvAvisoLegal;
private Button btnCerrarAvisoLegal;
private TextView tvTextoAvisoLegal;
/**
 * Kept in a field so onDestroy can reach the task's progress dialog.
 */
private AsyncListarTagsDisponiblesDistribuidor asyncListarTags;
//BOOMMENU
private RelativeLayout.LayoutParams params;
private BoomMenuButton bmb;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.distribuidor_pantalla_tags_disponibles);
    animFadeOut = AnimationUtils.loadAnimation(this,
            R.anim.fadeout);
    animFadeIn = AnimationUtils.loadAnimation(this,
            R.anim.fadein);

    listViewTagsDisponibles = findViewById(R.id.listviewTagsDisponibles);
    tvTitulo = findViewById(R.id.tvTituloCantidadTagsDisponibles);
    tvTagsDisponibles = findViewById(R.id.tvTagsDisponibles);
    tvCantidadTagsDisponibles = findViewById(R.id.tvCantidadCuerpoTags);
    btnVerOcultar = findViewById(R.id.btnMostrarOcultar);
    btnPedirTags = findViewById(R.id.btnPedirTags);
    imgMostrarOcultar = findViewById(R.id.imgVerOcultarEnTagsDisponibles);

    //BOOMMENU
    bmb  = findViewById(R.id.bmb);
    tvAvisoLegal=findViewById(R.id.tvAvisoLegal);
    // OR-ing in the underline flag keeps the paint flags already set on the legal notice link.
    tvAvisoLegal.setPaintFlags(tvAvisoLegal.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);//Subraya

    bmb.setBoomEnum(BoomEnum.RANDOM);
    bmb.setButtonHorizontalMargin(100);
    bmb.setButtonVerticalMargin(100);
    bmb.setDimColor(Color.parseColor("#99000000"));
    bmb.setShowDuration(800);
    bmb.setHideDuration(600);
    bmb.setDelay(100);
    bmb.setFrames(120);
    bmb.setUse3DTransformAnimation(true);

    // Runs once per piece the menu's place layout defines; only indices 0 to 7 add a builder, so
    // any higher index adds nothing. The order of the cases fixes the index that changeBoomButton
    // receives.
    for (int i = 0; i < bmb.getPiecePlaceEnum().pieceNumber(); i++)
    {
        switch (i) {

            case 0:
                TextOutsideCircleButton.Builder builder0 = new TextOutsideCircleButton.Builder()
                        .normalText(getResources().getString(R.string.bmb_menu_principal))
                        .textSize(20)
                        .textHeight(75)
                        .rotateImage(true)
                        .normalColorRes(R.color.colorPrimerBoton)
                        .normalImageRes(R.drawable.home);
                bmb.addBuilder(builder0);
                break;
            case 1:
                TextOutsideCircleButton.Builder builder1 = new TextOutsideCircleButton.Builder()
                        .normalText(getResources().getString(R.string.bmb_perfil))
                        .textSize(20)
                        .textHeight(75)
                        .rotateImage(true)
                        .normalColorRes(R.color.colorSegundoBoton)
                        .normalImageRes(R.drawable.perfil);
                bmb.addBuilder(builder1);
                break;
            case 2:
                TextOutsideCircleButton.Builder builder2 = new TextOutsideCircleButton.Builder()
                        .normalText(getResources().getString(R.string.bmb_tags))
                        .textSize(20)
                        .textHeight(75)
                        .rotateImage(true)
                        .normalColorRes(R.color.colorTercerBoton)
                        .normalImageRes(R.drawable.tag);
                bmb.addBuilder(builder2);
                break;
            case 3:
                TextOutsideCircleButton.Builder builder3 = new TextOutsideCircleButton.Builder()
                        .normalText(getResources().getString(R.string.bmb_historial))
                        .textSize(20)
                        .textHeight(75)
                        .rotateImage(true)
                        .normalColorRes(R.color.colorCuartoBoton)
                        .normalImageRes(R.drawable.alarma_boton);
                bmb.addBuilder(builder3);
                break;
            case 4:
                TextOutsideCircleButton.Builder builder4 = new TextOutsideCircleButton.Builder()
                        .normalText(getResources().getString(R.string.bmb_clientes))
                        .textSize(20)
                        .textHeight(75)
                        .rotateImage(true)
                        .normalColorRes(R.color.colorQuintoBoton)
                        .normalImageRes(R.drawable.clientes);
                bmb.addBuilder(builder4);
                break;
            case 5:
                // This entry alone sets a text width of 300, which gives its label more room than
                // the others get.
                TextOutsideCircleButton.Builder builder5 = new TextOutsideCircleButton.Builder()
                        .normalText(getResources().getString(R.string.bmb_stock))
                        .textSize(20)
                        .textHeight(75)
                        .textWidth(300)
                        .rotateImage(true)
                        .normalColorRes(R.color.colorSextoBoton)
                                .normalImageRes(R.drawable.stock);
                bmb.addBuilder(builder5);
                break;
            case 6:
                TextOutsideCircleButton.Builder builder6 = new TextOutsideCircleButton.Builder()
                        .normalText(getResources().getString(R.string.bmb_distribuidores))
                        .textSize(20)
                        .textHeight(75)
                        .rotateImage(true)
                        .normalColorRes(R.color.colorSeptimoBoton)
                        .normalImageRes(R.drawable.distribuidores);
                bmb.addBuilder(builder6);
                break;
            case 7:
                TextOutsideCircleButton.Builder builder7 = new TextOutsideCircleButton.Builder()
                        .normalText(getResources().getString(R.string.bmb_chat))
                        .textSize(20)
                        .textHeight(75)
                        .rotateImage(true)
                        .normalColorRes(R.color.colorOctavoBoton)
                        .normalImageRes(R.drawable.chat);
                bmb.addBuilder(builder7);
                break;
            default:
                break;
        }
    }
    // The adapter passes on the index of the tapped button, which lines up with the builder order
    // above.
    bmb.setOnBoomListener(new OnBoomListenerAdapter() {
        @Override
        public void onClicked(int index, BoomButton boomButton) {
            super.onClicked(index, boomButton);
            changeBoomButton(index);
        }
    });


    // The ID is read from the shared Singleton once; the task gets it as params[0].
    ID=Singleton.getInstance().getID_Usuario().toString();
    asyncListarTags = new AsyncListarTagsDisponiblesDistribuidor();
    asyncListarTags.execute(ID);
    // Each tap builds a new dialog and rebinds the email and phone buttons from that dialog's own
    // views.
    btnPedirTags.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Dialog dialog = new Dialog(DistribuidorPantallaTagsDisponibles.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_pedir_tags);
            dialog.show();

            //cogemos los botones del dialog
            btnPedirTagsPorCorreo = dialog.findViewById(R.id.btnPedirTagsPorCorreo);
            btnPedirTagsPorTlf = dialog.findViewById(R.id.btnPedirTagsPorTlf);
            btnPedirTagsPorCorreo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // ACTION_SEND with a text/plain type, wrapped in a chooser, lets the user pick
                    // any app that can send text, prefilled with a recipient, a subject and a body
                    // from string resources.
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("text/plain");
                    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"pedidos@empresa.example"});
                    email.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.lote_tags));
                    email.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.datos_a_facilitar));
                    startActivity(Intent.createChooser(email, getResources().getString(R.string.pedido_para_pt)));

                }
            });
            btnPedirTagsPorTlf.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //llamar al telefono
                    dialContactPhone("900000000");
                }
            });
        }
    });
}

/**
 * ACTION_DIAL opens the dialer with the number filled in but places no call, so no call permission
 * is needed. If no app handles the intent, the failure is only logged and the screen stays as it
 * is.
 */
private void dialContactPhone(final String phoneNumber) {
    try {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        startActivity(callIntent);
    }
    catch (ActivityNotFoundException e)
    {
        Log.e("Intentando llamar...", "Llamada fallida");
    }
}
//BOOMMENU
private void changeBoomButton(int index){
    if(index==0){
        Intent i = new Intent(DistribuidorPantallaTagsDisponibles.this, DistribuidorMenuPrincipalActivity.class);
        finish();
        startActivity(i);
    }
    else if(index==1){
        Intent i = new Intent(DistribuidorPantallaTagsDisponibles.this, DistribuidorPantallaPerfil.class);
        finish();
        startActivity(i);
    }
    else if(index==2){
        Intent i = new Intent(DistribuidorPantallaTagsDisponibles.this, DistribuidorPantallaTags.class);
        finish();
        startActivity(i);
    }
    else if(index==3){
        Intent i = new Intent(DistribuidorPantallaTagsDisponibles.this, DistribuidorPantallaHistorial.class);
        finish();
        startActivity(i);
    }
    else if(index==4){
        Intent i = new Intent(DistribuidorPantallaTagsDisponibles.this, DistribuidorPantallaClientes.class);
        finish();
        startActivity(i);
    }
    else if(index==5){
        // Entry 5 restarts this same screen, which runs onCreate again and so fetches the tag list
        // anew.
        Intent i = new Intent(DistribuidorPantallaTagsDisponibles.this, DistribuidorPantallaTagsDisponibles.class);
        finish();
        startActivity(i);
    }
    else if(index==6){
        // Entry 6 does not finish this screen, so back from the distributors screen returns here.
        bmb.setAutoHide(true);
        Intent i = new Intent(DistribuidorPantallaTagsDisponibles.this, Distribuidores.class);
        startActivity(i);
    }
    else if(index==7){
        // Entry 7 only shows a message for 2500 ms and navigates nowhere.
        Snackbar.make(bmb.getRootView(), getResources().getString(R.string.bmb_disponible_pronto), 2500).show();
    }
}

/**
 * Public with a single View parameter, the form Android requires for a click handler named in a
 * layout. The dialog cannot be cancelled by back or by touching outside, so only its close button
 * dismisses it.
 */
public void AvisoLegal(View v)
{
    Dialog dialog = new Dialog(DistribuidorPantallaTagsDisponibles.this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.custom_dialog_ayuda_aviso_legal);
    dialog.show();
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    //cogemos los botones del dialog
    btnCerrarAvisoLegal = dialog.findViewById(R.id.btn_dialog_aviso_legal);
    tvTextoAvisoLegal = dialog.findViewById(R.id.subtext_dialog);

    //Justify Text
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        tvTextoAvisoLegal.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
    }

    btnCerrarAvisoLegal.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss(); // Cerrar Dialog
        }
    });
}

/**
 * Takes the user ID and returns either the raw response body or one of the markers "exception" and
 * "unsuccessful", which onPostExecute tells apart from JSON. The progress dialog is built when the
 * task is created, with the activity as its context.
 */
private class AsyncListarTagsDisponiblesDistribuidor extends AsyncTask<String, String, String> {
    ProgressDialog pdLoading = new ProgressDialog(DistribuidorPantallaTagsDisponibles.this);
    HttpURLConnection conn;
    URL url = null;

    //this method will be running on UI thread
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pdLoading.setMessage(getResources().getString(R.string.cargando_tags));
        pdLoading.setCancelable(false);
        pdLoading.show();
    }
    @Override
    protected String doInBackground(String... params) {
        try {
            // Enter URL address where your php file resides
            url = new URL(Singleton.getInstance().getURL()+"Tags_Distribuidor_Disponibles.php");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "exception";
        }
        try {
            // Setup HttpURLConnection class to send and receive data from php
            conn = (HttpURLConnection)url.openConnection();
            // Reads time out after 15 seconds and connecting after 10; either raises an
            // IOException, which becomes "exception".
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            // setDoInput and setDoOutput to true as we send and recieve data
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Append parameters to URL
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("ID", params[0]);
            String query = builder.build().getEncodedQuery();
            // Open connection for sending data
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();
        } catch (IOException e) {
            e.printStackTrace();
            // conn is still null if openConnection itself threw, hence the check.
            if (conn != null) conn.disconnect();
            return "exception";
        }
        try {
            // Any status other than 200 yields "unsuccessful" without reading the body.
            int response_code = conn.getResponseCode();
            // Check if successful connection made
            if (response_code == HttpURLConnection.HTTP_OK) {
                // Read data sent from server
                InputStream input = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;
                // readLine drops line breaks and the lines are joined with no separator, which a
                // JSON array tolerates.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                // Pass data to onPostExecute method
                return(result.toString());
            }else{
                return("unsuccessful");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "exception";
        } finally {
            // Runs after the return value is computed on every path through this block, releasing
            // the connection.
            conn.disconnect();
        }
    }
    @Override
    protected void onPostExecute(String result) {
        //this method will be running on UI thread
        pdLoading.dismiss();

        //Limpiar cache
        deleteCache(DistribuidorPantallaTagsDisponibles.this);

        // Starts empty and stays empty when parsing fails at the first element, so the adapter
        // below always gets a list, possibly with no rows.
        ArrayList<TAG_Distribuidor> data=new ArrayList<>();
        try {
            // Any non-JSON reply ("exception", "unsuccessful" or a server error page) throws here
            // and falls to the catch: a failed request shows the connection error, anything else
            // the empty-stock title and a count of 0, while data stays empty.
            JSONArray jArray = new JSONArray(result);
            // Extract data from json and store into ArrayList as class objects
            for(int i=0;i<jArray.length();i++){
                JSONObject json_data = jArray.getJSONObject(i);
                TAG_Distribuidor tag;
                // getString throws if any of these keys is missing from an element, which ends the
                // loop and jumps to the catch.
                tag= new TAG_Distribuidor(json_data.getString("IDCliente"), json_data.getString("Nombre"), json_data.getString("Apellidos"), json_data.getString("NIF"), json_data.getString("ID_Del_Tag"), json_data.getString("Tipo_Maquina"), json_data.getString("Logo"),json_data.getString("Lote"), json_data.getString("NombreDistribuidor"),json_data.getString("categoria"),json_data.getString("MaquinaNombre"),json_data.getString("Marca"),json_data.getString("Modelo"),json_data.getString("NumSerie"), json_data.getString("FechaAsignacion"), json_data.getString("Alerta"), json_data.getString("FechaAlerta"), json_data.getString("DescripcionAlerta"), json_data.getString("Descripcion"));

                data.add(tag);
                // Nothing here clears these Singleton arrays, so each load appends its IDs after
                // any already held: reopening the screen with 4 tags leaves 8 entries.
                Singleton.getInstance().addToArrayIDTag(json_data.getString("ID_Del_Tag"));
                Singleton.getInstance().addToArrayIDTipo(json_data.getString("Tipo_Maquina"));
            }
            // With 3 parsed tags the title reads the tags_restantes text followed by " (3)" and
            // the count label shows "3 ".
            tvTitulo.setText(getResources().getString(R.string.tags_restantes)+" "+"("+ data.size()+")");
            tvCantidadTagsDisponibles.setText(data.size()+" ");
        }
        catch (Exception e) {
            // String.equals on the markers separates a failed request from a reply that is not a
            // JSON array.
            if (result.equals("exception") || result.equals("unsuccessful")) {
                tvTitulo.setText(getResources().getString(R.string.imp_conectar));
            } else {
                tvTitulo.setText(getResources().getString(R.string.stock_vacio));
                tvCantidadTagsDisponibles.setText(0+"");
            }
        }

        // Setup and Handover data to listview
        CustomAdapterTagsDisponiblesDistribuidor adapter = new CustomAdapterTagsDisponiblesDistribuidor(DistribuidorPantallaTagsDisponibles.this, data);
        listViewTagsDisponibles.setAdapter(adapter);
        // The list starts hidden; from here on only the toggle below changes what is shown.
        listViewTagsDisponibles.setVisibility(View.INVISIBLE);
        // Installed only once a reply has been handled, so the toggle does nothing while the task
        // runs. The flag picks the branch: false shows the list and fades the summary views out,
        // true does the opposite.
        btnVerOcultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MarcaParaCambiarImagenBotonVerOcultar==false){
                    btnVerOcultar.setBackgroundResource(R.drawable.fondo_boton_imagen_distribuidor_activado);
                    MarcaParaCambiarImagenBotonVerOcultar=true;
                    btnVerOcultar.setText(getResources().getString(R.string.ocultar));
                    //ListView apareciendo poco a poco
                    animFadeIn.reset();
                    listViewTagsDisponibles.clearAnimation();
                    listViewTagsDisponibles.startAnimation(animFadeIn);
                    // Enabling the list lets its rows take touches again while it is shown.
                    listViewTagsDisponibles.setEnabled(true);
                    imgMostrarOcultar.setBackgroundResource(R.drawable.ocultar);

                    //Textview tagsdisponibles desapareciendo
                    animFadeOut.reset();
                    tvTagsDisponibles.clearAnimation();
                    tvTagsDisponibles.startAnimation(animFadeOut);
                    //Textview cantidadTags desapareciendo
                    animFadeOut.reset();
                    tvCantidadTagsDisponibles.clearAnimation();
                    tvCantidadTagsDisponibles.startAnimation(animFadeOut);
                    //Boton pedir tags desaparecer
                    animFadeOut.reset();
                    btnPedirTags.clearAnimation();
                    btnPedirTags.startAnimation(animFadeOut);

                }else{
                    btnVerOcultar.setBackgroundResource(R.drawable.fondo_boton_imagen_distribuidor);
                    MarcaParaCambiarImagenBotonVerOcultar=false;
                    btnVerOcultar.setText(getResources().getString(R.string.mostrar));
                    //ListView desapareciendo poco a poco
                    animFadeIn.reset();
                    listViewTagsDisponibles.clearAnimation();
                    listViewTagsDisponibles.startAnimation(animFadeOut);
                    // A disabled list ignores touches while it is meant to be hidden.
                    listViewTagsDisponibles.setEnabled(false);
                    imgMostrarOcultar.setBackgroundResource(R.drawable.ver);
                    //TextView TagsDisponibles apareciendo
                    animFadeIn.reset();
                    tvTagsDisponibles.clearAnimation();
                    tvTagsDisponibles.startAnimation(animFadeIn);
                    //TextView Cantidadtags apareciendo
                    animFadeIn.reset();
                    tvCantidadTagsDisponibles.clearAnimation();
                    tvCantidadTagsDisponibles.startAnimation(animFadeIn);
                    //boton pedir tags aparecer
                    animFadeIn.reset();
                    btnPedirTags.clearAnimation();
                    btnPedirTags.startAnimation(animFadeIn);
                }
            }
        });
    }
}

/**
 * Any exception while clearing the cache is printed and swallowed, so a failed cleanup never stops
 * the list from loading.
 */
public static void deleteCache(Context context) {
    try {
        File dir = context.getCacheDir();
        deleteDir(dir);
    } catch (Exception e) { e.printStackTrace();}
}

/**
 * Depth-first recursive delete: children go before their parent, because a directory must be empty
 * before delete() can remove it. For cache holding a/b.txt it deletes b.txt, then a, then the
 * cache directory itself. It returns false at the first failure, leaving the remaining entries in
 * place, and also returns false for null or for a path that is neither a file nor a directory.
 */
public static boolean deleteDir(File dir) {
    if (dir != null && dir.isDirectory()) {
        String[] children = dir.list();
        for (int i = 0; i < children.length; i++) {
            boolean success = deleteDir(new File(dir, children[i]));
            if (!success) {
                return false;
            }
        }
        return dir.delete();
    } else if(dir!= null && dir.isFile()) {
        return dir.delete();
    } else {
        return false;
    }
}
@Override
protected void onDestroy() {
    // The loading dialog belongs to this window: closed here, so a rotation while the list loads
    // neither leaks it nor leaves the task to dismiss it on a detached window.
    asyncListarTags.pdLoading.dismiss();
    super.onDestroy();
}
@Override
public void onBackPressed() {
    // The main menu is started explicitly, so back always lands on it whatever the back stack
    // holds.
    Intent i = new Intent(DistribuidorPantallaTagsDisponibles.this,DistribuidorMenuPrincipalActivity.class);
    finish();
    startActivity(i);
    super.onBackPressed();// allows the activity to continue processing our onBackPressed
}

}
