package com.velnodex.browser;

/**
 * A text.
 */
public class n {

  private String text;

  public n(String text) {
    this.text = text;
  }

  public String a() {
    return text;
  }
}
