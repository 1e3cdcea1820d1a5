package com.velnodex.emulator.lcd;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Canvas: draws lines, boxes and LCD text onto an AWT Graphics.
 */
public class LcdCanvas {

  private Graphics g;

  private LcdFont font;

  public LcdCanvas(Graphics g) {
    this.g = g;
  }

  /** A canvas with its origin at x, y. */
  public LcdCanvas child(int x, int y) {
    // g.create() gives the child its own Graphics, so its translate and colour leave this canvas
    // unchanged. The font is shared by reference.
    LcdCanvas cs = new LcdCanvas(g.create());
    cs.g.translate(x, y);
    cs.font = font;
    return cs;
  }

  public void setFont(LcdFont font) {
    this.font = font;
  }

  public void setColor(Color color) {
    g.setColor(color);
  }

  /** Line. */
  public void drawLine(int x1, int y1, int x2, int y2) {
    g.drawLine(x1, y1, x2, y2);
  }

  /** Outline of the box. */
  public void drawRect(int x, int y, int width, int height) {
    // AWT's drawRect covers width + 1 by height + 1 pixels, so this keeps the outline inside the
    // box: a 6 by 8 box spans columns 0 to 5.
    g.drawRect(x, y, width - 1, height - 1);
  }

  /** Filled box. */
  public void fillRect(int x, int y, int width, int height) {
    g.fillRect(x, y, width, height);
  }

  /**
   * Draws a glyph of LcdFont with its bottom row on the baseline y. Only its set pixels are drawn,
   * so what is behind it shows through whether or not it is drawn transparent.
   */
  public void drawGlyph(byte[] glyph, int x, int y, boolean transparent) {
    for (int col = 0; col < glyph.length; col++) {
      for (int row = 0; row < 8; row++) {
        if ((glyph[col] & (1 << row)) != 0) {
          // Bit 0 is the top row. With ROWS 7 and baseline y, row 0 lands at y - 6 and row 6 on y;
          // bit 7 would fall one below the baseline.
          g.fillRect(x + col, y - LcdFont.ROWS + 1 + row, 1, 1);
        }
      }
    }
  }

  /** Draws the text in the canvas's font from x, on the baseline y. */
  public void drawString(String text, int x, int y, boolean transparent) {
    for (int k = 0; k < text.length(); k++) {
      char ch = text.charAt(k);
      drawGlyph(font.getGlyph(ch), x, y, transparent);
      x += font.getCharWidth(ch);
    }
  }

  /** Draws the text aligned within the width, moved right by x. */
  public void drawAligned(String text, int y, int width, int align, int x, boolean transparent) {
    drawString(text, x + alignedX(align, width, font.getStringWidth(text)), y, transparent);
  }

  /** X of content of that width aligned within the width. */
  static int alignedX(int align, int width, int contentWidth) {
    if (align == Widget.CENTER) {
      // Rounds down: width 20 and content 13 give 3. Content wider than the width gives a negative
      // x.
      return (width - contentWidth) / 2;
    }
    // Any value other than CENTER or RIGHT aligns left.
    return align == Widget.RIGHT ? width - contentWidth : 0;
  }
}
