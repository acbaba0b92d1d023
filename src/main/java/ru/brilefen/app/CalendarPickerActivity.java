package ru.brilefen.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.widget.Toolbar;

/**
 * Lets the user pick a date for the calendar. OK returns RESULT_OK with DATE_TAG as
 * day-month-year, the month 1-based; going back returns RESULT_CANCELED.
 */
public class CalendarPickerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLocale();

        setContentView(R.layout.activity_calendar_picker);

        Toolbar toolbar = findViewById(R.id.action_bar);
        toolbar.setTitle(R.string.Calendar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final DatePicker datePicker = findViewById(R.id.datePicker);
        Button okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are 0-based, so one is added for CalendarActivity.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("DATE_TAG", datePicker.getDayOfMonth() + "-"
                        + (datePicker.getMonth() + 1) + "-" + datePicker.getYear());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        init();
    }
}
