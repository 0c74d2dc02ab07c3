/*
 * Binds each TAG_Distribuidor in the given list to a row of distribuidor_list_item_tags, reusing
 * inflated rows through a ViewHolder kept in the row's tag. A tag whose client ID is the text
 * "null" is shown as free stock: gray border, its ID, and every other field blanked. Each row also
 * loads a picture with Glide, from the photo base URL held by Singleton or from a default tool
 * image.
 */
package com.torvabex.app.protectedtools.Clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvabex.app.protectedtools.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CustomAdapterTagsDisponiblesDistribuidor extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so getCount, getItem and getView read the caller's list as it
     * is when they run.
     */
    private ArrayList<TAG_Distribuidor> AL_Para_Tag;
    private Context mContext;

    public CustomAdapterTagsDisponiblesDistribuidor(Context aContext, ArrayList<TAG_Distribuidor> aListaTags) {
        mInflater = LayoutInflater.from(aContext);
        mContext=aContext;
        AL_Para_Tag=aListaTags;
    }

    @Override
    public int getCount() {
        return AL_Para_Tag.size();
    }

    @Override
    public Object getItem(int position) {
        return AL_Para_Tag.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is used as its ID, so the ID follows the place in the list, not the
        // tag.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final ViewHolder holder;
        // Inflates and looks up the child views only for a fresh row; a recycled row gets its
        // holder back through getTag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.distribuidor_list_item_tags, null);
            holder = new ViewHolder();
            holder.txt_id = convertView.findViewById(R.id.tvIDTag);
            holder.txt_categoria = convertView.findViewById(R.id.tvCategoria);
            holder.txt_tipo = convertView.findViewById(R.id.tvTipo);
            holder.txt_marca = convertView.findViewById(R.id.tvMarca);
            holder.txt_modelo = convertView.findViewById(R.id.tvModelo);
            holder.txt_nserie = convertView.findViewById(R.id.tvNSerie);
            holder.txt_nombre_cliente = convertView.findViewById(R.id.tvNombreCliente);
            holder.imgview_tag = convertView.findViewById(R.id.imgTag);
            holder.rl_global = convertView.findViewById(R.id.rlFondoListItemTags);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Missing values come as the literal text "null", not a Java null. The getter must return
        // a non-null string because equals is called on it.
        if (AL_Para_Tag.get(position).getID_Cliente().equals("null")) { //TAG DISPONIBLE
            holder.rl_global.setBackgroundResource(R.drawable.borde_gris_list_item_tags);
            holder.txt_nombre_cliente.setText("");
            holder.txt_id.setText(AL_Para_Tag.get(position).getID());
            holder.txt_categoria.setText("");
            holder.txt_tipo.setText("");
            holder.txt_marca.setText("");
            holder.txt_modelo.setText("");
            holder.txt_nserie.setText("");
        }

        //TODO IMAGEN OPCIONAL *IMPORTANTE si no hay imagen, uso la por defecto!*
        String URL="";
        // Example: logo "x.png" gives base + "x.png", and logo "null" gives base +
        // "/images/mqn/defaultTool.png". The logo is appended with no separator added.
        if(!AL_Para_Tag.get(position).getLogo().equals("null")) {
            URL=Singleton.getInstance().getURL_Para_Fotos() + AL_Para_Tag.get(position).getLogo();
        }else{
            URL=Singleton.getInstance().getURL_Para_Fotos()+"/images/mqn/defaultTool.png";
        }

        Glide.with(mContext)
                .load(URL)
                .into(holder.imgview_tag);

        return convertView;
    }

    static class ViewHolder {
        TextView txt_id;
        TextView txt_categoria;
        TextView txt_tipo;
        TextView txt_marca;
        TextView txt_modelo;
        TextView txt_nserie;
        TextView txt_nombre_cliente;
        RelativeLayout rl_global;
        ImageView imgview_tag;

    }

}
