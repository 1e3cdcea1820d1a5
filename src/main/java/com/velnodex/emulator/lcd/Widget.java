package com.velnodex.emulator.lcd;

import java.awt.Color;
import java.awt.Dimension;

/**
 * A widget on the LCD: bounds within its panel, alignment, highlight, and painting onto a canvas.
 */
public class Widget {

  /** Alignment of the content: left, centre, right. */
  public static final int LEFT = 0;

  public static final int CENTER = 1;

  public static final int RIGHT = 2;

  /**
   * x and y are relative to the parent panel; WidgetPanel.paint translates the canvas by them.
   */
  int x;

  int y;

  int width;

  int height;

  /**
   * Set by WidgetPanel.add and cleared by remove and removeAll.
   */
  WidgetPanel parent;

  /** The font; null takes the parent's. */
  LcdFont font;

  private int align = LEFT;

  private boolean highlighted;

  /** Preferred size. */
  public Dimension getPreferredSize() {
    return new Dimension(0, 0);
  }

  public void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void setLocation(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /** The font, taken from the panels above; null off the LCD. */
  public LcdFont getFont() {
    // An unset font is looked up through each parent in turn until one has a font.
    if (font == null && parent != null) {
      return parent.getFont();
    }
    return font;
  }

  /** The panel holding this widget, or null. */
  public WidgetPanel getParent() {
    return parent;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /** Left indent of the content. */
  public int getIndent() {
    // Subclasses override this; the base has no indent.
    return 0;
  }

  /** Colour of highlighted content: the LCD's background. */
  public Color getInverseColor() {
    return Color.white;
  }

  /** Colour of normal content. */
  public Color getNormalColor() {
    return Color.black;
  }

  public int getAlign() {
    return align;
  }

  public void setAlign(int align) {
    this.align = align;
  }

  /** X where content of that width starts under the alignment. */
  public int getAlignedX(int contentWidth) {
    // Uses this widget's own width: RIGHT with width 60 and content 18 gives 42.
    return LcdCanvas.alignedX(align, width, contentWidth);
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  /** Whether the LCD's highlight can rest on this widget. */
  public boolean isSelectable() {
    // The base widget is not selectable, and its select() does nothing.
    return false;
  }

  /** The select key on the highlighted widget. */
  public void select() {
  }

  /** Paints the widget; the canvas's origin is the widget's corner. */
  public void paint(LcdCanvas gc) {
  }
}
