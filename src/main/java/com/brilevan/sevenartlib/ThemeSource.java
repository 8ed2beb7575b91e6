/*
 * Marker interface with no methods, implemented by the pack reader.
 */
package com.brilevan.sevenartlib;

public interface ThemeSource {
}
