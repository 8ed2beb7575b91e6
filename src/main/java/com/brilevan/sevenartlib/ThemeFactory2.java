package com.brilevan.sevenartlib;

public interface ThemeFactory2 {
  /**
   * A null result makes ThemeManager.load throw a RuntimeException.
   */
  Theme createTheme(ThemeResourceRef ref);
}
