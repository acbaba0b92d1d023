/*
 * Shows a list of place names, each in the location_text view of the given layout. The base
 * ArrayAdapter is built without the list, so getCount and getItem are overridden to read the
 * places field directly, and a null list counts as empty.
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

public class LocationListAdapter extends ArrayAdapter<String> {

    private List<String> places;
    private int textViewResourceId;

    public LocationListAdapter(Context context, int textViewResourceId, List<String> places) {
        super(context, textViewResourceId);

        this.places = places;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public int getCount() {
        return places != null ? places.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return places != null ? places.get(position) : null;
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
     * Inflates a fresh row from the stored layout each time and sets the text only when the list
     * has items and the entry at position is not null; a null entry leaves the layout's own text.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null)
            convertView = inflater.inflate(textViewResourceId, parent, false);
        if(places.size() > 0) {
            String location = places.get(position);
            if(location != null) {
                ((TextView)convertView.findViewById(R.id.location_text)).setText(location);
            }
        }
        return convertView;
    }
}
