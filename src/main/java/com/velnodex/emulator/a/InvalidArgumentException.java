package com.velnodex.emulator.a;

/**
 * A library function was given an argument it cannot take.
 */
public class InvalidArgumentException extends LibraryException {

  /**
   * It is a LibraryException, so catching LibraryException also catches argument errors.
   */
  public InvalidArgumentException(String message) {
    super(message);
  }
}
