/*
 * Builds the cells of a month grid whose weeks start on Sunday. printMonth appends them to the
 * list given at construction: first the days of the previous month that share the first week, then
 * every day of the requested month, then days of the following month. createCalendarItem makes
 * each cell, pairing the Gregorian date with its Jewish day and month name. It also formats the
 * civil date and sets the today, holiday, semi-holiday and Shabbat flags. The two display
 * preferences are read once in the constructor and apply to every cell this instance creates.
 */
package ru.brilefen.app.functions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import ru.brilefen.app.helpers.Helpers;
import ru.brilefen.app.items.CalendarItem;

public class CalendarFunctions {

    // Days of the week enumeration
    private final String[] weekdays = {
            "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };
    // Months enumeration
    private final String[] months = {
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
    };
    // No of days in Months
    private final int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Shared with the caller; printMonth only appends to it and never clears it, so cells from
     * repeated calls accumulate.
     */
    private final List<CalendarItem> list;
    private final int month;
    private final int year;
    private Context context;

    private int currentDayOfMonth; // Current Day of the Month ex. 1st, 2nd....31st
    private int currentWeekDay;
    private int daysInMonth;
    private Helpers helpers;
    private Boolean americanMonthDay;
    private Boolean israelHollidays;
    private int prevMonthDays;
    /**
     * Added so that the first leading cell is the right day: with 29 previous-month days and 5
     * leading cells, 29 - 5 + 1 gives 25 rather than 24.
     */
    private static final int DAY_OFFSET = 1;

    public CalendarFunctions(Context context, List<CalendarItem> list, int month, int year) {
        this.list = list;
        this.month = month;
        this.year = year;
        this.context = context;
        helpers = new Helpers(context);

        // Both flags are read only here, so a later settings change affects only new instances;
        // the false defaults give day.month order and holidays outside Israel.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        americanMonthDay = sharedPref.getBoolean("AmericanMonthDay", false);
        israelHollidays = sharedPref.getBoolean("IsraelHollidays", false);

    }


    /**
     * mm is one-based (1 = January), while the month tables and the created items use zero-based
     * months, hence the mm - 1 and mm - 2 offsets below.
     */
    public void printMonth(int mm, int yy) {


        // This is the table value, so February counts 28 here until the leap-year step below adds
        // a day.
        daysInMonth = getNumberOfDaysOfMonth(mm - 1);

        int trailingSpaces = 0;

        int PrevMonth, PrevMonthDays, NextMonth, NextYear, PrevYear;
        PrevYear = yy;

        // Month indices below are zero-based, as in GregorianCalendar
        if (mm == 12) { // if December
            // For December this gives zero-based 10, November, the same formula the general branch
            // uses.
            PrevMonth = mm - 2; // last Month
            PrevMonthDays = getNumberOfDaysOfMonth(PrevMonth);
            NextMonth = 0; // January
            NextYear = yy + 1;
            Log.d(Helpers.TAG, "*->PrevYear: " + PrevYear + " PrevMonth:" + PrevMonth + " NextMonth: " + NextMonth + " NextYear: " + NextYear);
        }
        else if(mm == 1){ // If Month is January
            PrevMonth = 11; // Last Month = December
            PrevYear = yy - 1; // Decrease Year by 1
            PrevMonthDays = getNumberOfDaysOfMonth(PrevMonth); // Number of Days in December
            NextMonth = 1; // February
            NextYear = yy;
            Log.d(Helpers.TAG, "**--> PrevYear: " + PrevYear + " PrevMonth:" + PrevMonth + " NextMonth: " + NextMonth + " NextYear: " + NextYear);
        }
        else{ // if Month > January
            // For mm = 5 (May) this gives PrevMonth 3 (April) and NextMonth 5 (June), both
            // zero-based.
            PrevMonth = mm - 2; // Previous Month
            NextYear = yy;
            PrevYear = yy;
            NextMonth = mm; // Next Month
            PrevMonthDays = getNumberOfDaysOfMonth(PrevMonth);
            Log.d(Helpers.TAG,"***---> PrevYear: " + PrevYear + " PrevMonth:" + PrevMonth + " NextMonth: " + NextMonth + " NextYear: " + NextYear);
        }
        // GregorianCalendar months are zero-based
        GregorianCalendar cal = new GregorianCalendar(yy, mm - 1, 1);


        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 counts the cells
        // before the 1st in a week that starts on Sunday; a month starting on Sunday gets none.
        trailingSpaces = cal.get(Calendar.DAY_OF_WEEK) - 1;
        Log.d(Helpers.TAG, "Week Day:" + trailingSpaces + " is " + getWeekDayAsString(trailingSpaces));
        // Week day of the 1st of the month

        Log.d(Helpers.TAG, "No. Trailing space to Add: " + trailingSpaces);
        Log.d(Helpers.TAG, "No. of Days in Previous Month: " + PrevMonthDays);

        // In a leap year only two lengths change: February's own, or the previous February's when
        // March is shown. The else binds to the inner if, so neither change happens outside leap
        // years.
        if (cal.isLeapYear(cal.get(Calendar.YEAR)))
            if (mm == 2)  // If February in Leap Year Add one more
                ++daysInMonth;
            else if (mm == 3) // If month after February add one more. i.e next month of Leap Year
                ++PrevMonthDays;



        //Populate Previous month
        for (int i = 0; i < trailingSpaces; i++) {
            // Example: March 2024 starts on a Friday, so trailingSpaces is 5 and PrevMonthDays is
            // 29, giving cells for February 25 through 29, 2024.
            list.add(
                    (
                            createCalendarItem(
                                    (PrevMonthDays - trailingSpaces + DAY_OFFSET) + i,
                                    PrevMonth,
                                    PrevYear,
                                    false)
                    )
            );
        }


        //Populating current month
        for (int i = 1; i <= daysInMonth; i++) {
            // Current-month cells carry the zero-based month and the true flag that marks them as
            // part of the shown month.
            list.add(createCalendarItem(i, mm - 1, yy, true));
        }

        // Populate next month
        for (int i = 0; i < list.size() % 7; i++) {
            // Following-month cells are numbered from 1 and flagged as outside the shown month.
            list.add(
                    (
                            createCalendarItem(
                                    i + 1,
                                    NextMonth,
                                    NextYear,
                                    false)
                    )
            );
        }


    }


    /**
     * @return the currentWeekDay
     */
    public int getCurrentWeekDay() {
        return currentWeekDay;
    }

    /**
     * @param currentWeekDay the currentWeekDay to set
     */
    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    /**
     * Get Month enumeration
     */
    private String getMonthAsString(int i) {
        return months[i];
    }

    /**
     * Get Weekday enumeration
     */
    private String getWeekDayAsString(int i) {

        // Index 0 is Sunday, which matches the zero-based trailingSpaces value printMonth passes
        // in.
        return weekdays[i];

    }

    /**
     * Get Number of days enumeration
     */
    private int getNumberOfDaysOfMonth(int i) {
        // The index is zero-based; February always returns 28, and an index outside 0 to 11 throws
        // ArrayIndexOutOfBoundsException.
        return daysOfMonth[i];
    }

    /**
     * month is zero-based, and currentMonth marks whether the cell belongs to the shown month
     * rather than a neighbouring one.
     */
    private CalendarItem createCalendarItem(int day, int month, int year, Boolean currentMonth){

        CalendarItem calendarItem = new CalendarItem();
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        // Today's date is read from the device clock before the calendar is moved to the cell's
        // date.
        int todayDay = gregorianCalendar.get(Calendar.DAY_OF_MONTH);
        int todayMonth = gregorianCalendar.get(Calendar.MONTH);
        int todayYear = gregorianCalendar.get(Calendar.YEAR);
        // Only year, month and day change; the time of day from construction is kept.
        gregorianCalendar.set(year,month,day);
        JewishCalendar jewishCalendar = new JewishCalendar();
        // The Israel flag from settings changes which days the Jewish calendar counts as festival
        // days.
        jewishCalendar.setInIsrael(israelHollidays);
        jewishCalendar.setDate(gregorianCalendar);

        HebrewDateFormatter hebrewDateFormatter = new HebrewDateFormatter();

        // Zero-padding example: day 5 with zero-based month 2 gives "05" and "03", so civilDate is
        // "05.03", or "03.05" in American order.
        String dd = day + "";
        if (dd.length() == 1){
            dd = "0" + day;
        }
        String mm = (month + 1) + "";
        if (mm.length() == 1){
            mm = "0" + mm;
        }

        String civilDate = dd + "." + mm;

        if (americanMonthDay) {

            civilDate = mm + "." + dd;
        }

        // The Jewish month name has its spaces removed and is passed with the context to
        // Helpers.getStringResourceByName; the returned value is stored as the displayed month.
        calendarItem.setJewishMonth(
                Helpers.getStringResourceByName(
                        hebrewDateFormatter.formatMonth(jewishCalendar).replace(" ",""),
                        context));
        calendarItem.setJewishDate(jewishCalendar.getJewishDayOfMonth() + "");
        calendarItem.setCivilDate(civilDate);
        calendarItem.setGregorianCalendar(gregorianCalendar);
        calendarItem.setToday(
                day == todayDay && month == todayMonth && year == todayYear);
        // Holiday days are festivals, fasts, Chanukah and day 33 of the Omer count.
        calendarItem.setHoliday((
                jewishCalendar.isYomTov() ||
                jewishCalendar.isTaanis() ||
                jewishCalendar.isChanukah() ||
                jewishCalendar.getDayOfOmer() == 33 // Lag Baomer
                ));
        calendarItem.setSemiHoliday(
                jewishCalendar.isRoshChodesh() || jewishCalendar.isErevYomTov() || jewishCalendar.isCholHamoed()  ||
                        Helpers.isTwentySixIyar(jewishCalendar));
        // Saturday cells are flagged as Shabbat whatever the holiday checks return.
        calendarItem.setShabbat(gregorianCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY);

        calendarItem.setCurrentMonth(currentMonth);

        calendarItem.setDay(day);
        calendarItem.setMonth(month);
        calendarItem.setYear(year);

        return calendarItem;
    }


}
