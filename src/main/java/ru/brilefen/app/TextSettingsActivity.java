package ru.brilefen.app;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * Text language, background and text size of the reader. init() wires the controls and stores
 * each choice as it is made; the screen always ends with RESULT_OK so the caller applies them.
 */
public class TextSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLocale();

        setContentView(R.layout.activity_text_settings);

        Toolbar toolbar = findViewById(R.id.action_bar);
        toolbar.setTitle(R.string.classes_text_settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setResult(RESULT_OK);
        init();
    }
}
