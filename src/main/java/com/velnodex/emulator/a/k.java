package com.velnodex.emulator.a;

/**
 * A library function failed; it may carry a value.
 */
public class k extends Exception {

  private Object value;

  private boolean hasValue;

  public k(String message) {
    super(message);
  }

  public k(String message, Object value) {
    super(message);
    this.value = value;
    hasValue = true;
  }

  /** Whether a value was given. */
  public boolean a() {
    return hasValue;
  }

  /** The value given. */
  public Object if_() {
    return value;
  }
}
