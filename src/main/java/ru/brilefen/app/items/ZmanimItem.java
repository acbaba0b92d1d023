package ru.brilefen.app.items;

/**
 * One row of a zmanim list: the time as text and the string resource id of its label.
 */
public class ZmanimItem {

    private String time;
    private int zmanimResourceId;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getZmanimResourceId() {
        return zmanimResourceId;
    }

    public void setZmanimResourceId(int zmanimResourceId) {
        this.zmanimResourceId = zmanimResourceId;
    }
}
