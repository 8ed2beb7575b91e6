/*
 * As a RuntimeException it needs no throws clause at the throw sites or callers. One constructor
 * carries a message and the other none.
 */
package com.brilevan.sevenartlib;

/**
 * Unchecked exception thrown by ThemePackReader for pack xml errors.
 */
public final class ThemePackException extends RuntimeException {
  public ThemePackException() {
  }

  public ThemePackException(String detailMessage) {
    super(detailMessage);
  }
}
