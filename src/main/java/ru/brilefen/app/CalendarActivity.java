/*
 * Shows one month as a grid of day cells, each with its Gregorian day number and a Jewish date and
 * month, colored for days outside the month, today, holidays, semi-holidays and Shabbat. The shown
 * month lives in _calendar. The arrows, a date dialog on the month button and a result from
 * CalendarPickerActivity all move it through setGridCellAdapterToDate, which relabels the button
 * and starts a load task. Each task reads month and year from _calendar on the UI thread, runs
 * CalendarFunctions.printMonth on a worker thread with a list of its own, and then makes that list
 * the adapter's data. Tapping a cell opens ZmanimActivity and a long press opens
 * CalendarReminderActivity, each given the cell's date.
 */
package ru.brilefen.app;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ru.brilefen.app.functions.CalendarFunctions;
import ru.brilefen.app.helpers.Helpers;
import ru.brilefen.app.items.CalendarItem;

/**
 * One listener serves the prev, month and next controls; onClick tells them apart by comparing
 * view references.
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener
{

  /**
   * Holds the shown month and is what each load task reads; setGridCellAdapterToDate pins it to
   * day 1, though at start it holds the current moment.
   */
  private Calendar _calendar;
  /**
   * One-based month (1 to 12) and year of the shown grid; onClick steps them, and each load's
   * onPreExecute rewrites them from _calendar, so they follow it.
   */
  private int month, year;
  private static final String dateTemplate = "MMMM yyyy";

  private Button currentMonth;

  private CalendarFunctions calendarFunctions;
  /**
   * The adapter reads this field directly; it starts empty and each finished load replaces it
   * through setList, so the grid is blank until the first load finishes.
   */
  private List<CalendarItem> list;

  private ImageView nextMonth;
  private ImageView prevMonth;
  private GridCellAdapter adapter;

  private final DateFormat dateFormatter = new DateFormat();

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initLocale();
    setContentView(R.layout.activity_calendar);
    Toolbar toolbar = findViewById(R.id.action_bar);
    toolbar.setTitle(R.string.Calendar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        CalendarActivity.this.finish();
      }
    });
    setSupportActionBar(toolbar);
    drawerLayout = findViewById(R.id.leftDrawerLayout);
    rightDrawerLayout = findViewById(R.id.right_drawer_layout);
    _calendar = Calendar.getInstance(Locale.getDefault());
    // Calendar.MONTH counts from 0, so one is added to keep month one-based like the rest of the
    // class.
    month = _calendar.get(Calendar.MONTH) + 1;
    year = _calendar.get(Calendar.YEAR);
    prevMonth = findViewById(R.id.prevMonth);
    prevMonth.setOnClickListener(this);
    currentMonth = findViewById(R.id.currentMonth);
    currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
    currentMonth.setOnClickListener(this);
    nextMonth = findViewById(R.id.nextMonth);
    nextMonth.setOnClickListener(this);
    GridView calendarView = findViewById(R.id.calendar);
    list = new ArrayList<>();
    // Replaced by the first load's onPreExecute, which builds its own instance around the task's
    // list.
    calendarFunctions = new CalendarFunctions(getBaseContext(), list, month, year);
    adapter = new GridCellAdapter(getBaseContext(), R.id.calendar_day_gridcell_layout);
    calendarView.setAdapter(adapter);
    final Button date_pick_button = findViewById(R.id.date_pick_button);
    date_pick_button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        final Intent intent = new Intent(CalendarActivity.this, CalendarPickerActivity.class);
        // The picker's answer comes back in onActivityResult under the same request code.
        startActivityForResult(intent, Helpers.DATE_PICKER_RESULT);
      }
    });
    init();
    // First load, for the current month, which fills the initially empty grid.
    calendarViewTask();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(Helpers.TAG, "onActivityResult" + requestCode + " " + resultCode);
    if (requestCode == Helpers.DATE_PICKER_RESULT) {
      if (resultCode == RESULT_OK) {
        // Splits the extra on dashes into day, month and year integers; fewer than three parts
        // throws ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
        // Only the middle and last parts move the grid, and the middle one is taken as a one-based
        // month.
        String result = data.getExtras().getString("DATE_TAG");
        final String[] dd = result.split("-");
        final int day = Integer.parseInt(dd[0]);
        final int month = Integer.parseInt(dd[1]);
        final int year = Integer.parseInt(dd[2]);
        setGridCellAdapterToDate(month, year);
      }
    }
  }

  private void calendarViewTask()
  {
    // On the serial executor, overlapping loads run and finish in the order they were asked for,
    // so the last onPostExecute shows the month last asked for.
    new RetrieveCalendarView().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public void onClick(View view)
  {
    if (view == prevMonth) {
      // Wraps from month 1 to month 12 of the previous year; any value not above 1 counts as
      // January.
      if (month <= 1) {
        month = 12;
        year--;
      } else {
        month--;
      }
      setGridCellAdapterToDate(month, year);
    }
    if (view == nextMonth) {
      // Wraps from month 12 to month 1 of the next year; from month 11 the else branch gives 12.
      if (month > 11) {
        month = 1;
        year++;
      } else {
        month++;
      }
      setGridCellAdapterToDate(month, year);
    }
    if (view == currentMonth) {
      // The dialog opens on today's date, not the shown month; these locals shadow the month and
      // year fields and the Button named currentMonth.
      final Calendar calendar = Calendar.getInstance();
      final int currentYear = calendar.get(Calendar.YEAR);
      final int currentMonth = calendar.get(Calendar.MONTH);
      final int currentDay = calendar.get(Calendar.DATE);
      DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
        @Override public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
          // DatePicker months count from 0, so picking March gives 2 and 3 is passed on; the
          // chosen day is ignored.
          setGridCellAdapterToDate(month + 1, year);
        }
      }, currentYear, currentMonth, currentDay);
      mDatePicker.setTitle(R.string.Calendar);
      mDatePicker.setMessage(this.getResources().getString(R.string.selectMonth));
      mDatePicker.show();
    }
  }

  public void setGridCellAdapterToDate(int month, int year)
  {
    // Takes a 1-based month and converts it to Calendar's 0-based field, on its first day, so
    // that a day such as the 31st can't roll the shown month over into the next.
    _calendar.set(year, month - 1, 1);
    currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
    calendarViewTask();
  }

  /**
   * Redisplays and reloads whatever month _calendar already holds, without changing it.
   */
  public void setGridCellAdapterToDate()
  {
    currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
    calendarViewTask();
  }

  /**
   * Binds the activity's list field itself, so replacing that field through setList changes what
   * getCount and getView see.
   */
  public class GridCellAdapter extends BaseAdapter implements View.OnClickListener
  {
    private final Context _context;

    private final HashMap eventsPerMonthMap;
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");

    private Button gridcell;
    public GregorianCalendar gCal;
    public String body;
    public int cyear, cmonth, cday;

    public GridCellAdapter(Context context, int textViewResourceId)
    {
      _context = context;
      Log.d(Helpers.TAG, "==> Passed in Date FOR Month: " + month + " Year: " + year);
      eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);
    }

    /**
     * Swaps the activity's shared list field; the caller must follow with notifyDataSetChanged, as
     * onPostExecute does.
     */
    public void setList(List<CalendarItem> al) {
      list = al;
    }

    @Override public int getCount()
    {
      return list.size();
    }

    @Override public CalendarItem getItem(int position)
    {
      return list.get(position);
    }

    @Override public long getItemId(int position)
    {
      return position;
    }

    private HashMap findNumberOfEventsPerMonth(int year, int month)
    {
      final HashMap map = new HashMap();
      return map;
    }

    @Override public View getView(int position, View view, ViewGroup parent)
    {
      View row = view;
      // Inflates only when no recycled row is given; a recycled row keeps its old colors and
      // background, which is why each bind below resets them.
      if (row == null) {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.calendar_day_gridcell, parent, false);
      }
      RelativeLayout relativeLayout = row.findViewById(R.id.calendar_day_gridcell_layout);
      gridcell = row.findViewById(R.id.calendar_day_gridcell);
      gridcell.setOnClickListener(this);

      final CalendarItem calendarItem = list.get(position);
      TextView normal_day = row.findViewById(R.id.normal_day);
      normal_day.setText(String.format("%s %s", calendarItem.getJewishDate(), calendarItem.getJewishMonth()));
      gridcell.setText(String.format("%s", calendarItem.getDay()));
      // Tag is day-month-year taken from the item's getters as they stand; onClick reads it back
      // and sends it to ZmanimActivity.
      gridcell.setTag(calendarItem.getDay() + "-" + calendarItem.getMonth() + "-" + calendarItem.getYear());
      gridcell.setTextColor(Color.GRAY);
      if (!calendarItem.getCurrentMonth()) {
        gridcell.setTextColor(Color.GRAY);
        normal_day.setTextColor(Color.GRAY);
      } else {
        gridcell.setTextColor(Color.BLACK);
        normal_day.setTextColor(CalendarActivity.this.getResources().getColor(R.color.colorPrimary));
      }
      // Reset to the plain selector on every bind so a recycled row that once showed today loses
      // its orange background.
      relativeLayout.setBackgroundResource(R.drawable.calendar_button_selector);

      // Later checks override earlier ones: a day that is both holiday and semi-holiday ends with
      // the semi-holiday color, and Shabbat then turns it red again. Today gets orange only inside
      // the shown month.
      if ((calendarItem.getToday()) && (calendarItem.getCurrentMonth())) {
        gridcell.setTextColor(CalendarActivity.this.getResources().getColor(R.color.static_text_color));
        relativeLayout.setBackgroundResource(R.drawable.calendar_bg_orange);
      }
      if (calendarItem.getHoliday()) {
        gridcell.setTextColor(CalendarActivity.this.getResources().getColor(android.R.color.holo_red_light));
      }
      if (calendarItem.getSemiHoliday()) {
        gridcell.setTextColor(CalendarActivity.this.getResources().getColor(R.color.semiHoliday));
      }

      if (calendarItem.getShabbat()) {
        gridcell.setTextColor(CalendarActivity.this.getResources().getColor(android.R.color.holo_red_light));
      }

      // A Shabbat or holiday that is also today, inside the shown month, ends with red text on the
      // orange background.
      if ((calendarItem.getShabbat()) || (calendarItem.getHoliday())) {
        if ((calendarItem.getToday()) && (calendarItem.getCurrentMonth())) {
          gridcell.setTextColor(CalendarActivity.this.getResources().getColor(android.R.color.holo_red_light));
          relativeLayout.setBackgroundResource(R.drawable.calendar_bg_orange);
        }
      }
      // A new listener is made on each bind and captures this position's item, so a recycled cell
      // acts on the item it now shows. The reminder tag adds one to the item's month, unlike the
      // tap tag.
      gridcell.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View view) {
          final int month = calendarItem.getMonth();
          String yearString = String.valueOf(calendarItem.getYear());
          String monthString = String.valueOf(calendarItem.getMonth() + 1);
          String dayOfMonthOfString = String.valueOf(calendarItem.getDay());
          String dateTag = (dayOfMonthOfString + "-" + monthString + "-" + yearString);
          Log.e("errerrerrerrerrerr", dateTag);
          Intent intent = new Intent(getApplicationContext(), CalendarReminderActivity.class);
          intent.putExtra("DATE_TAG_REMINDER", dateTag);
          startActivity(intent);
          return true;
        }
      });
      return row;
    }

    /**
     * Every cell button shares this listener; the date comes only from the tag set in getView.
     */
    @Override public void onClick(View view)
    {
      final String date_month_year = (String) view.getTag();
      final Intent intent = new Intent(view.getContext(), ZmanimActivity.class);
      intent.putExtra("DATE_TAG", date_month_year);
      startActivity(intent);
    }
  }

  private class RetrieveCalendarView extends AsyncTask<Void, Void, Void>
  {
    /**
     * Each run gets a fresh list, so a list already on screen is never refilled by a later load.
     */
    List<CalendarItem> listLocal = new ArrayList<>();
    // This run's own filler and month, since a newer run replaces the activity's fields.
    CalendarFunctions functions;
    int taskMonth, taskYear;

    @Override protected Void doInBackground(Void... voids)
    {
      functions.printMonth(taskMonth, taskYear);
      return null;
    }

    @Override protected void onCancelled()
    {
      super.onCancelled();
    }

    @Override protected void onPreExecute()
    {
      // Paired with setProgress(false) in onPostExecute.
      CalendarActivity.this.setProgress(true);
      // Read here, on the UI thread when the task starts, so a load always uses the month
      // _calendar held at that moment; the new CalendarFunctions also becomes the activity's
      // field.
      month = _calendar.get(Calendar.MONTH) + 1;
      year = _calendar.get(Calendar.YEAR);
      calendarFunctions = new CalendarFunctions(getBaseContext(), listLocal, month, year);
      functions = calendarFunctions;
      taskMonth = month;
      taskYear = year;
      super.onPreExecute();
    }

    @Override protected void onPostExecute(Void aVoid)
    {
      // Runs on the UI thread after printMonth has returned, so the list is handed over only once
      // the worker is done with it.
      adapter.setList(listLocal);
      adapter.notifyDataSetChanged();
      CalendarActivity.this.setProgress(false);
      super.onPostExecute(aVoid);
    }

    @Override protected void onProgressUpdate(Void... values)
    {
      super.onProgressUpdate(values);
    }
  }
}
