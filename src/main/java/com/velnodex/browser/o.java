package com.velnodex.browser;

/**
 * A load was cancelled.
 */
public class o extends Exception {

  public o(String message) {
    super(message);
  }
}
