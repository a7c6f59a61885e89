/*
 * Binds a list of Broker records to list rows that show name, phone and email, plus delete and
 * authenticate icons whose clicks go to the owning BrokersFragment. The adapter keeps the caller's
 * list by reference, so addItem, replaceValues and removeItem change that same list and then call
 * notifyDataSetChanged to redraw. Rows are recycled through a ViewHolder stored in each row's tag.
 */
package ro.dorrovia.broker24.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.model.Broker;
import ro.dorrovia.broker24.view.fragment.BrokersFragment;

public class BrokerAdapter extends BaseAdapter {
    private List<Broker> items;
    private final BrokersFragment fragment;

    public BrokerAdapter(BrokersFragment fragment, List<Broker> items) {
        this.fragment = fragment;
        this.items = items;
    }

    public void addItem(Broker broker) {
        items.add(broker);
        notifyDataSetChanged();
    }

    /**
     * Clears before copying, so passing the adapter's own list here empties it before addAll runs
     * and leaves no items.
     */
    public void replaceValues(List<Broker> brokers) {
        items.clear();
        items.addAll(brokers);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element that equals the given broker; if none matches, the list stays as
     * it was but the view is still told to refresh.
     */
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
        return position;
    }

    /**
     * Listeners are attached only when a row is first inflated, but the position tags are
     * rewritten on every bind, because a recycled row may now show a different broker and the
     * fragment must read the current position from the clicked icon.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.broker_item, null);
            holder = new ViewHolder();
            holder.instance = view.findViewById(R.id.broker);
            holder.tel = view.findViewById(R.id.tel_nr);
            holder.email = view.findViewById(R.id.email);
            holder.delete = view.findViewById(R.id.delete);
            holder.authenticate = view.findViewById(R.id.authenticate);
            holder.delete.setOnClickListener(fragment);
            holder.authenticate.setOnClickListener(fragment);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Broker broker = getItem(position);
        holder.delete.setTag(position);
        holder.authenticate.setTag(position);
        holder.instance.setText(broker.getName());
        holder.tel.setText(broker.getTelNr());
        holder.email.setText(broker.geteMail());
        return view;
    }


    private static class ViewHolder {
        TextView instance;
        TextView tel;
        TextView email;
        ImageView delete;
        ImageView authenticate;
    }

}
