package com.torvabex.app.protectedtools.Clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torvabex.app.protectedtools.R;

import java.util.ArrayList;

/**
 * Custom adapter for displaying a filterable list of Clientes objects.
 */
public class CustomAdapterUsuarios extends BaseAdapter implements Filterable {

    /**
     * clienteArrayList is the list shown now; orig keeps the full list once filtering has started.
     */
    public Context context;
    public ArrayList<Clientes> clienteArrayList;
    public ArrayList<Clientes> orig;

    public CustomAdapterUsuarios(Context context, ArrayList<Clientes> clienteArrayList) {
        this.context = context;
        this.clienteArrayList = clienteArrayList;
    }

    /**
     * Returns a new Filter on every call. Filtering is a case-insensitive substring search on the
     * client's first name only.
     */
    public Filter getFilter(){
        return new Filter(){
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults oReturn = new FilterResults();
                final ArrayList<Clientes> results = new ArrayList<Clientes>();
                // The first filter run keeps the unfiltered list in orig, so later searches always
                // start from the full set, not from an earlier result.
                if (orig == null)
                    orig = clienteArrayList;
                // A null constraint (the search cleared) shows the full list again.
                if (constraint != null) {
                    if (orig != null && orig.size() > 0) {
                        for (final Clientes g : orig) {
                            // An empty constraint matches every client, since every string
                            // contains "".
                            if (g.getNombre_Cliente().toLowerCase().contains(constraint.toString().toLowerCase()))
                                results.add(g);
                        }
                    }
                    oReturn.values = results;
                } else {
                    oReturn.values = orig;
                }
                return oReturn;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                // The shown list is replaced by the result; orig is left as it is.
                clienteArrayList = (ArrayList<Clientes>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }

    /**
     * Returns the amount of items in the client list.
     *
     * @return Amount of items in the client list.
     */
    @Override
    public int getCount() {
        // Counts the filtered list once filtering has happened.
        return clienteArrayList.size();
    }

    /**
     * Returns the client in the list selected by its index.
     *
     * @param position Position of item to return.
     * @return Item selected by its index.
     */
    @Override
    public Object getItem(int position) {
        return clienteArrayList.get(position);
    }

    /**
     * Returns the position of the item as its ID.
     *
     * @param position Position of the item in the list.
     * @return The given position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Creates a view for the ListView control.
     *
     * @param position    Selected item.
     * @param convertView Recycled view, or null.
     * @param parent      ListView.
     * @return Returns assigned view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClienteHolder holder;
        if (convertView == null) {
            // Inflated with the parent but without attaching, so the item's layout params apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.distribuidor_list_item_usuarios, parent, false);
            holder = new ClienteHolder();
            holder.nombre = convertView.findViewById(R.id.tvTipoUsuarioConversacion);
            holder.id = convertView.findViewById(R.id.tvIDClientePulsado);
            convertView.setTag(holder);
        } else {
            holder = (ClienteHolder) convertView.getTag();
        }

        // Shows name and surname; the ID goes in a separate view.
        holder.nombre.setText(clienteArrayList.get(position).getNombre_Cliente() + " "+ clienteArrayList.get(position).getApellidos_Cliente());
        holder.id.setText(clienteArrayList.get(position).getID_Cliente());

        return convertView;
    }

    /**
     * Holds the views for the client's name and ID.
     */
    public class ClienteHolder {
        TextView nombre;
        TextView id;
    }

}
