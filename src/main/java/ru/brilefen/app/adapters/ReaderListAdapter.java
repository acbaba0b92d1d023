/*
 * Lists strings in rows of the given layout, each with an optional icon taken from a TypedArray of
 * drawables at the same index. The list is kept for the overridden getCount and getItem, which
 * treat a null list as empty, while getCustomView inflates each row and fills its text and icon.
 */
package ru.brilefen.app.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import ru.brilefen.app.R;

public class ReaderListAdapter extends ArrayAdapter<String> {

    private List<String> objects;
    private TypedArray imagesList;
    private int resource;

    public ReaderListAdapter(Context context, int resource, List<String> objects, TypedArray imagesList) {
        super(context, resource, objects);
        this.objects = objects;
        this.resource = resource;
        this.imagesList = imagesList;
    }

    @Override
    public int getCount() {
        return objects != null ? objects.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return objects != null ? objects.get(position) : null;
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

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null)
            convertView = inflater.inflate(resource, parent, false);
        if(objects.size() > 0) {
            TextView textView = convertView.findViewById(R.id.text);
            textView.setText(getItem(position));
            if (imagesList != null) {
                ImageView imageView = convertView.findViewById(R.id.icon);
                // Reads the drawable at the row's own index, so the array must line up with the
                // strings by position; where that index holds no resource, brahot_raznye is shown
                // instead.
                imageView.setImageResource(imagesList.getResourceId(position, R.drawable.brahot_raznye));
                // Visibility is set only in this branch, so without an image array the icon keeps
                // whatever visibility the layout gives it.
                imageView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }
}
