/*
 * Binds a list of Clientes to ListView rows. getCount and getItem read the list stored by the
 * constructor, and getView fills one row from the client at the requested position. Each row's
 * views are looked up once, kept in a ViewHolder set as the row's tag, and reused when the row is
 * recycled. The adapter keeps the caller's list reference, so later edits to that list show only
 * after notifyDataSetChanged is called.
 */
package com.torvabex.app.protectedtools.Clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvabex.app.protectedtools.R;

import java.util.ArrayList;

public class CustomAdapterClientesDistribuidor  extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Clientes> AL_Clientes;
    private Context mContext;


    public CustomAdapterClientesDistribuidor(Context mcontext, ArrayList<Clientes> AL_Clientes) {
        mInflater = LayoutInflater.from(mcontext);
        mContext = mcontext;
        this.AL_Clientes = AL_Clientes;
    }

    @Override
    public int getCount() {

        return AL_Clientes.size();//returns total of item in the list

    }

    @Override
    public Object getItem(int arg0) {

        return AL_Clientes.get(arg0);//returns list item at the specified position
    }

    @Override
    public long getItemId(int arg0) {

        // The position doubles as the id, so an item's id changes whenever the list is reordered
        // or shortened.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // if it's not recycled, initialize some attributes
        if (convertView == null) {
            // Inflating with a null parent means the row layout's own root layout params are not
            // applied; the findViewById lookups below run only for newly created rows.
            convertView = mInflater.inflate(R.layout.distribuidor_list_item_clientes, null);
            holder = new ViewHolder();

            holder.txt_id = convertView.findViewById(R.id.tvIDCliente);
            holder.txt_cliente_completo = convertView.findViewById(R.id.tvClienteNombreCompleto);
            holder.txt_nif_cliente = convertView.findViewById(R.id.tvNifCliente);
            holder.txt_creador = convertView.findViewById(R.id.tvCreador);
            holder.txt_fecha_registro = convertView.findViewById(R.id.tvCreadoDesde);
            holder.txt_ultimo_inicio = convertView.findViewById(R.id.tvUltimoInicioCliente);
            holder.txt_pulsar_cliente = convertView.findViewById(R.id.tvTextoPulsarCliente);
            holder.rl_global = convertView.findViewById(R.id.rlFondoListItemTags);

            convertView.setTag(holder);
        }
        else {
            // A recycled row reuses the holder stored by setTag above, skipping the lookups.
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, so recycled rows and new rows end up with the same background.
        holder.rl_global.setBackgroundResource(R.drawable.borde_clientes);

        holder.txt_id.setText(this.AL_Clientes.get(position).getID_Cliente());

        // Name and surname are joined with one space; string concatenation turns a null part into
        // the text "null".
        holder.txt_cliente_completo.setText(this.AL_Clientes.get(position).getNombre_Cliente()
                + " " + AL_Clientes.get(position).getApellidos_Cliente());

        holder.txt_nif_cliente.setText(this.AL_Clientes.get(position).getDNI_Cliente());

        holder.txt_creador.setText(this.AL_Clientes.get(position).getCreado_Por());

        holder.txt_fecha_registro.setText(this.AL_Clientes.get(position).getFecha_Creacion_Cliente());

        holder.txt_ultimo_inicio.setText(this.AL_Clientes.get(position).getUltimo_Inicio_Cliente());

        // A fresh animation is loaded on each bind; clearAnimation followed by startAnimation
        // restarts the fade on a recycled row instead of leaving a previous run in place.
        Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.fadein_texto);
        animation.reset();
        holder.txt_pulsar_cliente.clearAnimation();
        holder.txt_pulsar_cliente.startAnimation(animation);


        return convertView;
    }

    static class ViewHolder {
        TextView txt_id;
        TextView txt_cliente_completo;
        TextView txt_nif_cliente;
        TextView txt_creador;
        TextView txt_fecha_registro;
        TextView txt_ultimo_inicio;
        TextView txt_pulsar_cliente;
        RelativeLayout rl_global;
    }
}
