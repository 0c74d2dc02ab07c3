/*
 * Shows a list of customer tags as rows with category, type, brand, model, serial number,
 * description and logo, and shows the beacon controls only when a tag has a beacon. getView binds
 * each recycled row through a ViewHolder. It picks the row border from the tag's alert value and
 * the beacon ring from the "BeaconBorde_List" preference set. The search, temperature and guardian
 * buttons open their screens, passing the tag ID, beacon name and beacon model, and store that
 * model in Singleton. The edit icon opens a dialog that posts a new description through
 * AsyncGuardarDescripcionTag. A "true" reply updates both the list item and the row.
 */
package com.torvabex.app.protectedtools.Clases;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.torvabex.app.protectedtools.Ajustes;
import com.torvabex.app.protectedtools.ClientePantallaBusca;
import com.torvabex.app.protectedtools.ClientePantallaGuardian;
import com.torvabex.app.protectedtools.ClientePantallaTemperatura;
import com.torvabex.app.protectedtools.R;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import de.hdodenhof.circleimageview.CircleImageView;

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
import java.util.Collections;
import java.util.Locale;

import spencerstudios.com.ezdialoglib.EZDialog;
import spencerstudios.com.ezdialoglib.EZDialogListener;

/**
 * List adapter over the caller's ArrayList reference, so setDescripcion calls made here change the
 * caller's items too.
 */
