package com.lornerex.datamodel;

import android.graphics.drawable.Drawable;

/**
 * One running app in the phone boost list: its label, icon, memory in bytes, whether it is
 * checked for killing, and its package.
 */
public class AppMemoryItem {
    private final String name;
    private final Drawable icon;
    private final long size;
    private boolean checked;
    private final String packageName;

    public AppMemoryItem(String name, Drawable icon, long size, boolean checked, String packageName) {
        this.name = name;
        this.icon = icon;
        this.size = size;
        this.checked = checked;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getAppName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPackageName() {
        return packageName;
    }
}
