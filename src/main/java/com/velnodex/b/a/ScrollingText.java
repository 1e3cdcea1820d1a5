package com.velnodex.b.a;

/**
 * The text a ScrollingTextWidget shows one character a row.
 */
public interface ScrollingText {

  /** Whether the widget is to take no room. */
  public boolean isHidden();

  /**
   * The characters to show, one per row of the widget.
   */
  public String getText();
}
