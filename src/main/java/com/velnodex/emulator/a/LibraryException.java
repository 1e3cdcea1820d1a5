package com.velnodex.emulator.a;

/**
 * A library function failed; it may carry a value.
 */
public class LibraryException extends Exception {

  private Object value;

  private boolean hasValue;

  public LibraryException(String message) {
    super(message);
  }

  public LibraryException(String message, Object value) {
    super(message);
    this.value = value;
    // hasValue tells a given null value apart from no value at all.
    hasValue = true;
  }

  /** Whether a value was given. */
  public boolean hasValue() {
    return hasValue;
  }

  /** The value given. */
  public Object getValue() {
    return value;
  }
}
