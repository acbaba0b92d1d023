package ru.brilefen.app.items;

/**
 * A Tehilim chapter in the reader menu: its number and whether it is marked as a favourite.
 */
public class ReaderListItem {

    private int id;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
