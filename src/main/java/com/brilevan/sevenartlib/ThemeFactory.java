package com.brilevan.sevenartlib;

/**
 * Builds a Theme from a ThemeResourceRef; ClockTheme.createFactory supplies one.
 */
public interface ThemeFactory {
  Theme createTheme(ThemeResourceRef ref);
}
