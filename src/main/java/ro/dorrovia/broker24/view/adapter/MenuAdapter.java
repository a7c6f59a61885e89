/*
 * Feeds the drawer list from a list of MenuItems and highlights one row. setSelectedItem stores
 * the position and asks the list to redraw, and getView recolours each row against it.
 */
package ro.dorrovia.broker24.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ro.dorrovia.broker24.R;
import ro.dorrovia.broker24.model.MenuItems;

/**
 * Adapter for the drawer rows, each an icon and a name. The selected row gets a marked background.
 */
public class MenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<MenuItems> items;
    /**
     * -1 matches no position, so no row is highlighted until one is selected.
     */
    private int selectedItem = -1;

    public MenuAdapter(Context context, List<MenuItems> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedItem(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItems getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused, so every field below is set again.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.menu_item, parent, false);
        }

        MenuItems item = getItem(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.getResId());
        ((TextView) view.findViewById(R.id.name)).setText(item.getName());
        // The background is set on both branches because a recycled row may still carry the
        // highlight of another position.
        view.setBackgroundColor(context.getResources().getColor(position == selectedItem ? R.color.selected_item : android.R.color.transparent));
        return view;
    }
}
