/*
 * Binds a list of HeaderItem objects to rows of a list or spinner view, showing each item's name
 * in the header_text view of the given layout. The same list goes to ArrayAdapter and into a
 * field, so the base class supplies the count while getCustomView reads items by position.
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
import ru.brilefen.app.items.HeaderItem;

public class HeadersListAdapter extends ArrayAdapter<HeaderItem> {

    private List<HeaderItem> headerItems;
    private int textViewResourceId;

    public HeadersListAdapter(Context context, int textViewResourceId, List<HeaderItem> headerItems) {
        super(context, textViewResourceId, headerItems);

        this.headerItems = headerItems;
        this.textViewResourceId = textViewResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a fresh row from the stored layout on every call instead of reusing convertView,
     * then sets the name only when the list has items and the item at position is not null.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null)
            convertView = inflater.inflate(textViewResourceId, parent, false);
        if(headerItems.size() > 0) {
            HeaderItem header = headerItems.get(position);
            if(header != null) {
                ((TextView)convertView.findViewById(R.id.header_text)).setText(header.getName());
            }
        }
        return convertView;
    }
}
