package com.velnodex.b.a;

/**
 * The text a ScrollingTextWidget shows one character a row.
 */
public interface a {

  /** Whether the widget is to take no room. */
  public boolean try_();

  public String goto_();
}
