/*
 * Shows existing chat partners from a list of UsuariosChatExistente, one row per user, with the
 * list stored by reference. getView first picks a type label and avatar tint from the user's
 * three-letter type code. It then sets the id and name, takes the first character of the shown
 * name as the avatar letter, and shows a pending-message badge unless the count is "0". Row views
 * are cached in a ViewHolder kept as the row tag.
 */
package com.torvabex.app.protectedtools.Clases;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvabex.app.protectedtools.R;

import java.util.ArrayList;

public class CustomAdapterConversaciones extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<UsuariosChatExistente> AL_UsuariosChatExistente;
    private Context mContext;


    public CustomAdapterConversaciones(Context mcontext, ArrayList<UsuariosChatExistente> AL_UsuariosChatExistente) {
        mInflater = LayoutInflater.from(mcontext);
        mContext = mcontext;
        this.AL_UsuariosChatExistente = AL_UsuariosChatExistente;
    }

    @Override
    public int getCount() {

        return AL_UsuariosChatExistente.size();//returns total of item in the list

    }

    @Override
    public Object getItem(int arg0) {

        return AL_UsuariosChatExistente.get(arg0);//returns list item at the specified position
    }

    @Override
    public long getItemId(int arg0) {

        // Position is used as the id, so ids shift when the list changes.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // if it's not recycled, initialize some attributes
        if (convertView == null) {
            // Inflating with a null parent means the row layout's own root layout params are not
            // applied.
            convertView = mInflater.inflate(R.layout.list_item_conversaciones, null);
            holder = new ViewHolder();

            holder.txt_id_usuario = convertView.findViewById(R.id.tvIDUsuarioConversacion);
            holder.txt_letra_nombre = convertView.findViewById(R.id.tvInicialNombre);
            holder.txt_tipo = convertView.findViewById(R.id.tvTipoUsuarioConversacion);
            holder.txt_cliente_completo = convertView.findViewById(R.id.tvNombreUsuarioConversacion);
            holder.txt_cantidad_notificaciones = convertView.findViewById(R.id.tvNotificaciones);
            holder.imgColor = convertView.findViewById(R.id.imgPerfilConversacion);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A switch on a null type throws NullPointerException. A code other than the three cases
        // changes neither label nor tint, so a recycled row keeps the previous user's values.
        switch (this.AL_UsuariosChatExistente.get(position).getTipo_Usuario()) {

            case "DST":
                holder.txt_tipo.setText("Distribuidor");
                holder.imgColor.setColorFilter(Color.parseColor("#2E4524"));
                break;

            case "CLI":
                holder.txt_tipo.setText("Cliente");
                holder.imgColor.setColorFilter(Color.parseColor("#F29E4C"));;
                break;

            case "ADM":
                holder.txt_tipo.setText("Administrador");
                holder.imgColor.setColorFilter(Color.parseColor("#364760"));
                break;
        }

        holder.txt_id_usuario.setText(this.AL_UsuariosChatExistente.get(position).getID_Usuario());

        holder.txt_cliente_completo.setText(this.AL_UsuariosChatExistente.get(position).getNombre_Usuario());

        // Reads back the displayed name, so "Ana" gives "A"; an empty name makes substring throw
        // StringIndexOutOfBoundsException.
        String inicial_nombre = holder.txt_cliente_completo.getText().toString().substring(0,1);

        holder.txt_letra_nombre.setText(inicial_nombre);

        // The count is compared as text, so only exactly "0" hides the badge; "00" or "" would
        // still show it. Both branches set visibility so a recycled row never keeps a hidden or
        // shown badge from its last user.
        if (AL_UsuariosChatExistente.get(position).getPendientes().equals("0")) {
            holder.txt_cantidad_notificaciones.setVisibility(View.GONE);
        }
        else {
            holder.txt_cantidad_notificaciones.setVisibility(View.VISIBLE);
            holder.txt_cantidad_notificaciones.setText(AL_UsuariosChatExistente.get(position).getPendientes());
        }


        return convertView;
    }

    static class ViewHolder {
        TextView txt_id_usuario;
        TextView txt_letra_nombre;
        ImageView imgColor;
        TextView txt_tipo;
        TextView txt_cliente_completo;
        TextView txt_cantidad_notificaciones;
    }
}
