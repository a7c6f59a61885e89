/*
 * Shows History entries in a list, with rows giving the instance, the name and a date line that
 * appends the city when one is set. The caller's list is held by reference; addItem, replaceValues
 * and removeItem edit it in place and ask the list view to redraw. Rows are recycled through a
 * ViewHolder kept in the row tag, so the three text views are looked up only once per inflated
 * row.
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
import ro.dorrovia.broker24.model.History;

public class HistoryAdapter extends BaseAdapter {
    private final Context context;
    private List<History> items;

    public HistoryAdapter(Context context, List<History> items) {
        this.context = context;
        this.items = items;
    }

    public void addItem(History history) {
        items.add(history);
        notifyDataSetChanged();
    }

    /**
     * Clears and then refills the same list object, so passing that same list here would leave it
     * empty.
     */
    public void replaceValues(List<History> history) {
        items.clear();
        items.addAll(history);
        notifyDataSetChanged();
    }

    /**
     * Relies on History equality and drops only the first match; an absent entry changes nothing
     * except triggering a redraw.
     */
    public void removeItem(History history) {
        items.remove(history);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public History getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.history_item, null);
            holder = new ViewHolder();
            holder.instance = view.findViewById(R.id.broker);
            holder.name = view.findViewById(R.id.name);
            holder.date = view.findViewById(R.id.date);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        History history = getItem(position);
        holder.instance.setText(history.getInstance());
        holder.name.setText(history.getName());
        // A city of exactly "-" means no city, and the row shows only the date; any other city is
        // joined after the date, so date D with city C is shown as "D - C".
        String date = "-".equals(history.getCity()) ? history.getDate() : String.format("%s - %s", history.getDate(), history.getCity());
        holder.date.setText(date);
        return view;
    }

    private static class ViewHolder {
        TextView instance;
        TextView name;
        TextView date;
    }
}
