/*
 * Builds menu rows for the reader screen in one of two modes chosen by the constructor: plain
 * strings, or chapter items whose row shows a formatted chapter label and a star toggle for
 * favorites. Each constructor fills just one of the two lists and the base ArrayAdapter gets
 * neither, so getCount reads whichever list is set. A star tap updates the item, then its stored
 * preference, then the activity through updateFavorites.
 */
package ru.brilefen.app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

import ru.brilefen.app.R;
import ru.brilefen.app.ReaderActivity;
import ru.brilefen.app.helpers.Helpers;
import ru.brilefen.app.items.ReaderListItem;

public class ReaderMenuListAdapter extends ArrayAdapter<String> {

    private List<String> stringList;
    private List<ReaderListItem> readerListItems;
    private int resource;
    private ReaderActivity context;

    public ReaderMenuListAdapter(ReaderActivity context, List<ReaderListItem> readerListItems, int resource) {
        super(context, resource);
        this.context = context;
        this.readerListItems = readerListItems;
        this.resource = resource;
    }

    public ReaderMenuListAdapter(ReaderActivity context, int resource, List<String> stringList) {
        super(context, resource);
        this.context = context;
        this.stringList = stringList;
        this.resource = resource;
    }

    /**
     * readerListItems is checked first here while getCustomView checks stringList first; since
     * each constructor sets only one list, both orders pick the same one.
     */
    @Override
    public int getCount() {
        if (readerListItems != null)
            return readerListItems.size();
        if (stringList != null)
            return stringList.size();
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null)
            convertView = inflater.inflate(resource, parent, false);

        // Uses the platform text1 id, so the layout passed in needs a view with that id in both
        // modes.
        TextView label = convertView.findViewById(android.R.id.text1);
        if (stringList != null && stringList.size() > 0) {
            label.setText(stringList.get(position));
        } else if (readerListItems != null && readerListItems.size() > 0) {
            final ReaderListItem readerListItem = readerListItems.get(position);
            // The label is the TehilimChapterList string formatted with the item id, so that
            // resource must take one argument that fits the id's type.
            label.setText(String.format(context.getString(R.string.TehilimChapterList), readerListItem.getId()));
            final AppCompatImageView star = convertView.findViewById(R.id.chapter_follow);
            // Keeping the star unfocusable lets the row itself still receive item clicks in the
            // list, while the star handles its own taps.
            star.setFocusable(false);
            // The star's drawable is set from the item's current flag on every bind, so a redrawn
            // row matches the item.
            star.setImageDrawable(context.getResources().getDrawable(readerListItem.isSelected() ? R.drawable.ic_star : R.drawable.ic_star_border));
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // The item flag is flipped in memory first, so the star and the stored
                        // value both follow it. The key is "tehilim" plus the id, e.g. "tehilim23"
                        // in the brilefen_app preferences. commit writes before it returns, so the
                        // value is stored by the time updateFavorites runs.
                        readerListItem.setSelected(!readerListItem.isSelected());
                        star.setImageDrawable(context.getResources().getDrawable(readerListItem.isSelected() ? R.drawable.ic_star : R.drawable.ic_star_border));
                        SharedPreferences.Editor editor = context.getSharedPreferences(Helpers.PREFS_NAME, Context.MODE_PRIVATE).edit();
                        editor.putBoolean("tehilim" + readerListItem.getId(), readerListItem.isSelected());
                        editor.commit();
                        context.updateFavorites();
                }
            });
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
