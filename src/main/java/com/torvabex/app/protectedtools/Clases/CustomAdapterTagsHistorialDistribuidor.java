/*
 * Binds TAG_Distribuidor records into rows of the distribuidor_list_item_historial layout for a
 * ListView. getView inflates a row only when no recycled view is passed and keeps its child views
 * in a ViewHolder set as the view's tag. It then writes the client's full name, tag ID, category,
 * machine, brand and model, plus an ON/OFF alert label that fades in. It also restarts a fading
 * hint text and loads a logo with Glide from the Singleton base URL. Unlike
 * CustomAdapterTagsHistorialCliente, these texts do not depend on the device language.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvabex.app.protectedtools.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CustomAdapterTagsHistorialDistribuidor extends BaseAdapter{


    private LayoutInflater mInflater;

    private Context   mContext;

    /**
     * The caller's list is held by reference, so its changes appear after notifyDataSetChanged.
     */
    private ArrayList<TAG_Distribuidor> AL_Para_Tag;

    public CustomAdapterTagsHistorialDistribuidor(Context context, ArrayList<TAG_Distribuidor> AL){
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
        // Row IDs are plain positions and shift when earlier items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated and its child views are looked up only when no recycled view is
        // passed.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.distribuidor_list_item_historial, null);

            holder = new ViewHolder();

            holder.txt_id = convertView.findViewById(R.id.tvIDTagHistorial);

            holder.txt_categoria = convertView.findViewById(R.id.tvCategoria);

            holder.txt_tipo = convertView.findViewById(R.id.tvTipo);

            holder.txt_marca = convertView.findViewById(R.id.tvMarca);

            holder.txt_modelo = convertView.findViewById(R.id.tvModelo);

            holder.txt_nombre_cliente = convertView.findViewById(R.id.tvNombreCliente);

            holder.txt_tvalarmaonoff = convertView.findViewById(R.id.tvAlarmaOnOff);

            holder.txt_texto_pulsar_tag = convertView.findViewById(R.id.tvTextoPulsarTagHistorial);

            holder.imgview_tag = convertView.findViewById(R.id.imgTag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any alert value except the literal text "null" means an active alert, shown as ON in
        // colorRojo. The else-if below is its exact negation, so every recycled row has all its
        // texts and its color rewritten.
        if(!AL_Para_Tag.get(position).getAlerta().equals("null")){
            // The name is the first name, a space, then the surnames; first name "A" and surnames
            // "B C" give "A B C".
            holder.txt_nombre_cliente.setText(AL_Para_Tag.get(position).getNombre_Cliente() + " " + AL_Para_Tag.get(position).getApellidos_Cliente());
            holder.txt_id.setText(AL_Para_Tag.get(position).getID());
            holder.txt_categoria.setText(AL_Para_Tag.get(position).getCategoria());
            holder.txt_tipo.setText(AL_Para_Tag.get(position).getMaquinaNombre());
            holder.txt_marca.setText(AL_Para_Tag.get(position).getMarca());
            holder.txt_modelo.setText(AL_Para_Tag.get(position).getModelo());
            holder.txt_tvalarmaonoff.setTextColor(ContextCompat.getColor(mContext, R.color.colorRojo));
            holder.txt_tvalarmaonoff.setText("ON");
            // The ON/OFF label gets its own fade-in. It is cleared first so that a recycled row
            // restarts the animation rather than continuing an older run.
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fadein_texto);
            animation.reset();
            holder.txt_tvalarmaonoff.clearAnimation();
            holder.txt_tvalarmaonoff.startAnimation(animation);
        } else  if(AL_Para_Tag.get(position).getAlerta().equals("null")){
            holder.txt_nombre_cliente.setText(AL_Para_Tag.get(position).getNombre_Cliente() + " " + AL_Para_Tag.get(position).getApellidos_Cliente());
            holder.txt_id.setText(AL_Para_Tag.get(position).getID());
            holder.txt_categoria.setText(AL_Para_Tag.get(position).getCategoria());
            holder.txt_tipo.setText(AL_Para_Tag.get(position).getMaquinaNombre());
            holder.txt_marca.setText(AL_Para_Tag.get(position).getMarca());
            holder.txt_modelo.setText(AL_Para_Tag.get(position).getModelo());
            holder.txt_tvalarmaonoff.setTextColor(Color.parseColor("#86F783"));
            holder.txt_tvalarmaonoff.setText("OFF");
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fadein_texto);
            animation.reset();
            holder.txt_tvalarmaonoff.clearAnimation();
            holder.txt_tvalarmaonoff.startAnimation(animation);
        }
        // The hint text fades in again on every bind, separately from the alert label above.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fadein_texto);
        animation.reset();
        holder.txt_texto_pulsar_tag.clearAnimation();
        holder.txt_texto_pulsar_tag.startAnimation(animation);

        String URL_IMAGEN_AUX;

        // A logo path is appended to the base photo URL, and the text "null" uses the default tool
        // image instead.
        if(!AL_Para_Tag.get(position).getLogo().equals("null")){
            URL_IMAGEN_AUX = Singleton.getInstance().getURL_Para_Fotos() + AL_Para_Tag.get(position).getLogo();
        } else{
            URL_IMAGEN_AUX = Singleton.getInstance().getURL_Para_Fotos() + "/images/mqn/defaultTool.png";
        }

        // Glide fetches the URL asynchronously into the row's image view.
        Glide.with(mContext).load(URL_IMAGEN_AUX).into(holder.imgview_tag);
        return convertView;
    }


    /**
     * Caches the child views of one inflated row for reuse when that row is recycled.
     */
    static class ViewHolder {

        TextView txt_id;
        TextView txt_categoria;
        TextView txt_tipo;
        TextView txt_marca;
        TextView txt_modelo;
        TextView txt_nombre_cliente;
        TextView txt_nserie;
        TextView txt_tvalarmaonoff;
        TextView txt_texto_pulsar_tag;

        ImageView imgview_tag;
        RelativeLayout rl_global;
    }




}
