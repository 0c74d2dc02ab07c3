/*
 * Shows search results as rows of distribuidor_list_item_tags_buscador and lets the user edit a
 * tag's description in place. getView fills the row, replays a fade-in on the manage text, loads
 * the picture, and sets a click listener on the edit icon. That listener either opens a dialog or,
 * for a tag with an alert, shows a toast. Saving posts the tag ID and the new text to
 * Actualizar_Descripcion_Tag.php through AsyncGuardarDescripcionTag. Only a reply of exactly
 * "true" writes the new text into the list item, the row and the dialog.
 */
package com.torvabex.app.protectedtools.Clases;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvabex.app.protectedtools.R;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class CustomAdapterTagsDistribuidorBuscador extends BaseAdapter {
    //Para actualizar la descripción por PHP
    private EditText etDescripcionTAG;
    private Button btnGuardarDescripcion, btnCancelarDescripcion;

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<TAG_Distribuidor> AL_Para_TagCliente;
    /**
     * Hides the soft keyboard for the window holding the given view. It is called when the
     * description box loses focus and when Save is tapped.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public CustomAdapterTagsDistribuidorBuscador(Context aContext, ArrayList<TAG_Distribuidor> aListaTagCliente) {
        mInflater = LayoutInflater.from(aContext);
        mContext=aContext;
        AL_Para_TagCliente =aListaTagCliente;
    }

    @Override
    public int getCount() {
        return AL_Para_TagCliente.size();
    }

    @Override
    public Object getItem(int position) {
        return AL_Para_TagCliente.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        final ViewHolder holder;
        // Set on every bind from the alert value and captured by the edit listener below, so each
        // bind decides editability for its own position.
        Boolean permiteGuardarDescripcion = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.distribuidor_list_item_tags_buscador, null);
            holder = new ViewHolder();
            holder.txt_categoria = convertView.findViewById(R.id.tvCategoria);
            holder.txt_tipo = convertView.findViewById(R.id.tvTipo);
            holder.txt_marca = convertView.findViewById(R.id.tvMarca);
            holder.txt_modelo = convertView.findViewById(R.id.tvModelo);
            holder.txt_nserie = convertView.findViewById(R.id.tvNSerie);
            holder.txt_descripcion = convertView.findViewById(R.id.tvDescripcionTAGBuscador);
            holder.txt_gestionar_tag = convertView.findViewById(R.id.tv_TocaParaGestionarTag);
            holder.imgview_tag = convertView.findViewById(R.id.imgTag);
            holder.imgview_editar_descripcion = convertView.findViewById(R.id.imgActualizarDescripcion);
            holder.rl_global = convertView.findViewById(R.id.rlFondoListItemTags);
            holder.rl_padre = convertView.findViewById(R.id.rlPadre);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Un TAG con alerta no permite editar la descripción
        if (!AL_Para_TagCliente.get(position).getAlerta().equals("null")){// TAG con alerta
            holder.rl_global.setBackgroundResource(R.drawable.borde_rojo_list_item_tags);
            permiteGuardarDescripcion=false;
        }else{
            holder.rl_global.setBackgroundResource(R.drawable.borde_verde_list_item_buscador);
            permiteGuardarDescripcion=true;
        }

        holder.txt_categoria.setText(AL_Para_TagCliente.get(position).getCategoria());
        holder.txt_tipo.setText(AL_Para_TagCliente.get(position).getMaquinaNombre());
        holder.txt_marca.setText(AL_Para_TagCliente.get(position).getMarca());
        holder.txt_modelo.setText(AL_Para_TagCliente.get(position).getModelo());
        holder.txt_nserie.setText(AL_Para_TagCliente.get(position).getNumSerie());
        holder.txt_descripcion.setText(AL_Para_TagCliente.get(position).getDescripcion());

        // The animation is loaded again on each bind and the old one cleared first, so a recycled
        // row replays the fade-in.
        Animation animacion_texto_gestionar_tag = AnimationUtils.loadAnimation(mContext, R.anim.fadein_texto);
        animacion_texto_gestionar_tag.reset();
        holder.txt_gestionar_tag.clearAnimation();
        holder.txt_gestionar_tag.startAnimation(animacion_texto_gestionar_tag);

        //TODO IMAGEN OPCIONAL *IMPORTANTE si no hay imagen, uso la por defecto!*
        String URL="";
        // Example: logo "x.png" gives base + "x.png", and logo "null" gives base +
        // "/images/mqn/defaultTool.png", with no separator added.
        if(!AL_Para_TagCliente.get(position).getLogo().equals("null")) {
            URL=Singleton.getInstance().getURL_Para_Fotos() + AL_Para_TagCliente.get(position).getLogo();
        }else{
            URL=Singleton.getInstance().getURL_Para_Fotos()+"/images/mqn/defaultTool.png";
        }

        Glide.with(mContext)
                .load(URL)
                .into(holder.imgview_tag);

        // Copied into final locals so the anonymous listener can capture them. The listener set
        // here replaces the one from the row's earlier use.
        final Boolean finalPermiteGuardarDescripcion = permiteGuardarDescripcion;
        final ViewHolder finalHolder = holder;
        holder.imgview_editar_descripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the captured Boolean, which is always set to true or false above before
                // capture.
                if (finalPermiteGuardarDescripcion){
                    final Dialog dialog_descripcion = new Dialog(mContext);
                    dialog_descripcion.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_descripcion.setContentView(R.layout.custom_dialog_actualizar_descripcion_tag);

                    etDescripcionTAG = dialog_descripcion.findViewById(R.id.etDescripcionTAG);
                    btnGuardarDescripcion = dialog_descripcion.findViewById(R.id.btnGuardarDescripcion);
                    btnCancelarDescripcion = dialog_descripcion.findViewById(R.id.btnCancelarDescripcion);

                    etDescripcionTAG.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                hideKeyboard(v);
                            }
                        }
                    });
                    // ID and current text are read from the list at tap time, so the dialog opens
                    // with the latest saved description.
                    final String ID_Tag_Para_PHP=AL_Para_TagCliente.get(position).getID();
                    String Descripcion_Para_EditText=AL_Para_TagCliente.get(position).getDescripcion();
                    etDescripcionTAG.setText(Descripcion_Para_EditText);

                    dialog_descripcion.show();

                    btnGuardarDescripcion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            //Cierra el teclado.
                            hideKeyboard(v);

                            //Obtengo el valor que se ingresó en el EditText Descripcion
                            String Descripcion_Para_PHP=String.valueOf(etDescripcionTAG.getText());
                            //Asyntask para guardar la descripción en el servidor
                            // The answer arrives in onPostExecute on the main thread, after the
                            // task's own onPostExecute closes the progress dialog; the UI thread
                            // does not wait for the POST.
                            new AsyncGuardarDescripcionTag() {
                                @Override
                                protected void onPostExecute(String resultado_post) {
                                    super.onPostExecute(resultado_post);
                            // Only the exact body "true" counts as success. "exception",
                            // "unsuccessful" or any other reply leaves the
                            // list, row and dialog unchanged and keeps the dialog open.
                            if (resultado_post.equals("true")){
                                // Model, row and edit box are all updated, so a later rebind or
                                // reopening shows the saved text without reloading.
                                AL_Para_TagCliente.get(position).setDescripcion(Descripcion_Para_PHP);
                                finalHolder.txt_descripcion.setText(Descripcion_Para_PHP);
                                etDescripcionTAG.setText(Descripcion_Para_PHP);

                                // 2500 is a custom Snackbar duration in milliseconds. The dialog
                                // closes only in this success branch.
                                Snackbar.make(v, mContext.getResources().getString(R.string.guardado), 2500).show();
                                dialog_descripcion.dismiss();
                            }else{
                                Snackbar.make(v, mContext.getResources().getString(R.string.no_pudo_guardar), 2500).show();
                            }
                                }
                            }.execute(ID_Tag_Para_PHP, Descripcion_Para_PHP);
                        }
                    });
                    btnCancelarDescripcion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_descripcion.dismiss();
                        }
                    });
                }else{
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_editable_con_alarma), Toast.LENGTH_LONG).show();
                }
            }
        });

        return convertView;
    }
    /**
     * Posts params[0] (tag ID) and params[1] (description) and returns a status string for the
     * caller's onPostExecute. An AsyncTask runs only once, so getView builds a new instance for
     * each save.
     */
    public class AsyncGuardarDescripcionTag  extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(mContext);
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(mContext.getResources().getString(R.string.guardando_cambios));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                // A malformed URL ends the task with "exception" before any connection is opened.
                url = new URL(Singleton.getInstance().getURL()+"Actualizar_Descripcion_Tag.php");

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }

            try {
                conn = (HttpURLConnection) url.openConnection();
                // Waits up to 10 s to connect and 15 s for reading. A timeout surfaces as an
                // IOException and yields "exception".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Parameters for the POST body
                // [0]: ID Tag actual | [1]: Descripción texto
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ID_Tag_Para_PHP", params[0])
                        .appendQueryParameter("Descripcion", params[1]);

                // Example: ID "12" and text "a b" produce "ID_Tag_Para_PHP=12&Descripcion=a%20b",
                // written to the body as UTF-8.
                String query = builder.build().getEncodedQuery();

                // Open connection for sending data
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                // conn stays null if openConnection itself threw, hence the check before
                // disconnecting.
                if (conn != null) conn.disconnect();
                return "exception";
            }
            try {
                // Reads the HTTP status. Any code other than 200 returns "unsuccessful" without
                // reading the body.
                int response_code = conn.getResponseCode();
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // Lines are joined with no separator, so a reply of "true" followed by a
                    // newline still reads as "true".
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());

                } else {
                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                // Runs after every return in this block, so the connection is released on success,
                // on a non-200 code and on a read failure alike.
                conn.disconnect();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            // Only closes the progress dialog. The subclass built in getView calls this first and
            // then handles the result.
            pdLoading.dismiss();
        }
    }
    /**
     * Child views of one row, looked up once when the row is inflated and reused on every rebind.
     */
    static class ViewHolder {

        ImageView imgview_editar_descripcion;
        ImageView imgview_tag;
        RelativeLayout rl_global, rl_padre;
        TextView txt_categoria;
        TextView txt_tipo;
        TextView txt_marca;
        TextView txt_modelo;
        TextView txt_descripcion;
        TextView txt_nserie;
        TextView txt_gestionar_tag;
    }
}
