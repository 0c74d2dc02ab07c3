/*
 * Binds TAG_Historial entries into rows of the distribuidor_list_item_historial_pulsado layout for
 * a ListView. Each row holds three panels, for creation, update/validation and deactivation.
 * getView shows one panel, chosen by the entry's action text, and fills only that panel's date,
 * author line and description. A row is inflated once and its child views are cached in a
 * ViewHolder kept in the view's tag, so later calls only switch panels and rewrite text. Every
 * text comes from the entry's getters or from string resources.
 */
package com.torvabex.app.protectedtools.Clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvabex.app.protectedtools.R;

import java.util.ArrayList;

public class CustomAdapterTagsHistorialTagPulsado extends BaseAdapter{


    private LayoutInflater mInflater;

    private Context   mContext;

    /**
     * The caller's list is held by reference, so the caller's changes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<TAG_Historial> AL_Para_Tag;

    public CustomAdapterTagsHistorialTagPulsado(Context context, ArrayList<TAG_Historial> AL){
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
        // Row IDs are plain positions, not stable entry identifiers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Inflation and the twelve view lookups happen only when no recycled view is passed.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.distribuidor_list_item_historial_pulsado, null);

            holder = new ViewHolder();

            holder.txt_fecha_activacion = convertView.findViewById(R.id.tvFechaActivacionAlerta);

            holder.txt_activado_por = convertView.findViewById(R.id.tvNombreActivadoPor);

            holder.txt_descripcion_activacion = convertView.findViewById(R.id.tvDescripcionAlertaCreada);

            holder.txt_fecha_modificacion = convertView.findViewById(R.id.tvFechaModificacionAlerta);

            holder.txt_modificado_por = convertView.findViewById(R.id.tvNombreModificadoPor);

            holder.txt_descripcion_modificada = convertView.findViewById(R.id.tvDescripcionAlertaModificada);

            holder.txt_fecha_desactivacion = convertView.findViewById(R.id.tvFechaDesactivacionAlerta);

            holder.txt_desactivacion_por = convertView.findViewById(R.id.tvNombreDesactivadoPor);

            holder.txt_descripcion_desactivacion = convertView.findViewById(R.id.tvDescripcionAlertaDesactivada);

            holder.rl_fondo_historial_creacion = convertView.findViewById(R.id.rlFondoListItemTagOn);

            holder.rl_fondo_historial_modificacion = convertView.findViewById(R.id.rlFondoListItemTagModificado);

            holder.rl_fondo_historial_eliminacion = convertView.findViewById(R.id.rlFondoListItemTagOff);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The action must match "Creacion" exactly, including case. "Actualizacion/Validacion"
        // selects the update panel, and any other text, such as an empty string, falls through to
        // the deactivation panel.
        if(AL_Para_Tag.get(position).getAccion().equals("Creacion")){
            // All three visibilities are set in each branch because a recycled row may still show
            // the panel of the entry it displayed before.
            holder.rl_fondo_historial_creacion.setVisibility(View.VISIBLE);
            holder.rl_fondo_historial_modificacion.setVisibility(View.GONE);
            holder.rl_fondo_historial_eliminacion.setVisibility(View.GONE);

            holder.txt_fecha_activacion.setText(AL_Para_Tag.get(position).getFecha());

            // The author line is the localized label, a space, the author type, a space, then the
            // author name; label L, type T and name N read "L T N".
            holder.txt_activado_por.setText(mContext.getResources().getString(R.string.activado_por_historial_tag) + " " + AL_Para_Tag.get(position).getCreadoPor_Tipo() + " " + AL_Para_Tag.get(position).getCreadoPor_Nombre());

            // A description equal to the text "null" or to the empty string shows the
            // sin_descripcion resource instead.
            if(AL_Para_Tag.get(position).getDescripcion().equals("null") || AL_Para_Tag.get(position).getDescripcion().equals("")){
                holder.txt_descripcion_activacion.setText(mContext.getResources().getString(R.string.sin_descripcion));
            } else{
                holder.txt_descripcion_activacion.setText(AL_Para_Tag.get(position).getDescripcion());
            }
        }
        else if(AL_Para_Tag.get(position).getAccion().equals("Actualizacion/Validacion")){
            holder.rl_fondo_historial_creacion.setVisibility(View.GONE);
            holder.rl_fondo_historial_modificacion.setVisibility(View.VISIBLE);
            holder.rl_fondo_historial_eliminacion.setVisibility(View.GONE);

            // Only the visible panel's texts are written, and the hidden panels keep older values
            // that are not seen while they are GONE.
            holder.txt_fecha_modificacion.setText(AL_Para_Tag.get(position).getFecha());

            holder.txt_modificado_por.setText(mContext.getResources().getString(R.string.modificado_por_historial_tag) + " " + AL_Para_Tag.get(position).getCreadoPor_Tipo() + " " +  AL_Para_Tag.get(position).getCreadoPor_Nombre());

            if(AL_Para_Tag.get(position).getDescripcion().equals("null") || AL_Para_Tag.get(position).getDescripcion().equals("")){
                holder.txt_descripcion_modificada.setText(mContext.getResources().getString(R.string.sin_descripcion));
            } else{
                holder.txt_descripcion_modificada.setText(AL_Para_Tag.get(position).getDescripcion());
            }
        }else{
            // This fallback branch handles every action text not matched above.
            holder.rl_fondo_historial_creacion.setVisibility(View.GONE);
            holder.rl_fondo_historial_modificacion.setVisibility(View.GONE);
            holder.rl_fondo_historial_eliminacion.setVisibility(View.VISIBLE);

            holder.txt_fecha_desactivacion.setText(AL_Para_Tag.get(position).getFecha());

            // The author line has the same layout as the other branches but uses the
            // desactivado_por_historial_tag label.
            holder.txt_desactivacion_por.setText(mContext.getResources().getString(R.string.desactivado_por_historial_tag) + " " + AL_Para_Tag.get(position).getCreadoPor_Tipo() + " " +  AL_Para_Tag.get(position).getCreadoPor_Nombre());

            if(AL_Para_Tag.get(position).getDescripcion().equals("null") || AL_Para_Tag.get(position).getDescripcion().equals("")){
                holder.txt_descripcion_desactivacion.setText(mContext.getResources().getString(R.string.sin_descripcion));
            } else{
                holder.txt_descripcion_desactivacion.setText(AL_Para_Tag.get(position).getDescripcion());
            }
        }

        return convertView;
    }


    /**
     * Groups the three panels with the date, author and description views of each panel, so that
     * getView can switch panels without lookups.
     */
    static class ViewHolder {

        TextView txt_fecha_activacion;
        TextView txt_activado_por;
        TextView txt_descripcion_activacion;

        TextView txt_fecha_modificacion;
        TextView txt_modificado_por;
        TextView txt_descripcion_modificada;

        TextView txt_fecha_desactivacion;
        TextView txt_desactivacion_por;
        TextView txt_descripcion_desactivacion;

        RelativeLayout rl_fondo_historial_creacion;
        RelativeLayout rl_fondo_historial_modificacion;
        RelativeLayout rl_fondo_historial_eliminacion;

    }



}
