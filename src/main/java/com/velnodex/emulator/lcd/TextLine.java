/*
 * A widget showing one line of text. Its preferred size is the text's width in its font by one
 * font cell high. It paints the text aligned within its width, shifted right by its indent.
 */
package com.velnodex.emulator.lcd;

import java.awt.Dimension;

/**
 * A line of text.
 */
public class TextLine extends Widget {

  private com.velnodex.browser.Text text;

  /** The style the line is tagged with, e.g. "alert". */
  private String tag;

  public TextLine(com.velnodex.browser.Text text) {
    this.text = text;
  }

  public TextLine(String text) {
    this(new com.velnodex.browser.Text(text));
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  /** Sets the text. */
  public void setContent(com.velnodex.browser.Text text) {
    this.text = text;
  }

  /** The text. */
  public String getContent() {
    return text.getText();
  }

  public Dimension getPreferredSize() {
    LcdFont font = getFont();
    // Off the LCD there is no font, so the line asks for no space.
    if (font == null) {
      return new Dimension(0, 0);
    }
    return new Dimension(font.getStringWidth(getContent()), font.getMaxHeight());
  }

  public void paint(LcdCanvas gc) {
    // The baseline is the font's ascent, so the glyphs fill the top seven rows of the line's cell.
    gc.drawAligned(getContent(), getFont().getMaxAscent(), getWidth(), getAlign(), getIndent(), false);
  }
}
