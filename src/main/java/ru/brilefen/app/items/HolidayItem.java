package ru.brilefen.app.items;

import java.util.Calendar;

/**
 * One holiday row: the day it falls on, its name, and its Jewish and Gregorian dates as shown.
 */
public class HolidayItem {

    private Calendar calendar;
    private String name;
    private String jewishDate;
    private String gregorianDate;

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJewishDate() {
        return jewishDate;
    }

    public void setJewishDate(String jewishDate) {
        this.jewishDate = jewishDate;
    }

    public String getGregorianDate() {
        return gregorianDate;
    }

    public void setGregorianDate(String gregorianDate) {
        this.gregorianDate = gregorianDate;
    }
}
