package com.torvabex.app.protectedtools.Clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvabex.app.protectedtools.R;

import java.util.List;

/**
 * Chat adapter. Each row shows either the received-message layout (rl1) or the sent-message layout
 * (rl2) depending on the sender and the current user's type, both read from Singleton.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private List<Conversacion> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    // data is passed into the constructor
    public MyRecyclerViewAdapter(Context context, List<Conversacion> data){
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(MyRecyclerViewAdapter.ViewHolder holder, int position) {
    // SI EL ID_USUARIO QUE ENVIA EL MENSAJE ES MI ID Y ES UN DISTRIBUIDOR. VOY A LEER A UN CLIENTE
        if((mData.get(position).getSender_ID().equals(Singleton.getInstance().getID_Usuario().toString())) && (mData.get(position).getSender_Tipo().equals("DST")) && (mData.get(position).getDestinatario_Tipo().equals("CLI")) && (Singleton.getInstance().getTipo_Usuario().equals("cliente"))){
            // Every branch sets both rl1 and rl2, because a recycled holder may still show the
            // other layout.
            holder.rl1.setVisibility(View.VISIBLE);
            holder.rl2.setVisibility(View.GONE);
            // The name shown is always the current chat partner's name from Singleton, not a name
            // taken from the message.
            String remitente = Singleton.getInstance().getNombre_Usuario_Para_Chat();
            holder.tvNombreRemitente.setText(remitente);
            String mensaje = mData.get(position).getMensaje();
            holder.tvMensajeRemitente.setText(mensaje);
            String fecha = mData.get(position).getFecha();
            holder.tvFechaMensajeRemitente.setText(fecha);
        }else{
        // SI EL ID_USUARIO QUE ENVIA EL MENSAJE ES MI ID Y ES UN DISTRIBUIDOR. VOY A LEER A UN INVITADO
        if((mData.get(position).getSender_ID().equals(Singleton.getInstance().getID_Usuario().toString())) && (mData.get(position).getSender_Tipo().equals("DST"))){
            holder.rl2.setVisibility(View.VISIBLE);
            holder.rl1.setVisibility(View.GONE);
            String mensaje = mData.get(position).getMensaje();
            holder.tvMensajePropio.setText(mensaje);
            String fecha = mData.get(position).getFecha();
            holder.tvFechaMensajePropio.setText(fecha);
        }else{
        // SI EL ID_USUARIO QUE ENVIA EL MENSAJE ES MI ID Y ES UN INVITADO
        if((mData.get(position).getSender_ID().equals(Singleton.getInstance().getID_Usuario().toString())) && (mData.get(position).getSender_Tipo().equals("CLI")) && (!Singleton.getInstance().getTipo_Usuario().equals("distribuidor"))){
            holder.rl2.setVisibility(View.VISIBLE);
            holder.rl1.setVisibility(View.GONE);
            String mensaje = mData.get(position).getMensaje();
            holder.tvMensajePropio.setText(mensaje);
            String fecha = mData.get(position).getFecha();
            holder.tvFechaMensajePropio.setText(fecha);
        }else{
        // ES UN GENERICO QUE NO SE QUE TIPO ES
            holder.rl1.setVisibility(View.VISIBLE);
            holder.rl2.setVisibility(View.GONE);
            // "ADM" partners get an "(Administrador)" suffix on their name.
            if(Singleton.getInstance().getTipo_Usuario_Para_Chat().equals("ADM")){
                String remitente = Singleton.getInstance().getNombre_Usuario_Para_Chat();
                holder.tvNombreRemitente.setText(remitente+" (Administrador)");
            }else {
                String remitente = Singleton.getInstance().getNombre_Usuario_Para_Chat();
                holder.tvNombreRemitente.setText(remitente);
            }
            String mensaje = mData.get(position).getMensaje();
            holder.tvMensajeRemitente.setText(mensaje);
            String fecha = mData.get(position).getFecha();
            holder.tvFechaMensajeRemitente.setText(fecha);
            }
        }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgRemitente;
        TextView tvNombreRemitente;
        TextView tvMensajeRemitente;
        TextView tvFechaMensajeRemitente;
        TextView tvMensajePropio;
        TextView tvFechaMensajePropio;
        RelativeLayout rl1;
        RelativeLayout rl2;

        /**
         * The view ids must exist in recyclerview_row, or findViewById returns null and binding
         * throws.
         */
        ViewHolder(View itemView) {
            super(itemView);
            imgRemitente = itemView.findViewById(R.id.image_message_profile);
            tvNombreRemitente = itemView.findViewById(R.id.text_message_name);
            tvMensajeRemitente = itemView.findViewById(R.id.text_message_body);
            tvFechaMensajeRemitente = itemView.findViewById(R.id.text_message_time);
            tvMensajePropio = itemView.findViewById(R.id.text_message_body2);
            tvFechaMensajePropio = itemView.findViewById(R.id.text_message_time2);
            rl1 = itemView.findViewById(R.id.rlMensajeRecibido);
            rl2 = itemView.findViewById(R.id.rlMensajeEnviado);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be NO_POSITION (-1) while a layout change is pending;
            // listeners should check for it.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }

    }

    // convenience method for getting data at click position
    public Object getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
