package com.velnodex.b.a;

/**
 * A header: a line of text an Alert shows at its top right.
 */
public class g extends com.velnodex.emulator.lcd.h {

  public g(com.velnodex.browser.n text) {
    super(text);
  }
}
