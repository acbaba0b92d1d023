/*
 * Holds what one day cell of the calendar grid displays: its Jewish month and date text, its civil
 * date text, flags for today, holiday, semi-holiday, Shabbat and current month, and its Gregorian
 * day, month and year. It is a plain holder with no checks; whoever fills it sets every field.
 */
package ru.brilefen.app.items;

import java.util.GregorianCalendar;

/**
 * One cell of the month grid. month is zero-based, as in GregorianCalendar; currentMonth tells
 * whether the day belongs to the month shown or pads the grid from a neighbouring month.
 */
public class CalendarItem {

    private String jewishMonth;
    private String jewishDate;
    private String civilDate;
    /**
     * civilDate and gregorianCalendar have setters but no getters in this class.
     */
    private GregorianCalendar gregorianCalendar;
    /**
     * Each flag is false until set, so a new item counts as not today, not a holiday or Shabbat,
     * and outside the shown month.
     */
    private boolean today;
    private boolean holiday;
    private boolean semiHoliday;
    private boolean shabbat;
    private boolean currentMonth;
    /**
     * Stored as given; nothing here checks ranges or keeps these consistent with
     * gregorianCalendar.
     */
    private int day;
    private int month;
    private int year;

    public String getJewishMonth() {
        return jewishMonth;
    }

    public void setJewishMonth(String jewishMonth) {
        this.jewishMonth = jewishMonth;
    }

    public String getJewishDate() {
        return jewishDate;
    }

    public void setJewishDate(String jewishDate) {
        this.jewishDate = jewishDate;
    }

    public void setCivilDate(String civilDate) {
        this.civilDate = civilDate;
    }

    public void setGregorianCalendar(GregorianCalendar gregorianCalendar) {
        this.gregorianCalendar = gregorianCalendar;
    }

    public boolean getToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean getHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public boolean getSemiHoliday() {
        return semiHoliday;
    }

    public void setSemiHoliday(boolean semiHoliday) {
        this.semiHoliday = semiHoliday;
    }

    public boolean getShabbat() {
        return shabbat;
    }

    public void setShabbat(boolean shabbat) {
        this.shabbat = shabbat;
    }

    public boolean getCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
