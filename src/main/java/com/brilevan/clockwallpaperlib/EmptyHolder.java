/*
 * Declares an empty final class with no members or behavior.
 */
package com.brilevan.clockwallpaperlib;

public final class EmptyHolder {
}
