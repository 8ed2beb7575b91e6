/*
 * Declares an empty final class with no fields or methods.
 */
package com.brilevan.sevenartlib;

public final class AttrResourceIds {
}
