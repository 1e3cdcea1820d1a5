package com.velnodex.emulator.lcd;

import java.awt.Dimension;
import java.util.Vector;

/**
 * A panel of widgets. Without a layout, the widgets stack from the top at full width and their
 * preferred height.
 */
public class i extends n {

  Vector children = new Vector();

  private m layout;

  public void a(m layout) {
    this.layout = layout;
  }

  /** Adds a widget at the end. */
  public void byte__2(n child) {
    child.parent = this;
    children.addElement(child);
  }

  public void remove(n child) {
    if (children.removeElement(child)) {
      child.parent = null;
    }
  }

  /** Removes all widgets. */
  public void y() {
    for (int k = 0; k < children.size(); k++) {
      ((n) children.elementAt(k)).parent = null;
    }
    children.removeAllElements();
  }

  public n getChild(int index) {
    return (n) children.elementAt(index);
  }

  public int getChildCount() {
    return children.size();
  }

  /** Size. */
  public Dimension a() {
    return new Dimension(i(), n());
  }

  public Dimension new__2() {
    if (layout != null) {
      return layout.if_(this);
    }
    Dimension size = new Dimension(0, 0);
    for (int k = 0; k < children.size(); k++) {
      Dimension d = getChild(k).new__2();
      size.width = Math.max(size.width, d.width);
      size.height += d.height;
    }
    return size;
  }

  /** Sets the bounds of the widgets. */
  public void layout() {
    if (layout != null) {
      layout.a(this);
      return;
    }
    int top = 0;
    for (int k = 0; k < children.size(); k++) {
      n child = getChild(k);
      int h = child.new__2().height;
      child.for_(0, top);
      child.if__2(i(), h);
      top += h;
    }
  }

  public void a(s gc) {
    layout();
    for (int k = 0; k < children.size(); k++) {
      paint(gc, getChild(k));
    }
  }

  /** Paints a widget at its place, starting in its font and normal colour. */
  static void paint(s gc, n child) {
    s cs = gc.child(child.x, child.y);
    cs.a(child.try_());
    cs.a(child.if__6());
    child.a(cs);
  }
}
