/*
 * Lists entries with a name and a logo from three parallel string lists indexed by position.
 * getCount uses the name list, so the photo list must be at least as long. When isCountryList is
 * true, each photo entry is parsed as a drawable resource id. Otherwise it is a path appended to
 * the base URL from Singleton and loaded by Glide, with a default image path when the entry is the
 * text "null".
 */
package com.torvabex.app.protectedtools.Clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvabex.app.protectedtools.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CustomAdapterDistribuidores extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<String> AL_Id_Distribuidores;
    private ArrayList<String> AL_Nombre_Distribuidores;
    private ArrayList<String> AL_Foto_Distribuidores;
    private Context mContext;
    private boolean isCountryList;


    public CustomAdapterDistribuidores(Context mcontext, ArrayList<String> AL_Nombre_Distribuidores, ArrayList<String> AL_Id_Distribuidores, ArrayList<String> AL_Foto_Distribuidores, boolean isCountryList) {
        mInflater = LayoutInflater.from(mcontext);
        mContext = mcontext;
        this.AL_Nombre_Distribuidores = AL_Nombre_Distribuidores;
        this.AL_Id_Distribuidores = AL_Id_Distribuidores;
        this.AL_Foto_Distribuidores = AL_Foto_Distribuidores;
        this.isCountryList = isCountryList;
    }

    @Override
    public int getCount() {

        return AL_Nombre_Distribuidores.size();//returns total of item in the list

    }

    @Override
    public Object getItem(int arg0) {

        // Returns the name string at that position, not an id or a photo entry.
        return AL_Nombre_Distribuidores.get(arg0);//returns list item at the specified position
    }

    @Override
    public long getItemId(int arg0) {

        // Position is used as the id.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // if it's not recycled, initialize some attributes
        if (convertView == null) {
            // Inflating with a null parent means the row layout's own root layout params are not
            // applied.
            convertView = mInflater.inflate(R.layout.list_item, null);
            holder = new ViewHolder();
            holder.txt_maintext = convertView.findViewById(R.id.tv);
            holder.imgview_logo = convertView.findViewById(R.id.imgLogo);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txt_maintext.setText(this.AL_Nombre_Distribuidores.get(position));

        String ruta;

        // Integer.parseInt throws NumberFormatException if a country-list entry is not numeric.
        if(isCountryList) {
            // for country lists the photo entry holds a drawable resource id
            holder.imgview_logo.setImageResource(Integer.parseInt(this.AL_Foto_Distribuidores.get(position)));
        }
        else {
            // This compares with the literal text "null", not a null reference, so an actual null
            // entry throws NullPointerException here. For example, the entry "/images/x.png" loads
            // the base URL followed by "/images/x.png".
            if (!this.AL_Foto_Distribuidores.get(position).equals("null")) {
                ruta = Singleton.getInstance().getURL_Para_Fotos() + this.AL_Foto_Distribuidores.get(position);
            } else {
                ruta = Singleton.getInstance().getURL_Para_Fotos() + "/images/dst/default-Distribuidor.png";
            }
            // Glide loads the image asynchronously into the row's ImageView, tied to mContext.
            Glide.with(mContext).load(ruta).into(holder.imgview_logo);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView txt_id;
        TextView txt_maintext;
        ImageView imgview_logo;
    }
}
