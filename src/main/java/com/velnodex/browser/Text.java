/*
 * Holds a string given at construction and returns it unchanged.
 */
package com.velnodex.browser;

/**
 * A text.
 */
public class Text {

  private String text;

  public Text(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
