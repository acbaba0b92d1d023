package ru.brilefen.app.items;

/**
 * A headline of a text: the id of its element, to scroll to, and its text, to list.
 */
public class HeaderItem {

    private final String id;
    private final String name;

    public HeaderItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
