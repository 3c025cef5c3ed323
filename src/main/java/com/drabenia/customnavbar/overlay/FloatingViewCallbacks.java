/*
 * Declares an interface with no methods, so implementers take on no obligations.
 */
package com.drabenia.customnavbar.overlay;

public interface FloatingViewCallbacks {
}
