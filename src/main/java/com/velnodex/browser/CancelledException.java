package com.velnodex.browser;

/**
 * A load was cancelled.
 */
public class CancelledException extends Exception {

  /**
   * Thrown by DefaultBrowser.load() when its loader thread was replaced during the fetch.
   */
  public CancelledException(String message) {
    super(message);
  }
}
