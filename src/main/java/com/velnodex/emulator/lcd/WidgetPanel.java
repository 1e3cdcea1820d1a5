package com.velnodex.emulator.lcd;

import java.awt.Dimension;
import java.util.Vector;

/**
 * A panel of widgets. Without a layout, the widgets stack from the top at full width and their
 * preferred height.
 */
public class WidgetPanel extends Widget {

  /**
   * Holds Widget objects only; getChild casts each element.
   */
  Vector children = new Vector();

  private WidgetLayout layout;

  public void setLayout(WidgetLayout layout) {
    this.layout = layout;
  }

  /** Adds a widget at the end. */
  public void add(Widget child) {
    // The parent is overwritten, so a widget still listed in another panel stays in that panel's
    // list.
    child.parent = this;
    children.addElement(child);
  }

  public void remove(Widget child) {
    // The parent is cleared only when the widget was in this panel.
    if (children.removeElement(child)) {
      child.parent = null;
    }
  }

  /** Removes all widgets. */
  public void removeAll() {
    // Parents are cleared first, while the children are still reachable through the list.
    for (int k = 0; k < children.size(); k++) {
      ((Widget) children.elementAt(k)).parent = null;
    }
    children.removeAllElements();
  }

  public Widget getChild(int index) {
    return (Widget) children.elementAt(index);
  }

  public int getChildCount() {
    return children.size();
  }

  /** Size. */
  public Dimension getSize() {
    return new Dimension(getWidth(), getHeight());
  }

  public Dimension getPreferredSize() {
    if (layout != null) {
      return layout.preferredLayoutSize(this);
    }
    // Without a layout the size is the widest child's width and the sum of the children's heights.
    Dimension size = new Dimension(0, 0);
    for (int k = 0; k < children.size(); k++) {
      Dimension d = getChild(k).getPreferredSize();
      size.width = Math.max(size.width, d.width);
      size.height += d.height;
    }
    return size;
  }

  /** Sets the bounds of the widgets. */
  public void layout() {
    if (layout != null) {
      layout.layoutContainer(this);
      return;
    }
    int top = 0;
    for (int k = 0; k < children.size(); k++) {
      Widget child = getChild(k);
      // Each child gets the panel's full width. Children below the panel's height are still
      // placed.
      int h = child.getPreferredSize().height;
      child.setLocation(0, top);
      child.setSize(getWidth(), h);
      top += h;
    }
  }

  public void paint(LcdCanvas gc) {
    // The panel is laid out on every paint, so bounds follow content changes made since the last
    // paint.
    layout();
    for (int k = 0; k < children.size(); k++) {
      paint(gc, getChild(k));
    }
  }

  /** Paints a widget at its place, starting in its font and normal colour. */
  static void paint(LcdCanvas gc, Widget child) {
    // The child canvas is a separate Graphics translated to the child's corner, so the child's
    // drawing and colour changes do not reach its siblings.
    LcdCanvas cs = gc.child(child.x, child.y);
    cs.setFont(child.getFont());
    cs.setColor(child.getNormalColor());
    child.paint(cs);
  }
}
