package com.allator.pro.utilities.selectionRecyclerviewAdapter;

/**
 * Row model of the selection adapters: a name (the caption), a surname (an id or an image URL,
 * depending on the screen) and an optional object the row stands for.
 */
public class Item {
    private String name;
    private String surname;
    private Object selectedObject;

    public Item(String name, String surname) {
        this.name = name;
        this.surname = surname;
    }

    public Item(String name, String surname, Object selectedObject) {
        this.name = name;
        this.surname = surname;
        this.selectedObject = selectedObject;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    /**
     * Two rows are the same when name and surname agree, so separate wrappers of one Item match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Item)) return false;
        Item item = (Item) o;
        if (name != null ? !name.equals(item.name) : item.name != null) return false;
        return surname != null ? surname.equals(item.surname) : item.surname == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (surname != null ? surname.hashCode() : 0);
        return result;
    }
}
