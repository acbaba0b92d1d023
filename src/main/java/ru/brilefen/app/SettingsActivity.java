package ru.brilefen.app;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import ru.brilefen.app.fragments.SettingsFragment;

/**
 * Hosts the preferences screen. It always ends with RESULT_OK so the caller applies a changed
 * locale.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLocale();

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.action_bar);
        toolbar.setTitle(R.string.classes_settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }

        setResult(RESULT_OK);
        init();
    }
}
