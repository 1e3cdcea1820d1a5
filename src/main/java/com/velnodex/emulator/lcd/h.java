package com.velnodex.emulator.lcd;

import java.awt.Dimension;

/**
 * A line of text.
 */
public class h extends n {

  private com.velnodex.browser.n text;

  /** The style the line is tagged with, e.g. "alert". */
  private String tag;

  public h(com.velnodex.browser.n text) {
    this.text = text;
  }

  public h(String text) {
    this(new com.velnodex.browser.n(text));
  }

  public void a(String tag) {
    this.tag = tag;
  }

  /** Sets the text. */
  public void do__5(com.velnodex.browser.n text) {
    this.text = text;
  }

  /** The text. */
  public String af() {
    return text.a();
  }

  public Dimension new__2() {
    LcdFont font = try_();
    if (font == null) {
      return new Dimension(0, 0);
    }
    return new Dimension(font.getStringWidth(af()), font.getMaxHeight());
  }

  public void a(s gc) {
    gc.a(af(), try_().getMaxAscent(), i(), goto_(), j(), false);
  }
}
