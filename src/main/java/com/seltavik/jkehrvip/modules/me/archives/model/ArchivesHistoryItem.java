package com.seltavik.jkehrvip.modules.me.archives.model;

/**
 * One choice of a history section: its dictionary id, its name, and whether it is chosen.
 */
public class ArchivesHistoryItem {
    private int id;
    private String name;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
