/*
 * Shows a filterable list of Distribuidores with id, name and logo per row. getFilter returns a
 * new Filter on each call. Its performFiltering builds a fresh match list from orig, and its
 * publishResults swaps that list in as distribuidorArrayList and notifies the view. orig is
 * captured lazily on the first filtering, so it keeps the list present at that moment. getCount,
 * getItem and getView always read whichever list was published last.
 */
package com.torvabex.app.protectedtools.Clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvabex.app.protectedtools.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Distribuidor list that can be filtered by name. orig keeps the full list while distribuidorArrayList
 * holds the current matches.
 */
public class CustomAdapterDistribuidoresConversacion extends BaseAdapter implements Filterable {

    public ArrayList<Distribuidores> distribuidorArrayList;
    public Context context;
    public ArrayList<Distribuidores> orig;

    public CustomAdapterDistribuidoresConversacion(Context context, ArrayList<Distribuidores> distribuidorArrayList) {

        this.context = context;
        this.distribuidorArrayList = distribuidorArrayList;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();

                final ArrayList<Distribuidores> results = new ArrayList<Distribuidores>();
                // orig is captured only once. After that, distribuidorArrayList points at result
                // lists, so every later search still scans the first captured list, and a list set
                // from outside afterwards is never searched.
                if (orig == null)
                    orig = distribuidorArrayList;
                // A null constraint (the search cleared) shows the full list again.
                if (constraint != null) {
                    // An empty orig yields an empty result list rather than null.
                    if (orig != null && orig.size() > 0) {
                        for (final Distribuidores g : orig) {
                            // Name and constraint are both lowercased, so the search ignores case.
                            // An empty constraint matches every item.
                            if (g.getNombre_Distribuidor().toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                        }
                    }
                    // For example, the constraint "an" over names "Juan", "ANA" and "Pedro"
                    // publishes a new list holding the first two, in their original order.
                    oReturn.values = results;
                } else {
                    // The constraint is null here, and the result is orig itself, not a copy, so
                    // later edits to that object change the shown list.
                    oReturn.values = orig;
                }
                return oReturn;

            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // This replaces the reference rather than the contents, so the previous list
                // object is left untouched.
                distribuidorArrayList = (ArrayList<Distribuidores>) results.values;
                notifyDataSetChanged();
            }
        };

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return distribuidorArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return distribuidorArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so an item's id changes with each filter result.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DistribuidorHolder distribuidorHolder;
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with the parent but attachToRoot false lets the row layout's own root
            // layout params apply, while the ListView still adds the row itself.
            convertView = inflater.inflate(R.layout.list_item, parent, false);

            distribuidorHolder = new DistribuidorHolder();
            distribuidorHolder.id = convertView.findViewById(R.id.tvid);
            distribuidorHolder.nombre = convertView.findViewById(R.id.tv);
            distribuidorHolder.imgLogo = convertView.findViewById(R.id.imgLogo);

            convertView.setTag(distribuidorHolder);
        } else {
            distribuidorHolder = (DistribuidorHolder)convertView.getTag();
        }
        distribuidorHolder.id.setText(distribuidorArrayList.get(position).getID());
        distribuidorHolder.nombre.setText(distribuidorArrayList.get(position).getNombre_Distribuidor());

        String ruta;

        // This compares with the text "null", not a null reference; an actual null logo throws
        // NullPointerException. A real path is appended to the base URL from Singleton.
        if (!this.distribuidorArrayList.get(position).getLogo_Distribuidor().equals("null")) {
            ruta = Singleton.getInstance().getURL_Para_Fotos() + this.distribuidorArrayList.get(position).getLogo_Distribuidor();
        } else {
            ruta = Singleton.getInstance().getURL_Para_Fotos() + "/images/dst/default-Distribuidor.png";
        }
        Glide.with(context).load(ruta).into(distribuidorHolder.imgLogo);

        return convertView;
    }

    /**
     * Caches the three row views; it is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    public class DistribuidorHolder {
        TextView id;
        TextView nombre;
        ImageView imgLogo;
    }
}
