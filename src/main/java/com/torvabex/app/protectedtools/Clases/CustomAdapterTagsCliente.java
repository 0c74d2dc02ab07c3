/*
 * Binds a list of TAG_Cliente records to list rows and reuses inflated rows through a ViewHolder
 * kept in each row's tag. For each row, getView picks a red or blue border from the alert field,
 * shows an alarm view when a scanned beacon matches the tag, marks the beacon circle from a stored
 * ID set, fills the text by device language, and loads the logo with Glide. The scan list and the
 * photo base URL come from the Singleton. The preferences handle is assigned only when a row is
 * inflated, so an inflating getView call must come before any call that recycles a row.
 */
package com.torvabex.app.protectedtools.Clases;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvabex.app.protectedtools.BeaconUtils;
import com.torvabex.app.protectedtools.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

public class CustomAdapterTagsCliente extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The caller's list is stored as given, not copied, so getCount and getView always read its
     * current contents.
     */
    private ArrayList<TAG_Cliente> AL_Para_TagCliente;
    /**
     * Assigned only on the inflation branch of getView but read on every call to it.
     */
    private SharedPreferences shared;

    public CustomAdapterTagsCliente(Context context, ArrayList<TAG_Cliente> arrayList){
        mInflater = LayoutInflater.from(context);
        mContext = context;
        AL_Para_TagCliente = arrayList;
    }

    @Override
    public int getCount() {
        return AL_Para_TagCliente.size();
    }

    @Override
    public Object getItem(int position) {
        return AL_Para_TagCliente.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cliente_list_item_tags, null);
            holder = new ViewHolder();

            shared = mContext.getSharedPreferences("App_Settings", Context.MODE_PRIVATE);

            holder.txt_categoria = convertView.findViewById(R.id.tvCategoria);
            holder.txt_tipo = convertView.findViewById(R.id.tvTipo);
            holder.imgview_tag = convertView.findViewById(R.id.imgTagCliente);
            holder.rl_global = convertView.findViewById(R.id.rlFondoListItemTags);
            holder.grupo = convertView.findViewById(R.id.GrupoBeacon);
            holder.Nombre = convertView.findViewById(R.id.Beacon);
            holder.ModeloBeacon = convertView.findViewById(R.id.tvModeloBeacon);
            holder.imgview_borde = convertView.findViewById(R.id.imgBordeBeacon);
            holder.vAlarmaRoja = convertView.findViewById(R.id.viewAlarmaRoja);

            // Keeping the holder in the row's tag lets recycled rows skip every findViewById
            // lookup.
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The literal string "null" means no alert, and any other value, even an empty one, gives
        // the red border; a real Java null here would throw NullPointerException.
        if(!AL_Para_TagCliente.get(position).getAlerta().equals("null")){
            holder.rl_global.setBackgroundResource(R.drawable.borde_rojo_list_item_tags);
        }else{
            holder.rl_global.setBackgroundResource(R.drawable.borde_azul_list_item_tags);
        }

        ////////////////////////////////// ALARMA BEACON
        ArrayList<ScanResult> BeaconEscaneados = Singleton.getInstance().getBeaconEscaneados();
        String[] uuid_major = AL_Para_TagCliente.get(position).getID().split("_");
        // Hidden first, so a recycled row never keeps another tag's alarm when no scanned beacon
        // matches (or the scan list is empty).
        holder.vAlarmaRoja.setVisibility(View.INVISIBLE);
        // Non-matching beacons only hide the view again and a match breaks out, so the view ends
        // visible exactly when some scanned beacon has this UUID and a Major equal to
        // uuid_major[1].
        for (int i = 0; i < BeaconEscaneados.size(); i++) {
            String UUID = BeaconUtils.getUUID(BeaconEscaneados.get(i).getScanRecord().getBytes());
            // With the constant on the left, a null UUID returns false instead of throwing.
            if ("52454420-414C-4152-4D00-000000000000".equals(UUID) ) {
                String Major= BeaconUtils.getMajor(BeaconEscaneados.get(i).getScanRecord().getBytes());
                // uuid_major[1] is the part of the tag ID after the first underscore; an ID without an
                // underscore throws ArrayIndexOutOfBoundsException here. Example: ID "T_12"
                // matches a beacon whose Major is "12".
                if(uuid_major[1].equals(Major)) {
                    holder.vAlarmaRoja.setVisibility(View.VISIBLE);
                    break;
                } else {
                    holder.vAlarmaRoja.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.vAlarmaRoja.setVisibility(View.INVISIBLE);
            }
        }
        //////////////////////////////////////////////////////////  F I N    B E A C O N

        Set<String> stored = shared.getStringSet("BeaconBorde_List", Collections.singleton("0"));
        if(stored.contains(AL_Para_TagCliente.get(position).getID())) {
            holder.imgview_borde.setBackgroundResource(R.drawable.circle_beacon_in);
        } else {
            holder.imgview_borde.setBackgroundResource(R.drawable.circle_beacon_out);
        }

            // getLanguage gives a bare code such as "en", and any language other than the two
            // cases falls back to the unsuffixed getters.
            String locale = Locale.getDefault().getLanguage();

            switch (locale){
                case "en":
                    holder.txt_categoria.setText(AL_Para_TagCliente.get(position).getCategoria_en());
                    holder.txt_tipo.setText(AL_Para_TagCliente.get(position).getMaquinaNombre_en());
                    break;
                case "fr":
                    holder.txt_categoria.setText(AL_Para_TagCliente.get(position).getCategoria_fr());
                    holder.txt_tipo.setText(AL_Para_TagCliente.get(position).getMaquinaNombre_fr());
                    break;
                default:
                    holder.txt_categoria.setText(AL_Para_TagCliente.get(position).getCategoria());
                    holder.txt_tipo.setText(AL_Para_TagCliente.get(position).getMaquinaNombre());
                    break;
            }

        // The else branch sets both views visible again because a recycled row may have hidden
        // them for a tag without a beacon.
        if(AL_Para_TagCliente.get(position).getBeacon().equals("null")){
            holder.grupo.setVisibility(View.GONE);
            holder.ModeloBeacon.setVisibility(View.GONE);
        } else {
            holder.Nombre.setText(AL_Para_TagCliente.get(position).getBeacon());
            holder.ModeloBeacon.setVisibility(View.VISIBLE);
            holder.ModeloBeacon.setText(AL_Para_TagCliente.get(position).getModeloBeacon());
            holder.grupo.setVisibility(View.VISIBLE);
        }

        String url;

        // The logo path is appended directly to the base URL with no separator added. For example,
        // logo "/a.png" gives the base followed by "/a.png", and "null" selects the default tool
        // image.
        if (!AL_Para_TagCliente.get(position).getLogo().equals("null")) {
            url = Singleton.getInstance().getURL_Para_Fotos() + AL_Para_TagCliente.get(position).getLogo();
        } else {
            url = Singleton.getInstance().getURL_Para_Fotos()+"/images/mqn/defaultTool.png";
        }

        // Glide targets the reused image view, so a load started for the row's earlier position is
        // replaced by this one.
        Glide.with(mContext)
                .load(url)
                .into(holder.imgview_tag);

        return convertView;
    }

    /**
     * Holds one row's child views. One instance is created per inflated row and read back from its
     * tag on reuse.
     */
    static class ViewHolder {

        TextView txt_tipo;
        TextView txt_categoria;
        CircleImageView imgview_tag;
        RelativeLayout rl_global;
        CircleImageView imgview_borde;

        LinearLayout grupo;
        TextView Nombre;
        TextView ModeloBeacon;
        View vAlarmaRoja;
    }
}
