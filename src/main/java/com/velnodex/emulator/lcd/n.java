package com.velnodex.emulator.lcd;

import java.awt.Color;
import java.awt.Dimension;

/**
 * A widget on the LCD: bounds within its panel, alignment, highlight, and painting onto a canvas.
 */
public class n {

  /** Alignment of the content: left, centre, right. */
  public static final int LEFT = 0;

  public static final int CENTER = 1;

  public static final int RIGHT = 2;

  int x;

  int y;

  int width;

  int height;

  i parent;

  /** The font; null takes the parent's. */
  LcdFont font;

  private int align = LEFT;

  private boolean highlighted;

  /** Preferred size. */
  public Dimension new__2() {
    return new Dimension(0, 0);
  }

  public void if__2(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void for_(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /** The font, taken from the panels above; null off the LCD. */
  public LcdFont try_() {
    if (font == null && parent != null) {
      return parent.try_();
    }
    return font;
  }

  /** The panel holding this widget, or null. */
  public i m() {
    return parent;
  }

  public int i() {
    return width;
  }

  public int n() {
    return height;
  }

  /** Left indent of the content. */
  public int j() {
    return 0;
  }

  /** Colour of highlighted content: the LCD's background. */
  public Color c() {
    return Color.white;
  }

  /** Colour of normal content. */
  public Color if__6() {
    return Color.black;
  }

  public int goto_() {
    return align;
  }

  public void goto__2(int align) {
    this.align = align;
  }

  /** X where content of that width starts under the alignment. */
  public int if__4(int contentWidth) {
    return s.a(align, width, contentWidth);
  }

  public boolean char_() {
    return highlighted;
  }

  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  /** Whether the LCD's highlight can rest on this widget. */
  public boolean isSelectable() {
    return false;
  }

  /** The select key on the highlighted widget. */
  public void select() {
  }

  /** Paints the widget; the canvas's origin is the widget's corner. */
  public void a(s gc) {
  }
}
