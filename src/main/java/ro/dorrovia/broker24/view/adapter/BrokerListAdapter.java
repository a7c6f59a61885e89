/*
 * Binds Broker records to a two-text row showing the broker name and email, with no click handling
 * of its own. It holds the caller's list by reference, so addItem, replaceValues and removeItem
 * edit that list in place and notify the list view to redraw.
 */
package ro.dorrovia.broker24.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.model.Broker;

public class BrokerListAdapter extends BaseAdapter {
    private final Context context;
    private List<Broker> items;

    public BrokerListAdapter(Context context, List<Broker> items) {
        this.context = context;
        this.items = items;
    }

    public void addItem(Broker broker) {
        items.add(broker);
        notifyDataSetChanged();
    }

    /**
     * Clears before copying, so passing the adapter's own list as the argument leaves it empty.
     */
    public void replaceValues(List<Broker> brokers) {
        items.clear();
        items.addAll(brokers);
        notifyDataSetChanged();
    }

    public void removeItem(Broker broker) {
        items.remove(broker);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Broker getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so a broker's id shifts whenever items are added or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so the layout is inflated and its text
        // views are cached in a ViewHolder tag; a recycled row reuses that holder and skips the
        // lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.broker_list_item, null);
            holder = new ViewHolder();
            holder.instance = view.findViewById(R.id.broker);
            holder.name = view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Broker broker = getItem(position);
        holder.instance.setText(broker.getName());
        // The holder field called name receives the email, not the broker name.
        holder.name.setText(broker.geteMail());
        return view;
    }

    private static class ViewHolder {
        TextView instance;
        TextView name;
    }
}