public class CustomAdapterTagsClienteBuscador extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Backing data, indexed by row position. A row shows no values of its own beyond what this
     * list holds.
     */
    private ArrayList<TAG_Cliente> AL_Para_TagCliente;
    private Context mContext;
    /**
     * Assigned only when a fresh row is inflated and read on every bind. The first getView call
     * always inflates, because there is no recycled view yet.
     */
    private SharedPreferences shared;

    public CustomAdapterTagsClienteBuscador(Context c, ArrayList<TAG_Cliente> AL_TagCliente_Con_Datos) {
        mInflater = LayoutInflater.from(c);
        mContext = c;
        AL_Para_TagCliente = AL_TagCliente_Con_Datos;

    }

    @Override
    public int getCount() {
        // An empty list yields zero rows, so getView is never called for it.
        return AL_Para_TagCliente.size();
    }


    @Override
    public Object getItem(int i) {
        return AL_Para_TagCliente.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id; no stable id comes from the tag itself.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;

        // Inflation and the findViewById lookups happen only for new rows. Recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cliente_list_item_tags_buscador, null);
            holder = new ViewHolder();
            shared = mContext.getSharedPreferences("App_Settings", Context.MODE_PRIVATE);

            holder.txt_beacon = convertView.findViewById(R.id.tvBeacon);
            holder.llgrupo_beacon = convertView.findViewById(R.id.LLGrupoBeacon);
            holder.txt_categoria = convertView.findViewById(R.id.tvCategoria);
            holder.txt_tipo = convertView.findViewById(R.id.tvTipo);
            holder.txt_marca = convertView.findViewById(R.id.tvMarca);
            holder.txt_modelo = convertView.findViewById(R.id.tvModelo);
            holder.txt_nserie = convertView.findViewById(R.id.tvNSerie);
            holder.imgview_tag = convertView.findViewById(R.id.imgTagClienteBuscado);
            holder.imgview_editar_descripcion = convertView.findViewById(R.id.imgActualizarDescripcion);
            holder.rl_global = convertView.findViewById(R.id.rlFondoListItemTags);
            holder.txt_descripcion = convertView.findViewById(R.id.tvDescripcionTAG);
            holder.rl_padre = convertView.findViewById(R.id.rlPadre);
            holder.ImbBeacon = convertView.findViewById(R.id.ImgBeaconTagClienteBuscado);
            holder.btnBuscarTag = convertView.findViewById(R.id.btnBuscarTagPantallaTags);
            holder.btnTemperatura = convertView.findViewById(R.id.btnTemperaturaTagBuscado);
            holder.txt_beaconModelo = convertView.findViewById(R.id.tvModeloBeaconTagClienteBuscado);
            holder.btnGuardian = convertView.findViewById(R.id.btnModoGuardianPantallaTags);
            holder.imgview_borde= convertView.findViewById(R.id.imgBordeBeaconBuscado);

            // Stores the holder so the else branch can recover it when this view is handed back
            // for reuse.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Absent alerts arrive as the literal text "null". Any other value, even empty, gives the
        // red border. Both branches set a background because a recycled row may still carry the
        // other colour.
        if (!AL_Para_TagCliente.get(position).getAlerta().equals("null")) {

            holder.rl_global.setBackgroundResource(R.drawable.borde_rojo_list_item_tags);
        }
        else {
            holder.rl_global.setBackgroundResource(R.drawable.borde_azul_list_item_tags);

        }


        // Uses the "circle in" ring when this tag's ID is in the stored set. If the key was never
        // written, the default set holds only "0", so only a tag whose ID is "0" would match.
        if(shared.getStringSet("BeaconBorde_List", Collections.singleton("0")).contains(AL_Para_TagCliente.get(position).getID())){

            holder.imgview_borde.setBackgroundResource(R.drawable.circle_beacon_in);

        }else {
            holder.imgview_borde.setBackgroundResource(R.drawable.circle_beacon_out);

        }


        // A tag whose beacon is the text "null" hides every beacon view and button. The else
        // branch turns each one back to VISIBLE, because a recycled row may have hidden them.
        if (AL_Para_TagCliente.get(position).getBeacon().equals("null")){
            holder.llgrupo_beacon.setVisibility(View.GONE);
            holder.ImbBeacon.setVisibility(View.GONE);
            holder.txt_beaconModelo.setVisibility(View.GONE);
            holder.btnBuscarTag.setVisibility(View.GONE);
            holder.btnGuardian.setVisibility(View.GONE);
            holder.btnTemperatura.setVisibility(View.GONE);
        } else {
            holder.txt_beacon.setText(AL_Para_TagCliente.get(position).getBeacon());
            holder.txt_beaconModelo.setVisibility(View.VISIBLE);
            holder.txt_beaconModelo.setText(AL_Para_TagCliente.get(position).getModeloBeacon());
            holder.llgrupo_beacon.setVisibility(View.VISIBLE);
            holder.ImbBeacon.setVisibility(View.VISIBLE);
            holder.btnBuscarTag.setVisibility(View.VISIBLE);
            holder.btnGuardian.setVisibility(View.VISIBLE);
            holder.btnTemperatura.setVisibility(View.VISIBLE);

        }
        // Chooses the localized category and machine name. Only "en" and "fr" have their own
        // fields; every other language, Spanish included, falls to the default branch.
        String idiomapels = Locale.getDefault().getLanguage();
        switch (idiomapels) {
            default:

                holder.txt_categoria.setText(AL_Para_TagCliente.get(position).getCategoria());
                holder.txt_tipo.setText(AL_Para_TagCliente.get(position).getMaquinaNombre());
                break;
            case "en":
                holder.txt_categoria.setText(AL_Para_TagCliente.get(position).getCategoria_en());
                holder.txt_tipo.setText(AL_Para_TagCliente.get(position).getMaquinaNombre_en());
                break;
            case "fr":
                holder.txt_categoria.setText(AL_Para_TagCliente.get(position).getCategoria_fr());
                holder.txt_tipo.setText(AL_Para_TagCliente.get(position).getMaquinaNombre_fr());

                break;
        }

        holder.txt_marca.setText(AL_Para_TagCliente.get(position).getMarca());
        holder.txt_modelo.setText(AL_Para_TagCliente.get(position).getModelo());
        holder.txt_nserie.setText(AL_Para_TagCliente.get(position).getNumSerie());
        holder.txt_descripcion.setText(AL_Para_TagCliente.get(position).getDescripcion());


        String logo;
        // The logo path is appended to the photo base URL. For example, a base ending in "/" plus
        // "/img/a.png" gives a doubled slash, since no separator is normalized. A "null" logo uses
        // the default tool image path.
        if (!AL_Para_TagCliente.get(position).getLogo().equals("null")) {
            logo = Singleton.getInstance().getURL_Para_Fotos() + AL_Para_TagCliente.get(position).getLogo();
        } else {
            logo = Singleton.getInstance().getURL_Para_Fotos() + "/images/mqn/defaultTool.png";
        }

        // Glide loads the image asynchronously into the row's circle view, replacing whatever a
        // recycled row showed before.
        Glide.with(mContext)
                .load(logo)
                .into(holder.imgview_tag);


        // Each listener below is set again on every bind and captures this call's position. A
        // recycled row therefore always acts on the tag it currently shows.
        final ViewHolder finalHolder = holder;

        holder.btnBuscarTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Animation animationMenu = AnimationUtils.loadAnimation(mContext, R.anim.btn_menu_distribuidor);
                animationMenu.reset();
                finalHolder.btnBuscarTag.clearAnimation();
                finalHolder.btnBuscarTag.startAnimation(animationMenu);

                // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity; without it
                // startActivity throws from such a context.
                Intent intent = new Intent(mContext, ClientePantallaBusca.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("mac_pasada", AL_Para_TagCliente.get(position).getID()); //cojo el macAddress del item donde he hecho la pulsacion
                intent.putExtra("nombre_pasado", AL_Para_TagCliente.get(position).getBeacon());
                intent.putExtra("modelobeacon_pasado", AL_Para_TagCliente.get(position).getModeloBeacon());
                // The beacon model is both passed as an extra and stored in Singleton before the
                // screen starts, so the opened screen can read either.
                Singleton.getInstance().setModeloBeacon(AL_Para_TagCliente.get(position).getModeloBeacon());

                mContext.startActivity(intent);

            }
        });


        holder.btnTemperatura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                final Animation animationMenu = AnimationUtils.loadAnimation(mContext, R.anim.btn_menu_distribuidor);
                animationMenu.reset();
                finalHolder.btnTemperatura.clearAnimation();
                finalHolder.btnTemperatura.startAnimation(animationMenu);

                // Only the two model values "Grande" and "PequeñoTemp" open the temperature
                // screen. Any other model, including "null", gets the incompatibility dialog.
                if (AL_Para_TagCliente.get(position).getModeloBeacon().equals("Grande") ||AL_Para_TagCliente.get(position).getModeloBeacon().equals("PequeñoTemp")){
                    Intent intent = new Intent(mContext, ClientePantallaTemperatura.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("mac_pasada", AL_Para_TagCliente.get(position).getID()); //cojo el macAddress del item donde he hecho la pulsacion
                    intent.putExtra("nombre_pasado", AL_Para_TagCliente.get(position).getBeacon());
                    intent.putExtra("modelobeacon_pasado", AL_Para_TagCliente.get(position).getModeloBeacon());
                    Singleton.getInstance().setModeloBeacon(AL_Para_TagCliente.get(position).getModeloBeacon());
                    mContext.startActivity(intent);
                }else {
                    // Dialog personalizado
                    new EZDialog.Builder(mContext)

                            /* Background */
                            .setBackgroundColor(Color.parseColor("#474556"))

                            /* Title */
                            .setTitle(mContext.getResources().getString(R.string.bmb_inthesk))
                            .setTitleTextColor(Color.parseColor("#FFFFFF"))

                            /* Message */
                            .setMessage(mContext.getResources().getString(R.string.modelo_no_compatible_temperatura))
                            .setMessageTextColor(Color.parseColor("#FFFFFF"))

                            /* Positive Button */
                            .setPositiveBtnText(mContext.getResources().getString(R.string.ver_modelos))
                            .setButtonTextColor(Color.parseColor("#0C93A0"))
                            .OnPositiveClicked(new EZDialogListener() {
                                @Override
                                public void OnClick() {
                                    // The positive button opens the products page in whatever app
                                    // handles ACTION_VIEW for web URLs.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/our-products/"));
                                    mContext.startActivity(intent);
                                }
                            })

                            /* Neutral Button */
                            .setNeutralBtnText(mContext.getResources().getString(R.string.cerrar))

                            .OnNeutralClicked(new EZDialogListener() {
                                // The close button runs no code of its own.
                                @Override
                                public void OnClick() {
                                }
                            })
                            .build();
                }

            }
        });



        holder.btnGuardian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                SharedPreferences SM_Prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The "guardian" setting comes from default preferences, a different file from
                // "App_Settings". If the key is unset it reads false, so the settings prompt is
                // shown.
                boolean GuardianisOn = SM_Prefs.getBoolean("guardian", Boolean.parseBoolean("false"));

                final Animation animationMenu = AnimationUtils.loadAnimation(mContext, R.anim.btn_menu_distribuidor);
                animationMenu.reset();
                finalHolder.btnGuardian.clearAnimation();
                finalHolder.btnGuardian.startAnimation(animationMenu);


                if(GuardianisOn){

                    Intent intent = new Intent(mContext, ClientePantallaGuardian.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("mac_pasada", AL_Para_TagCliente.get(position).getID()); //cojo el macAddress del item donde he hecho la pulsacion
                    intent.putExtra("nombre_pasado", AL_Para_TagCliente.get(position).getBeacon());
                    intent.putExtra("modelobeacon_pasado", AL_Para_TagCliente.get(position).getModeloBeacon());
                    Singleton.getInstance().setModeloBeacon(AL_Para_TagCliente.get(position).getModeloBeacon());
                    mContext.startActivity(intent);
                }else {
                    // Dialog personalizado
                    new EZDialog.Builder(mContext)

                            /* Background */
                            .setBackgroundColor(Color.parseColor("#474556"))

                            /* Title */
                            .setTitle(mContext.getResources().getString(R.string.modo_guardian_off))
                            .setTitleTextColor(Color.parseColor("#FFFFFF"))

                            /* Message */
                            .setMessage(mContext.getResources().getString(R.string.texto_encender_guardian))
                            .setMessageTextColor(Color.parseColor("#FFFFFF"))

                            /* Positive Button */
                            .setPositiveBtnText(mContext.getResources().getString(R.string.ir))
                            .setButtonTextColor(Color.parseColor("#0C93A0"))
                            .OnPositiveClicked(new EZDialogListener() {
                                @Override
                                public void OnClick() {
                                    // The prompt's positive button sends the user to the settings
                                    // screen, where the guardian mode can be switched on.
                                    Intent intent = new Intent(mContext, Ajustes.class);
                                    mContext.startActivity(intent);
                                }
                            })

                            /* Neutral Button */
                            .setNeutralBtnText(mContext.getResources().getString(R.string.cerrar))

                            .OnNeutralClicked(new EZDialogListener() {
                                // The close button runs no code of its own.
                                @Override
                                public void OnClick() {
                                }
                            })
                            .build();
                }

            }
        });

        holder.imgview_editar_descripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Animation animationMenu = AnimationUtils.loadAnimation(mContext, R.anim.btn_menu_distribuidor);
                animationMenu.reset();
                finalHolder.imgview_editar_descripcion.clearAnimation();
                finalHolder.imgview_editar_descripcion.startAnimation(animationMenu);


                // Editing is refused while the tag has an alert, using the same "null" check that
                // colours the border red.
                if (!AL_Para_TagCliente.get(position).getAlerta().equals("null")) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_editable_con_alarma), Toast.LENGTH_LONG).show();

                } else {


                    // A new dialog is built on every click of the edit icon.
                    final Dialog dialog_descripcion = new Dialog(mContext);

                    dialog_descripcion.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_descripcion.setContentView(R.layout.custom_dialog_actualizar_descripcion_tag);
                    // A transparent window background lets the custom layout's own shape show
                    // instead of the default dialog frame.
                    dialog_descripcion.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // The dialog widgets go into adapter fields, so opening a second dialog
                    // overwrites the references the first one's listeners read.
                    etDescripcionTAG = dialog_descripcion.findViewById(R.id.etDescripcionTAG);

                    btnGuardarDescripcion = dialog_descripcion.findViewById(R.id.btnGuardarDescripcion);
                    btnCancelarDescripcion = dialog_descripcion.findViewById(R.id.btnCancelarDescripcion);
                    // Losing focus closes the soft keyboard, so it does not stay up once the field
                    // is left.
                    etDescripcionTAG.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus == false) {
                                hideKeyboard(v);
                            }
                        }
                    });

                    // The tag ID is captured before the dialog opens; it becomes the first
                    // parameter of the POST.
                    final String ID_Tag_Para_PHP = AL_Para_TagCliente.get(position).getID();

                    etDescripcionTAG.setText(AL_Para_TagCliente.get(position).getDescripcion());

                    dialog_descripcion.show();
                    btnGuardarDescripcion.setOnClickListener(new View.OnClickListener() { //BOTÓN ACEPTAR
                        @Override
                        public void onClick(View v) {
                            hideKeyboard(v);

                            // The text is read at click time, so it reflects the user's edits, not
                            // the value that was loaded.
                            final String strDescripcion = String.valueOf(etDescripcionTAG.getText());

                            // The answer arrives in onPostExecute on the main thread, after the
                            // task's own onPostExecute closes the progress dialog; the UI thread
                            // does not wait for the request.
                            AsyncGuardarDescripcionTag asyncGuardarDescripcionTag = new AsyncGuardarDescripcionTag() {
                                @Override
                                protected void onPostExecute(String resultado) {
                                    // The super call runs the task's own onPostExecute, which
                                    // dismisses the progress dialog before the result is checked.
                                    super.onPostExecute(resultado);

                            // Only the exact body "true"
                            // counts as saved; "unsuccessful", "exception" or any other server
                            // text keeps the dialog open with the old description untouched.
                            if (resultado.equals("true")) {//la descripción ha sido actualizada

                                // The list item is updated as well as the visible row, so a later
                                // rebind of this position still shows the new text.
                                AL_Para_TagCliente.get(position).setDescripcion(strDescripcion);
                                finalHolder.txt_descripcion.setText(strDescripcion);
                                etDescripcionTAG.setText(strDescripcion);
                                Snackbar.make(v, mContext.getResources().getString(R.string.guardado), 2500).show();

                                dialog_descripcion.dismiss();
                            } else {

                                Snackbar.make(v, mContext.getResources().getString(R.string.no_pudo_guardar), 2500).show();
                            }
                                }
                            };
                            // The parameter order must match doInBackground: params[0] is the tag
                            // ID and params[1] is the description.
                            asyncGuardarDescripcionTag.execute(ID_Tag_Para_PHP, strDescripcion);
                        }
                    });


                    btnCancelarDescripcion.setOnClickListener(new View.OnClickListener() { //BOTÓN CANCELAR


                        @Override
                        public void onClick(View v) {
                            // Cancel only dismisses the dialog. The list item and row keep their
                            // old description.
                            dialog_descripcion.dismiss();

                        }
                    });
                }
            }

        });

        return convertView;
    }

    /**
     * Hides the soft keyboard attached to the window that holds the given view.
     */
    private void hideKeyboard(View v) {

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }


    /**
     * Widgets of the most recently opened description dialog, read by that dialog's listeners.
     */
    private Button btnCancelarDescripcion;
    private Button btnGuardarDescripcion;
    private EditText etDescripcionTAG;


    /**
     * Posts a tag's new description to the server. It returns the response body on HTTP 200,
     * "unsuccessful" on any other status and "exception" on an I/O or URL error.
     */
    public class AsyncGuardarDescripcionTag extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        URL url = null;

        /**
         * Created when the task is constructed on the click's thread, and shown non-cancelable for
         * the whole request.
         */
        ProgressDialog pdLoading = new ProgressDialog(mContext);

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
                // Enter URL address where your php file resides
                url = new URL(Singleton.getInstance().getURL() + "Actualizar_Descripcion_Tag.php");

            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A malformed base URL skips the network entirely and reports "exception".
                return "exception";
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                // The connection gets 10 s to connect and 15 s per read; if either runs out, an
                // IOException ends in "exception".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Builds a form body; for example, ID "7" and description "Caja roja" become
                // "ID_Tag_Para_PHP=7&Descripcion=Caja%20roja".
                Uri.Builder builder1 = new Uri.Builder()
                        .appendQueryParameter("ID_Tag_Para_PHP", params[0])
                        .appendQueryParameter("Descripcion", params[1]);

                String query = builder1.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                // The encoded query is written as UTF-8; after percent-encoding it is plain ASCII
                // anyway.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(query);

                writer.flush();
                // Closing the writer flushes the body and closes the request stream before the
                // response is read.
                writer.close();
                os.close();

                conn.connect();

            } catch (IOException e1) {
                e1.printStackTrace();
                // On a write failure the connection is released here, because the finally block
                // below covers only the read stage.
                if (conn != null) conn.disconnect();
                return "exception";
            }

            try {

                // getResponseCode sends the request if needed and waits for the status line.
                int response_code = conn.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {

                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // Lines are joined with no separator, so a body "true\n" becomes "true" and
                    // passes the caller's exact check.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    return (result.toString());

                } else {

                    // Any non-200 status discards the body and reports "unsuccessful".
                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                // Runs after every outcome of the read stage, including the early returns.
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // Only closes the progress dialog. Acting on the result is left to an override, as the
            // edit dialog does.
            pdLoading.dismiss();

        }
    }

    /**
     * Caches one row's view lookups. It is static, so it holds no reference to the adapter.
     */
    static class ViewHolder {
        TextView txt_beacon;
        LinearLayout llgrupo_beacon;
        TextView txt_categoria;
        TextView txt_tipo;
        TextView txt_marca;
        TextView txt_modelo;
        TextView txt_nserie;
        CircleImageView imgview_tag;
        ImageView imgview_editar_descripcion;
        RelativeLayout rl_global;
        RelativeLayout rl_padre;
        TextView txt_descripcion;
        ImageView ImbBeacon;
        Button btnBuscarTag;
        Button btnTemperatura;
        TextView txt_beaconModelo;
        Button btnGuardian;
        CircleImageView imgview_borde;

    }

}
