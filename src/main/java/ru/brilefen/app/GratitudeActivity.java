/*
 * Shows a fixed screen from the gratitude layout under a toolbar whose navigation button closes
 * the activity, and stores the left and right drawer views in the fields it inherits from
 * BaseActivity.
 */
package ru.brilefen.app;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public class GratitudeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initLocale runs before setContentView, so the layout is inflated after whatever locale
        // it applies.
        initLocale();

        setContentView(R.layout.activity_gratitude);
        init();

        Toolbar myToolbar = findViewById(R.id.action_bar);
        myToolbar.setTitle(R.string.Gratitude);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        drawerLayout = findViewById(R.id.leftDrawerLayout);
        rightDrawerLayout = findViewById(R.id.right_drawer_layout);
    }

}
