/*
 * Binds a list of TAG_Cliente records into rows of the cliente_list_item_historial layout for a
 * ListView. The framework sizes and reads the list through getCount and getItem, and calls getView
 * for each visible row. getView inflates a row only when no recycled view is passed and caches
 * that row's child views in a ViewHolder stored as the view's tag, so later calls only rebind
 * values. Each row shows category and machine text chosen by device language, an ON/OFF alert
 * label, an optional beacon block, a fading hint text and a remote logo that Glide loads from the
 * base URL held by Singleton.
 */
package com.torvabex.app.protectedtools.Clases;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvabex.app.protectedtools.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

public class CustomAdapterTagsHistorialCliente extends BaseAdapter{


    private LayoutInflater mInflater;

    private Context   mContext;

    /**
     * The caller's list is held by reference, so items the caller adds or removes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<TAG_Cliente> AL_Para_Tag;

    public CustomAdapterTagsHistorialCliente(Context context, ArrayList<TAG_Cliente> AL){
    // The inflater is taken once from the given context and reused for every row.
    mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.AL_Para_Tag = AL;
}

    @Override
    public int getCount() {
        return AL_Para_Tag.size();
    }

    @Override
    public Object getItem(int i) {
        return AL_Para_Tag.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are plain positions, so an ID changes when an item is inserted or removed before
        // that row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // child views are looked up once. Otherwise the holder saved in the tag avoids repeating
        // the findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cliente_list_item_historial, null);
            holder = new ViewHolder();

            holder.txt_categoria = convertView.findViewById(R.id.tvCategoria);

            holder.txt_tipo = convertView.findViewById(R.id.tvTipo);

            holder.txt_marca = convertView.findViewById(R.id.tvMarca);

            holder.txt_modelo = convertView.findViewById(R.id.tvModelo);

            holder.txt_nserie = convertView.findViewById(R.id.tvNSerie);

            holder.txt_tvalarmaonoff = convertView.findViewById(R.id.tvAlarmaOnOff);

            holder.txt_texto_pulsar_tag = convertView.findViewById(R.id.tvTextoPulsarTagClienteHistorial);

            holder.imgview_tag = convertView.findViewById(R.id.imgTag);

            holder.grupo = convertView.findViewById(R.id.GrupoBeacon);

            holder.Nombre= convertView.findViewById(R.id.Beacon);

            holder.ModeloBeacon= convertView.findViewById(R.id.tvModeloBeaconHistorial);

            holder.ImbBeacon = convertView.findViewById(R.id.ImgBeacon);

            // The holder is stored as the tag so that the else branch can read it back when this
            // row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Texts are chosen by the device language code. For example, "fr" uses the _fr getters,
        // "en" uses the _en getters, and any other code such as "de" falls to the base getters.
        final String languageToLoad  = Locale.getDefault().getLanguage();

        // Any alert value other than the literal text "null" counts as an active alert and shows
        // ON in the colorRojo resource.
        if(!AL_Para_Tag.get(position).getAlerta().equals("null")){
                switch (languageToLoad){
                    case "fr":
                        holder.txt_categoria.setText(AL_Para_Tag.get(position).getCategoria_fr());
                        holder.txt_tipo.setText(AL_Para_Tag.get(position).getMaquinaNombre_fr());
                        break;
                    case "en":
                        holder.txt_categoria.setText(AL_Para_Tag.get(position).getCategoria_en());
                        holder.txt_tipo.setText(AL_Para_Tag.get(position).getMaquinaNombre_en());
                        break;
                    default:
                        holder.txt_categoria.setText(AL_Para_Tag.get(position).getCategoria());
                        holder.txt_tipo.setText(AL_Para_Tag.get(position).getMaquinaNombre());
                }
            holder.txt_marca.setText(AL_Para_Tag.get(position).getMarca());
            holder.txt_modelo.setText(AL_Para_Tag.get(position).getModelo());
            holder.txt_nserie.setText(AL_Para_Tag.get(position).getNumSerie());
            holder.txt_tvalarmaonoff.setTextColor(ContextCompat.getColor(mContext, R.color.colorRojo));
            holder.txt_tvalarmaonoff.setText("ON");
        } else  if(AL_Para_Tag.get(position).getAlerta().equals("null")){
            switch (languageToLoad){
                case "fr":
                    holder.txt_categoria.setText(AL_Para_Tag.get(position).getCategoria_fr());
                    holder.txt_tipo.setText(AL_Para_Tag.get(position).getMaquinaNombre_fr());
                    break;
                case "en":
                    holder.txt_categoria.setText(AL_Para_Tag.get(position).getCategoria_en());
                    holder.txt_tipo.setText(AL_Para_Tag.get(position).getMaquinaNombre_en());
                    break;
                default:
                    holder.txt_categoria.setText(AL_Para_Tag.get(position).getCategoria());
                    holder.txt_tipo.setText(AL_Para_Tag.get(position).getMaquinaNombre());
            }
            holder.txt_marca.setText(AL_Para_Tag.get(position).getMarca());
            holder.txt_modelo.setText(AL_Para_Tag.get(position).getModelo());
            holder.txt_nserie.setText(AL_Para_Tag.get(position).getNumSerie());
            // OFF takes a literal hex color rather than a color resource.
            holder.txt_tvalarmaonoff.setTextColor(Color.parseColor("#86F783"));
            holder.txt_tvalarmaonoff.setText("OFF");
        }

        // Beacon text "null" hides the beacon group and model with GONE, but the icon is only made
        // INVISIBLE, so it still keeps its space. Both branches set every visibility, so a
        // recycled row never keeps the previous row's beacon state.
        if(AL_Para_Tag.get(position).getBeacon().equals("null")){
            holder.grupo.setVisibility(View.GONE);
            holder.ModeloBeacon.setVisibility(View.GONE);
            holder.ImbBeacon.setVisibility(View.INVISIBLE);
        }else{
            holder.Nombre.setText(AL_Para_Tag.get(position).getBeacon());
            holder.ModeloBeacon.setVisibility(View.VISIBLE);
            holder.ModeloBeacon.setText(AL_Para_Tag.get(position).getModeloBeacon());
            holder.grupo.setVisibility(View.VISIBLE);
            holder.ImbBeacon.setVisibility(View.VISIBLE);
        }


        // A new animation is loaded on every bind and restarted after any running one is cleared,
        // so the hint text fades in again each time a row is shown or recycled.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fadein_texto);
        animation.reset();
        holder.txt_texto_pulsar_tag.clearAnimation();
        holder.txt_texto_pulsar_tag.startAnimation(animation);

        String URL_IMAGEN_AUX;

        // The logo path is appended to the base photo URL, so a logo "/a.png" yields the base URL
        // followed by "/a.png". The text "null" swaps in the default tool image path.
        if(!AL_Para_Tag.get(position).getLogo().equals("null")){
            URL_IMAGEN_AUX = Singleton.getInstance().getURL_Para_Fotos() + AL_Para_Tag.get(position).getLogo();
        } else{
            URL_IMAGEN_AUX = Singleton.getInstance().getURL_Para_Fotos() + "/images/mqn/defaultTool.png";
        }

        // Glide loads the built URL into the row's image view asynchronously.
        Glide.with(mContext).load(URL_IMAGEN_AUX).into(holder.imgview_tag);

        return convertView;
    }


    /**
     * Caches the child views of one inflated row so that rebinding needs no view lookups.
     */
    static class ViewHolder {

        TextView txt_categoria;
        TextView txt_tipo;
        TextView txt_marca;
        TextView txt_modelo;
        TextView txt_nserie;
        TextView txt_tvalarmaonoff;
        TextView txt_texto_pulsar_tag;
        TextView ModeloBeacon;
        TextView Nombre;
        LinearLayout grupo;
        CircleImageView imgview_tag;
        RelativeLayout rl_global;
        ImageView ImbBeacon;


    }




}
