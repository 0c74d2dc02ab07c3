/*
 * Binds each TAG_Distribuidor to a row of distribuidor_list_item_tags, reusing rows through a
 * ViewHolder kept in the view's tag. getView picks the border through two checks made in order. An
 * alert other than "null" gives red and no alert gives blue. Then a client ID equal to "null"
 * overrides both with gray and blanks every field except the ID. Each row's picture is loaded with
 * Glide from the Singleton photo base URL, or from a default image when the logo is "null".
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

public class CustomAdapterTagsDistribuidor extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Kept by reference from the constructor; getCount, getItem and getView all read this same
     * list.
     */
    private ArrayList<TAG_Distribuidor> AL_Para_Tag;
    /*Tags*/
    private ArrayList<String> AL_ID_Tags_Cliente;
    private ArrayList<String> AL_ID_Tipo_Cliente;
    private ArrayList<String> AL_NSerie_Tags_Cliente;
    private ArrayList<String> AL_Marca_Tags_Cliente;
    private ArrayList<String> AL_Modelo_Tags_Cliente;
    private ArrayList<String> AL_Categoria_Tags_Cliente;
    private ArrayList<String> AL_Tipo_Tags_Cliente;
    private ArrayList<String> AL_Alerta_Tags_Cliente;
    private ArrayList<String> AL_Lote_Tags_Cliente;
    private ArrayList<String> AL_Vendedor_Tags_Cliente;


    private Context mContext;

    public CustomAdapterTagsDistribuidor( Context aContext, ArrayList<TAG_Distribuidor> aListaTags) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final ViewHolder holder;
        // Child views are looked up only when a row is first inflated; a recycled row brings its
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

        // Both branches write the same texts, and only the border drawable differs. Example: alert
        // "null" with a real client ID gives blue, while any other alert value with a real client
        // ID gives red.
        if (AL_Para_Tag.get(position).getAlerta().equals("null")){// TAG NORMAL, sin alerta
            holder.rl_global.setBackgroundResource(R.drawable.borde_azul_list_item_tags); // establece color de fondo azul si es normal
            // Name and surname are joined with one space, so two empty values show a single space.
            holder.txt_nombre_cliente.setText(AL_Para_Tag.get(position).getNombre_Cliente()+" "+AL_Para_Tag.get(position).getApellidos_Cliente());
            holder.txt_id.setText(AL_Para_Tag.get(position).getID());
            holder.txt_categoria.setText(AL_Para_Tag.get(position).getCategoria());
            holder.txt_tipo.setText(AL_Para_Tag.get(position).getMaquinaNombre());
            holder.txt_marca.setText(AL_Para_Tag.get(position).getMarca());
            holder.txt_modelo.setText(AL_Para_Tag.get(position).getModelo());
            holder.txt_nserie.setText(AL_Para_Tag.get(position).getNumSerie());

        }else{// tag extraviado
            holder.rl_global.setBackgroundResource(R.drawable.borde_rojo_list_item_tags); //CAMBIO BORDE COLOR ROJO SI HAY ALERTA EN EL SERVIDOR

            holder.txt_nombre_cliente.setText(AL_Para_Tag.get(position).getNombre_Cliente()+" "+AL_Para_Tag.get(position).getApellidos_Cliente());
            holder.txt_id.setText(AL_Para_Tag.get(position).getID());
            holder.txt_categoria.setText(AL_Para_Tag.get(position).getCategoria());
            holder.txt_tipo.setText(AL_Para_Tag.get(position).getMaquinaNombre());
            holder.txt_marca.setText(AL_Para_Tag.get(position).getMarca());
            holder.txt_modelo.setText(AL_Para_Tag.get(position).getModelo());
            holder.txt_nserie.setText(AL_Para_Tag.get(position).getNumSerie());

        }
        // Runs after the alert check, so a stock tag is gray even when it has an alert, and the
        // texts set above are cleared again, except the ID.
        if (AL_Para_Tag.get(position).getID_Cliente().equals("null")){
            //TAG STOCK === GRIS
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

        // Runs on every bind, so a recycled row gets the current item's picture requested for its
        // ImageView.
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
