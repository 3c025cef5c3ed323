/*
 * Declares an empty marker interface that has no members to implement.
 */
package com.lornerex.view.floating;

public interface FloatingMarker {
}
