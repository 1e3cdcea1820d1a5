package com.velnodex.wap.core;

/**
 * A piece of a string: its text and its WBXML token type (3 inline text, 64-66 variables,
 * 128-131 string-table references, or a single value token).
 */
public class StringToken {
  private String text;
  private int type;

  public StringToken(String text, int type) {
    this.text = text;
    this.type = type;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public int getType() {
    return type;
  }

  /**
   * The table builders change the type when text becomes a reference, for example 3 becoming 131.
   */
  public void setType(int type) {
    this.type = type;
  }
}
