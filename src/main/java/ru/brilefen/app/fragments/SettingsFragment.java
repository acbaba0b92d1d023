/*
 * Shows the app's settings screen by inflating the preference hierarchy from the settings XML
 * resource, starting at the given root key.
 */
package ru.brilefen.app.fragments;

import android.os.Bundle;

import com.takisoft.preferencex.PreferenceFragmentCompat;

import ru.brilefen.app.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
    }


}
