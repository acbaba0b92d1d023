/*
 * Lets the user pick a Gregorian date of death, works out its yearly anniversary by the Jewish
 * calendar, and appends a named reminder to a JSON array kept in shared preferences. onCreate
 * binds the views, seeds the date picker from a "dd-M-yyyy" intent extra, and wires the buttons.
 * The screen has two panels. next reads the picker, computes the anniversary, fills pickedDate and
 * anniversaryDate, and swaps llone for lltwo; cancel_two swaps them back. final_btn then stores
 * the names with pickedDate and closes the screen, so next must run first for a non-empty date to
 * be saved.
 */
package ru.brilefen.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarReminderActivity extends BaseActivity {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private NumberPicker numberPicker;
    private TextView btn_ringer,right_drawer_button;
    /**
     * True while ll_notvisible is shown; both btn_ringer and cancel_one flip it.
     */
    Boolean ringerOptionsOpen = false;
    private LinearLayout ll_notvisible;
    private TextView cancel_one;
    private LinearLayout llone;
    private LinearLayout lltwo;
    private TextView next;
    private TextView choose_txt;
    private TextView cancel_two;
    private TextView final_btn;
    private TextView text_date;
    private TextView back;
    private EditText edittext_name, edittext_namefather;
    /**
     * Anniversary date last computed by next; it is null until a parse in next succeeds.
     */
    Date dt;
    /**
     * Assigned only in the final_btn handler, just before editing the stored list.
     */
    SharedPreferences sPref;
    private String pickedDate = "";
    /**
     * Computed anniversary in convertDate format; it is used only in the confirmation toast, never
     * stored.
     */
    private String anniversaryDate="";

    private static final int DEFAULT_MIN_YEAR = 1900;
    private int minYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_reminder);

        back = findViewById(R.id.back);
        text_date = findViewById(R.id.first_txt);
        datePicker = findViewById(R.id.datePicker);
        timePicker = findViewById(R.id.timePicker);
        // Hours are shown 0 to 23 with no AM/PM toggle.
        timePicker.setIs24HourView(true);
        numberPicker = findViewById(R.id.numberPicker);
        // Indices 0 to 6 map to the labels below, from one day before up to a week before, so
        // index i means i + 1 days. Wrapping is off, so the wheel stops at both ends.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(6);
        numberPicker.setWrapSelectorWheel(false);
        String[] nums = new String[7];
        nums[0]="за 1 день";
        nums[1]="за 2 дня";
        nums[2]="за 3 дня";
        nums[3]="за 4 дня";
        nums[4]="за 5 дней";
        nums[5]="за 6 дней";
        nums[6]="за неделю";
        numberPicker.setDisplayedValues(nums);

        btn_ringer = findViewById(R.id.btn_ringer);
        ll_notvisible = findViewById(R.id.ll_notvisible);
        cancel_one = findViewById(R.id.cancel_one);
        llone = findViewById(R.id.llone);
        lltwo = findViewById(R.id.lltwo);
        // The time step lltwo starts hidden, so only the date step llone shows at first.
        lltwo.setVisibility(View.INVISIBLE);
        next = findViewById(R.id.next);
        choose_txt = findViewById(R.id.choose_txt);
        cancel_two = findViewById(R.id.cancel_two);
        final_btn = findViewById(R.id.final_btn);
        edittext_name = findViewById(R.id.edittext_name);
        edittext_namefather = findViewById(R.id.edittext_namefather);

        right_drawer_button = findViewById(R.id.right_drawer_button);

        // The ringer options panel starts closed, matching ringerOptionsOpen = false.
        ll_notvisible.setVisibility(View.INVISIBLE);

        minYear = DEFAULT_MIN_YEAR;

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Expected to match the "dd-M-yyyy" pattern parsed just below.
        String value = getIntent().getStringExtra("DATE_TAG_REMINDER");

        String format_date = "";
        // If parsing fails, date stays the current moment and format_date stays empty. The picker
        // then shows today and the header is blank.
        Date date = new Date();
        SimpleDateFormat spf = new SimpleDateFormat("dd-M-yyyy");
        try {
            date = spf.parse(value);
            // Writes the full month name in Russian, so the header reads as day, month word, year.
            SimpleDateFormat spf2 = new SimpleDateFormat("dd MMMM yyyy", new Locale("ru"));
            format_date = spf2.format(date);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        text_date.setText(format_date);

        // ringerOptionsOpen records whether the options panel is open. The button style, panel
        // visibility and flag are always flipped together.
        btn_ringer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ringerOptionsOpen == false) {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        btn_ringer.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_txt));
                    } else {
                        btn_ringer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_txt));
                    }
                    btn_ringer.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                    ringerOptionsOpen = true;
                    ll_notvisible.setVisibility(View.VISIBLE);
                    // Only the opening branch hides the soft keyboard, for example after typing in
                    // a name field.
                    hideKeyboard(CalendarReminderActivity.this);
                } else {
                    btn_ringer.setBackgroundColor(Color.TRANSPARENT);
                    btn_ringer.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimaryDark));
                    ringerOptionsOpen = false;
                    ll_notvisible.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Same toggle as btn_ringer but without hiding the keyboard: from the open state it closes
        // the panel, and from the closed state it opens it.
        cancel_one.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ringerOptionsOpen == false) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        btn_ringer.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_txt));
                    } else {
                        btn_ringer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_txt));
                    }

                    btn_ringer.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                    ringerOptionsOpen = true;
                    ll_notvisible.setVisibility(View.VISIBLE);

                } else {
                    btn_ringer.setBackgroundColor(Color.TRANSPARENT);
                    btn_ringer.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimaryDark));
                    ringerOptionsOpen = false;
                    ll_notvisible.setVisibility(View.INVISIBLE);
                }
            }
        });

        final_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the two name fields are checked. The date is not validated here.
                if (edittext_name.getText().length() != 0 && edittext_namefather.getText().length()!=0) {

                    JSONObject jSO = new JSONObject();

                    try {
                        // The stored name is the person's name, a fixed separator, then the
                        // father's name; the list screen shows it unchanged.
                        jSO.put("name", edittext_name.getText() + " Бен(БАТ) " + edittext_namefather.getText());
                        // pickedDate is set by next to the picked Gregorian date and stays "" until
                        // next has run.
                        jSO.put("date", pickedDate);
                        // A missing or empty "saved" value is treated as an empty array.
                        SharedPreferences preference = getSharedPreferences("save", MODE_PRIVATE);
                        String savedString = preference.getString("saved", "");

                        if (savedString.length() == 0) {
                            savedString = "[]";
                        }

                        // If the stored text is not a JSON array, the JSONException is caught
                        // below. Nothing is written, the screen stays open and no toast appears.
                        JSONArray jSA = new JSONArray(savedString);
                        jSA.put(jSO);
                        sPref = getSharedPreferences("save", MODE_PRIVATE);
                        SharedPreferences.Editor ed = sPref.edit();
                        ed.putString("saved", jSA.toString());
                        // commit writes synchronously, so the list screen opened afterwards reads
                        // the new entry; its boolean result is ignored.
                        ed.commit();
                        // finish runs before the toast. The toast is built on the application
                        // context, so it still shows after this screen closes.
                        finish();
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Вы выбрали " + anniversaryDate +" для напоминания о годовщине " +edittext_name.getText() + " Бен(БАТ) " + edittext_namefather.getText(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Заполните все поля", Toast.LENGTH_SHORT).show();
                }
            }
        });


        right_drawer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the saved reminders list, leaving this screen on the back stack
                // underneath.
                Intent intent = new Intent(getApplicationContext(), CalendarRemindersListActivity.class);
                startActivity(intent);
            }
        });

        // Seeds the picker with the intent date, or with today when parsing failed.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        // Date.getYear counts from 1900, so adding 1900 gives the full year; for example, 120
        // becomes 2020.
        int year = date.getYear()+1900;
        // Calendar.MONTH is 0-based, which matches what updateDate expects.
        datePicker.updateDate(year, month, day);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(getDateFromDatePicker(datePicker));
                // Holds the Jewish date of the picked day. Only its Jewish year is replaced below;
                // the Jewish month and day are kept.
                JewishCalendar jewishCalendar = new JewishCalendar();
                jewishCalendar.setDate(calendar);

                // Same month and day next year, used to pick the Jewish year of the anniversary
                JewishCalendar nextYearJewishCalendar = new JewishCalendar();
                Calendar nextYearDate = Calendar.getInstance();
                // The Jewish year comes from the current year plus one, not the picked year. For
                // example, with a current year of 2024, the picked month and day are looked up in
                // 2025 whatever year was picked.
                int currentYear = nextYearDate.get(Calendar.YEAR);
                nextYearDate.set(Calendar.YEAR, currentYear + 1);
                // Date.getMonth is 0-based like Calendar.MONTH, and getDate is the day of month,
                // so the picked month and day carry over unchanged.
                nextYearDate.set(Calendar.MONTH, getDateFromDatePicker(datePicker).getMonth());
                nextYearDate.set(Calendar.DAY_OF_MONTH, getDateFromDatePicker(datePicker).getDate());
                nextYearJewishCalendar.setDate(nextYearDate);

                int anniversaryJewishYear = nextYearJewishCalendar.getJewishYear();
                // Moves the picked Jewish month and day into that Jewish year; the Gregorian
                // getters below then give the anniversary.
                jewishCalendar.setJewishYear(anniversaryJewishYear);

                // getGregorianMonth is 0-based, hence the + 1. Month index 2 is written as "3",
                // matching the "M" in the pattern below.
                String gregorianDateString = String.valueOf(jewishCalendar.getGregorianDayOfMonth()) + "." + String.valueOf(jewishCalendar.getGregorianMonth() + 1) + "." + String.valueOf(jewishCalendar.getGregorianYear());

                DateFormat dateFormat = new SimpleDateFormat("d.M.yyyy",  new Locale("ru"));
                try {
                    // On a parse failure, dt keeps its earlier value.
                    dt = dateFormat.parse(gregorianDateString);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                System.out.println(dt);

                // Switches from the date step to the time step; cancel_two reverses this.
                llone.setVisibility(View.INVISIBLE);
                lltwo.setVisibility(View.VISIBLE);
                choose_txt.setText("Выберите во сколько вам напомнить");

                // pickedDate is the date the user picked and is the one saved. anniversaryDate is
                // the computed anniversary and is shown in the toast.
                String anniversary = convertDate(dt);
                // The header shows the picked date, the anniversary and the Jewish date's own
                // toString text.
                text_date.setText("Вы выбрали " + convertDate(getDateFromDatePicker(datePicker)) + " годовщина по еврейскому календарю выпадает " + anniversary + " (" + jewishCalendar.toString() + ")");
                pickedDate = convertDate(getDateFromDatePicker(datePicker));
                anniversaryDate = anniversary;
            }
        });

        cancel_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llone.setVisibility(View.VISIBLE);
                lltwo.setVisibility(View.INVISIBLE);
                choose_txt.setText("Выберите дату смерти");

            }
        });
    }

    /**
     * Builds a Date from the picker's year, 0-based month and day. The Calendar starts at now and
     * only the date fields are set, so the time of day is the current one.
     */
    public static Date getDateFromDatePicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    /**
     * Formats the day as two digits, then the full Russian month name and a four-digit year; for
     * example, day 5 is written "05". A new formatter is made on each call because
     * SimpleDateFormat keeps mutable state.
     */
    public static String convertDate(Date date){
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy", new Locale("ru"));
        return dateFormatter.format(date);
    }


    /**
     * Uses the window token of the focused view. With no focus, a new View is created so that
     * getWindowToken is called on a non-null object.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
