package com.lornerex.datamodel;

import android.graphics.drawable.Drawable;

/**
 * One cell of the floating-touch popup: an action id (ActionTypes), its label and icon, a state
 * value for toggles (on/off, a mode) and, for an app shortcut, the app's package.
 */
public class ActionItem {
    private final int id;
    private final String label;
    private final Drawable icon;
    private int value;
    private final String packageName;

    public ActionItem(int id, String label, Drawable icon, int value, String packageName) {
        this.id = id;
        this.label = label;
        this.icon = icon;
        this.value = value;
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public int getActionId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return label;
    }

    public String getTitle() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getPackageName() {
        return packageName;
    }

    /** Items are equal when their action ids are, whatever their state. */
    @Override
    public boolean equals(Object o) {
        return o instanceof ActionItem && ((ActionItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
