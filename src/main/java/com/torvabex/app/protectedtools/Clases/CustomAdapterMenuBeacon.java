package com.torvabex.app.protectedtools.Clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvabex.app.protectedtools.R;

import java.util.ArrayList;

/**
 * The entries of the tag's bottom-sheet menu. The icon list holds drawable ids as decimal strings
 * and is read in parallel with the label list by position. The entries that need a beacon
 * (positions 0 and 5 to 9, which BottomSheetDialog ignores for a tag whose model is "null") are
 * shown dimmed for such a tag.
 */
public class CustomAdapterMenuBeacon extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<String> AL_Iconos;
    private ArrayList<String> AL_Textos;
    private boolean sinBeacon;

    public CustomAdapterMenuBeacon(Context context, ArrayList<String> AL_Iconos, ArrayList<String> AL_Textos, TAG_Cliente tag) {
        mInflater = LayoutInflater.from(context);
        this.AL_Iconos = AL_Iconos;
        this.AL_Textos = AL_Textos;
        // A tag whose beacon model is the text "null" has no beacon. This is read once here, so
        // the dimming does not follow a later change to the tag.
        this.sinBeacon = tag.getModeloBeacon().equals("null");
    }

    @Override
    public int getCount() {
        // The row count follows the label list, so the icon list must be at least as long.
        return AL_Textos.size();
    }

    @Override
    public Object getItem(int position) {
        return AL_Textos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_menu_beacon, parent, false);
            holder = new ViewHolder();
            holder.img_icono = convertView.findViewById(R.id.imgMenuBeacon);
            holder.txt_texto = convertView.findViewById(R.id.tvMenuBeacon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each icon entry must be a decimal drawable id. Anything else throws
        // NumberFormatException while the row is drawn.
        holder.img_icono.setImageResource(Integer.parseInt(AL_Iconos.get(position)));
        holder.txt_texto.setText(AL_Textos.get(position));
        // Set on every bind so a recycled row does not keep another entry's state.
        boolean necesitaBeacon = position == 0 || (position >= 5 && position <= 9);
        // For example, with no beacon, rows 0 and 5 to 9 are drawn at 40% opacity and the rest at
        // full.
        convertView.setAlpha(sinBeacon && necesitaBeacon ? 0.4f : 1f);

        return convertView;
    }

    static class ViewHolder {
        ImageView img_icono;
        TextView txt_texto;
    }
}
