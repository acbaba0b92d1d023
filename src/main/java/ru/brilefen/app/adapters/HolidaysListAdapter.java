/*
 * Feeds an ExpandableListView with holidays grouped by month: months gives the group order, and
 * the map holds each month's holiday list under the same string key. Group views show the month
 * name, and child views show a holiday's name with its Jewish and Gregorian dates. Every child
 * lookup goes through months first and then the map, so each month in the list needs a map entry;
 * setData swaps both collections together to keep them matched.
 */
package ru.brilefen.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import ru.brilefen.app.R;
import ru.brilefen.app.items.HolidayItem;

public class HolidaysListAdapter extends BaseExpandableListAdapter {

    private Activity context;
    private Map<String, List<HolidayItem>> hollidaysCollections;
    private List<String> months;

    public HolidaysListAdapter(Activity context, List<String> months,
                              Map<String, List<HolidayItem>> hollidaysCollections) {
        this.context = context;
        this.hollidaysCollections = hollidaysCollections;
        this.months = months;
    }

    /**
     * Only replaces the two references; nothing here tells the view the data changed, so the rows
     * already shown stay until the view is refreshed.
     */
    public void setData(List<String> months,
                        Map<String, List<HolidayItem>> hollidaysCollections) {
        this.hollidaysCollections = hollidaysCollections;
        this.months = months;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves a child in two steps, month name by group position and then that month's list
        // by child position, e.g. with months [A, B], group 1 child 0 is the first item of the
        // list mapped to B.
        return hollidaysCollections.get(months.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        HolidayItem holidayItem = (HolidayItem) getChild(groupPosition, childPosition);
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflates a new row with no parent on every call, so convertView is never reused for
        // children.
        convertView = inflater.inflate(R.layout.holliday_child_item, null);

        ((TextView)convertView.findViewById(R.id.nameText)).setText(holidayItem.getName());
        ((TextView)convertView.findViewById(R.id.jDate)).setText(holidayItem.getJewishDate());
        ((TextView)convertView.findViewById(R.id.gDate)).setText(holidayItem.getGregorianDate());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return hollidaysCollections.get(months.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return months.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return months.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String groupName = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_item, null);
        }
        TextView item = convertView.findViewById(R.id.hour);
        item.setText(groupName);
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
