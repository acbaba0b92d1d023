/*
 * Lists the reminders stored under "saved" in the "save" shared preferences and deletes one after
 * a yes/no confirmation. onCreate parses the stored JSON array into arrayList, one map per entry
 * with "Name" and "Date" keys, and binds it to a two-line list through a SimpleAdapter that
 * colours the lines. A delete removes the same index from arrayList and from a freshly parsed copy
 * of the stored array, then writes that copy back, so the two must keep the same order. Entries
 * come from CalendarReminderActivity, which appends objects keyed "name" and "date".
 */
package ru.brilefen.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CalendarRemindersListActivity extends BaseActivity {

    private TextView back;

    /**
     * Assigned only when a deletion is written back.
     */
    SharedPreferences sPref;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_reminders_list);
        back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SharedPreferences preference = getSharedPreferences("save", MODE_PRIVATE);
        // An empty stored string is not valid JSON. Before the first reminder is saved, the parse
        // below throws, the exception is caught and the list stays empty.
        String savedString = preference.getString("saved", "");
        final ListView listView = findViewById(R.id.listView);

        // Declared final because the click listener removes rows from it. Each position matches
        // the index of the same entry in the stored array.
        final ArrayList<Map<String, String>> arrayList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(savedString);
            for (int i = 0; i < array.length(); i++) {
                Map<String, String> hm = new HashMap<>();
                // An entry lacking "name" or "date" ends the loop; earlier entries stay listed.
                hm.put("Name", array.getJSONObject(i).getString("name"));
                hm.put("Date", array.getJSONObject(i).getString("date"));
                arrayList.add(hm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Maps "Name" to the first line and "Date" to the second line of the platform's two-line
        // item.
        SimpleAdapter adapter = new SimpleAdapter(this, arrayList, android.R.layout.simple_list_item_2, new String[]{"Name", "Date"}, new int[]{android.R.id.text1, android.R.id.text2}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // The parent binds the text; this override only sets the name to black and the
                // date to the app's gray.
                View view = super.getView(position, convertView, parent);
                TextView text1 = view.findViewById(android.R.id.text1);
                TextView text2 = view.findViewById(android.R.id.text2);
                text1.setTextColor(Color.BLACK);
                text2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray));
                return view;
            }
        };

        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Removes the row first, then builds a new adapter over the same
                                // list so the view shows the shorter list.
                                arrayList.remove(position);
                                SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), arrayList, android.R.layout.simple_list_item_2, new String[]{"Name", "Date"}, new int[]{android.R.id.text1, android.R.id.text2}) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent)
                                    {
                                        View view = super.getView(position, convertView, parent);
                                        TextView text1 = view.findViewById(android.R.id.text1);
                                        TextView text2 = view.findViewById(android.R.id.text2);
                                        text1.setTextColor(Color.BLACK);
                                        text2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray));
                                        return view;
                                    }
                                };
                                adapter.notifyDataSetChanged();
                                listView.setAdapter(adapter);
                                try {
                                    // Re-reads the stored string, because the stored objects use
                                    // "name"/"date" keys, not the list's "Name"/"Date".
                                    JSONArray array = new JSONArray(getSharedPreferences("save", MODE_PRIVATE).getString("saved", ""));
                                    // Removes the same index as the row. For example, tapping the
                                    // third row (position 2) drops the third stored object.
                                    array.remove(position);
                                    sPref = getSharedPreferences("save", MODE_PRIVATE);
                                    SharedPreferences.Editor ed = sPref.edit();
                                    ed.putString("saved", array.toString());
                                    // If parsing fails, the catch below leaves storage unchanged,
                                    // though the row has already left the list.
                                    ed.commit();
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(CalendarRemindersListActivity.this);
                // Both buttons share one listener, which switches on which. The negative case does
                // nothing, so the dialog just closes.
                builder.setMessage("Вы уверены что хотите удалить напоминание").setPositiveButton("Да", dialogClickListener)
                        .setNegativeButton("Нет", dialogClickListener).show();
            }
        });
    }
}
