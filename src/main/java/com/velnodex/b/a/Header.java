package com.velnodex.b.a;

/**
 * A header: a line of text an Alert shows at its top right.
 */
public class Header extends com.velnodex.emulator.lcd.TextLine {

  /**
   * The text goes straight to TextLine; Header adds nothing of its own.
   */
  public Header(com.velnodex.browser.Text text) {
    super(text);
  }
}
