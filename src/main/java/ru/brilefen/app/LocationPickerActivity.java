/*
 * Lets the user choose a location by typing a search, picking from suggestions, or using the
 * current device location. Typing more than three characters starts GetAutocompleteGoogleTask, and
 * showLocationList swaps in a new list of address strings. Tapping an address or pressing search
 * starts SearchLocation. The current-location button saves "currentLocation" as true, while
 * tapping an address saves it as false, before the location work starts. setLocationName finishes
 * the screen with RESULT_OK.
 */
package ru.brilefen.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import ru.brilefen.app.adapters.LocationListAdapter;
import ru.brilefen.app.tasks.GetAutocompleteGoogleTask;
import ru.brilefen.app.tasks.SearchLocation;
import ru.brilefen.app.utils.ClearableEditText;

public class LocationPickerActivity extends BaseActivity {

    private LocationListAdapter locationListAdapter;
    private ListView locationListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLocale();

        setContentView(R.layout.activity_location);

        Toolbar myToolbar = findViewById(R.id.action_bar);
        myToolbar.setTitle(R.string.label_location);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(myToolbar);

        locationListView = findViewById(R.id.location_list);
        // Starts empty; showLocationList replaces it with a filled adapter.
        locationListAdapter = new LocationListAdapter(this, R.layout.location_item, new ArrayList<String>());
        locationListView.setAdapter(locationListAdapter);
        locationListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // commit writes synchronously, so the flag is saved before SearchLocation starts.
                SharedPreferences.Editor prefEditor = settings.edit();
                prefEditor.putBoolean("currentLocation", false);
                prefEditor.commit();
                // Items are plain address strings, read from whichever adapter is currently
                // attached.
                String address = (String) locationListView.getItemAtPosition(position);
                new SearchLocation(LocationPickerActivity.this, address).execute();
            }
        });

        final ClearableEditText searchInput = findViewById(R.id.location_input_text);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is handled; any other action returns false and falls
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    new SearchLocation(LocationPickerActivity.this, searchInput.getText().toString()).execute();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                    handled = true;
                }
                return handled;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Needs at least four characters. Each later keystroke starts another task, so
                // typing "Paris" starts one for "Pari" and one for "Paris".
                if (s.toString().length() > 3) {
                    new GetAutocompleteGoogleTask(LocationPickerActivity.this, s.toString()).execute();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Called after the views and listeners are set up.
        init();

        Button currentLocationButton = findViewById(R.id.current_location_button);
        currentLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor prefEditor = settings.edit();
                prefEditor.putBoolean("currentLocation", true);
                prefEditor.commit();
                setLocation(true);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces the adapter instead of updating the old one; the item listener reads through the
     * list view, so it sees the new entries.
     */
    public void showLocationList(List<String> locations) {
        locationListAdapter = new LocationListAdapter(this, R.layout.location_item, locations);
        locationListView.setAdapter(locationListAdapter);
    }

    @Override
    public void setLocationName() {
        result(true);
    }

    /**
     * The result intent carries no extras; the caller learns only whether the location changed,
     * then the activity finishes.
     */
    public void result(boolean isChanged) {
        Intent resultIntent = new Intent();
        if (isChanged) {
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED, resultIntent);
        }
        finish();
    }
}
