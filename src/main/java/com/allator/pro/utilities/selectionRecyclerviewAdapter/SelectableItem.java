package com.allator.pro.utilities.selectionRecyclerviewAdapter;

/**
 * An Item with a selected flag. equals/hashCode are Item's, so the flag plays no part in matching.
 */
public class SelectableItem extends Item {
    private boolean isSelected = false;

    public SelectableItem(Item item, boolean isSelected) {
        super(item.getName(), item.getSurname(), item.getSelectedObject());
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
