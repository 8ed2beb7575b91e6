package com.brilevan.sevenartlib;

/**
 * Unchecked exception thrown by ThemePackReader for pack xml errors.
 */
public final class ThemeException2 extends RuntimeException {
  public ThemeException2() {
  }

  public ThemeException2(String detailMessage) {
    super(detailMessage);
  }
}
