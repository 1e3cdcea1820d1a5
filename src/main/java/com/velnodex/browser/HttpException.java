package com.velnodex.browser;

/**
 * A fetch ended with an HTTP status other than 200; it carries the error status data.
 */
public class HttpException extends Exception {

  /**
   * The status data for the failed fetch, public and settable after construction.
   */
  public p status;

  /**
   * The message goes to Exception; status is kept as given, not copied.
   */
  public HttpException(String message, p status) {
    super(message);
    this.status = status;
  }
}
