/*
 * Shows a list of ZmanimItem rows, each with a time string and a label whose text comes from a
 * string resource id held by the item. The base adapter is built without the list, so getCount and
 * getItem are overridden to use the field, with a null list counted as empty.
 */
package ru.brilefen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import ru.brilefen.app.R;
import ru.brilefen.app.items.ZmanimItem;

public class ZmanimListAdapter extends ArrayAdapter<ZmanimItem> {

    private List<ZmanimItem> zmanimItemList;
    private int textViewResourceId;

    public ZmanimListAdapter(Context context, int textViewResourceId, List<ZmanimItem> zmanimItemList) {
        super(context, textViewResourceId);

        this.zmanimItemList = zmanimItemList;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public int getCount() {
        return zmanimItemList != null ? zmanimItemList.size() : 0;
    }

    @Override
    public ZmanimItem getItem(int position) {
        return zmanimItemList != null ? zmanimItemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a fresh row on each call and fills it only when the list has items and the entry at
     * position is not null; otherwise the layout's own texts remain.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null)
            convertView = inflater.inflate(textViewResourceId, parent, false);
        if(zmanimItemList.size() > 0) {
            ZmanimItem zmanimItem = zmanimItemList.get(position);
            if(zmanimItem != null) {
                TextView time = convertView.findViewById(R.id.zmanimTime);
                TextView text = convertView.findViewById(R.id.zmanimText);
                time.setText(zmanimItem.getTime());
                // The label is looked up in resources at bind time, so it follows the current
                // locale, and each item must carry a valid string resource id.
                text.setText(getContext().getResources().getString(zmanimItem.getZmanimResourceId()));
            }
        }
        return convertView;
    }
}
