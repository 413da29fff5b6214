package com.selbefen.driver.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbefen.driver.R;
import com.selbefen.driver.serializables.DriverItem;

import java.util.List;

/**
 * One row per ordered item: quantity, name, price, selected options and note. OrderDetailsActivity
 * calls getView with no parent and appends the rows to a LinearLayout.
 */
public class DriverItemAdapter extends BaseAdapter {

    private Context context;

    private List<DriverItem> driverItems;

    public DriverItemAdapter(Context context, List<DriverItem> driverItems) {
        this.context = context;
        this.driverItems = driverItems;
    }

    @Override
    public int getCount() {
        return driverItems.size();
    }

    @Override
    public Object getItem(int position) {
        return driverItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids hold only while the list order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // Get a new view. The parent may be null.
            convertView = LayoutInflater.from(context).inflate(R.layout.itm_driver_item, parent, false);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DriverItem driverItem = ((DriverItem) getItem(position));

        viewHolder.itm_driver_item_quantity.setText(String.valueOf(driverItem.getQuantity()));
        viewHolder.itm_driver_item_name.setText(driverItem.getItemName());
        viewHolder.itm_driver_item_price.setText("$" + driverItem.getFormattedPrice());

        // getFormattedSelectedOptions already ends with the note, so the note row is shown only
        // for an item without options. Both cases set visibility because a recycled row may still
        // carry the previous row's state.
        if (driverItem.hasSelectedOptions()) {
            viewHolder.itm_driver_item_options.setText(driverItem.getFormattedSelectedOptions());
            viewHolder.itm_driver_item_options.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itm_driver_item_options.setVisibility(View.GONE);
        }

        if (driverItem.hasNote() && !driverItem.hasSelectedOptions()) {
            viewHolder.itm_driver_item_note.setText(driverItem.getNote());
            viewHolder.itm_driver_item_note.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itm_driver_item_note.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView itm_driver_item_quantity;
        public TextView itm_driver_item_name;
        public TextView itm_driver_item_price;
        public TextView itm_driver_item_options;
        public TextView itm_driver_item_note;

        public ViewHolder(View view) {
            itm_driver_item_quantity = (TextView) view.findViewById(R.id.itm_driver_item_quantity);
            itm_driver_item_name = (TextView) view.findViewById(R.id.itm_driver_item_name);
            itm_driver_item_price = (TextView) view.findViewById(R.id.itm_driver_item_price);
            itm_driver_item_options = (TextView) view.findViewById(R.id.itm_driver_item_options);
            itm_driver_item_note = (TextView) view.findViewById(R.id.itm_driver_item_note);
        }
    }
}
