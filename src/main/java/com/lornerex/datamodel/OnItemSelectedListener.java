package com.lornerex.datamodel;

/**
 * Told the position picked in a picker dialog.
 */
public interface OnItemSelectedListener {
    void onSelect(int position);
}
