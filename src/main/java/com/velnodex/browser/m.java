package com.velnodex.browser;

/**
 * A fetch ended with an HTTP status other than 200; it carries the error status data.
 */
public class m extends Exception {

  public p a;

  public m(String message, p status) {
    super(message);
    a = status;
  }
}
