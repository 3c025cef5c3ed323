/*
 * Declares a single-method callback that hands a boolean state to its implementer.
 */
package com.drabenia.customnavbar.overlay;

public interface OnStateChangeListener {
    void onStateChanged(boolean state);
}
