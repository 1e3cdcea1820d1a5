package com.velnodex.emulator.lcd;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * The LCD device: a panel of screens, the last added the current one, shown on an AWT component
 * at the phone's resolution and zoomed. Up and down move the highlight between the selectable
 * widgets of the current screen, select fires the highlighted one; the soft keys, back, select
 * with nothing highlighted, and up and down past the first or last selectable widget (or with none) go to the screen. The view for data of a class is the class named by the setting "lcd.view." and the
 * data class's name; it is made with the LCD.
 */
public class l extends i implements com.velnodex.emulator.a.o {

  /** Keys, as the arrow keys, Enter, F1, F2 and Escape or Backspace press them. */
  public static final int SELECT = 0;

  public static final int BACK = 1;

  public static final int SOFT1 = 2;

  public static final int SOFT2 = 3;

  public static final int UP = 4;

  public static final int DOWN = 5;

  private static final int ZOOM = 3;

  private com.velnodex.emulator.a.l executive;

  private Canvas display = new Canvas() {

    public Dimension getPreferredSize() {
      return new Dimension(i() * ZOOM, n() * ZOOM);
    }

    public void update(Graphics g) {
      paint(g);
    }

    public void paint(Graphics g) {
      BufferedImage image = new BufferedImage(i(), n(), BufferedImage.TYPE_INT_RGB);
      Graphics ig = image.getGraphics();
      l.this.a(new s(ig));
      ig.dispose();
      g.drawImage(image, 0, 0, i() * ZOOM, n() * ZOOM, null);
    }
  };

  public l(com.velnodex.emulator.a.l executive) {
    this.executive = executive;
    font = new LcdFont();
    if__2(96, 65);
    display.addKeyListener(new KeyAdapter() {

      public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
          case KeyEvent.VK_ENTER:
            key(SELECT);
            break;
          case KeyEvent.VK_ESCAPE:
          case KeyEvent.VK_BACK_SPACE:
            key(BACK);
            break;
          case KeyEvent.VK_F1:
            key(SOFT1);
            break;
          case KeyEvent.VK_F2:
            key(SOFT2);
            break;
          case KeyEvent.VK_UP:
            key(UP);
            break;
          case KeyEvent.VK_DOWN:
            key(DOWN);
            break;
        }
      }
    });
  }

  /** The component showing the LCD and taking its keys, to put in a window. */
  public Component getComponent() {
    return display;
  }

  public com.velnodex.emulator.a.l getExecutive() {
    return executive;
  }

  public com.velnodex.emulator.a.n a(Class dataClass) throws Exception {
    String view = executive.for_("lcd.view." + dataClass.getName());
    if (view == null) {
      return null;
    }
    return (com.velnodex.emulator.a.n) Class.forName(view).getConstructor(new Class[] {l.class}).newInstance(
        new Object[] {this});
  }

  /** Makes the screen the current one. */
  public synchronized void show(com.velnodex.b.a.h screen) {
    byte__2(screen);
    display.repaint();
  }

  /** Takes the screen off; the one shown before it is current again. */
  public synchronized void close(com.velnodex.b.a.h screen) {
    remove(screen);
    display.repaint();
  }

  /** The current screen, or null. */
  public synchronized com.velnodex.b.a.h current() {
    return children.isEmpty() ? null : (com.velnodex.b.a.h) children.lastElement();
  }

  /** Handles a key on the current screen. */
  public void key(int key) {
    com.velnodex.b.a.h screen = current();
    if (screen == null) {
      return;
    }
    Vector items = new Vector();
    selectable(screen, items);
    int at = -1;
    for (int k = 0; k < items.size(); k++) {
      if (((n) items.elementAt(k)).char_()) {
        at = k;
      }
    }
    int to = Math.max(0, Math.min(items.size() - 1, key == UP ? at - 1 : at + 1));
    if ((key == UP || key == DOWN) && !items.isEmpty() && to != at) {
      if (at >= 0) {
        ((n) items.elementAt(at)).setHighlighted(false);
      }
      ((n) items.elementAt(to)).setHighlighted(true);
    } else if (key == SELECT && at >= 0) {
      ((n) items.elementAt(at)).select();
    } else {
      screen.action(key);
    }
    display.repaint();
  }

  /** The text in lines that fit the LCD: broken at each line end, and between words where they can be. */
  public String[] lines(String text) {
    Vector lines = new Vector();
    String[] parts = com.velnodex.a.k.a(text, "\r\n");
    for (int k = 0; k < parts.length; k++) {
      String rest = parts[k];
      while (rest.length() > 0) {
        String line = o.a(rest, try_(), i());
        int space = line.lastIndexOf(' ');
        if (line.length() < rest.length() && rest.charAt(line.length()) != ' ' && space > 0) {
          line = line.substring(0, space);
        }
        line = line.length() > 0 ? line : rest.substring(0, 1);
        lines.addElement(line);
        rest = rest.substring(line.length()).trim();
      }
    }
    String[] out = new String[lines.size()];
    lines.copyInto(out);
    return out;
  }

  /** Adds the selectable widgets under the panel in the order they are laid out. */
  private static void selectable(i panel, Vector items) {
    for (int k = 0; k < panel.getChildCount(); k++) {
      n child = panel.getChild(k);
      if (child.isSelectable()) {
        items.addElement(child);
      }
      if (child instanceof i) {
        selectable((i) child, items);
      }
    }
  }

  /** Paints the current screen, and its soft keys' labels in the bottom row. */
  public synchronized void a(s gc) {
    layout();
    gc.a(c());
    gc.do_(0, 0, i(), n());
    com.velnodex.b.a.h screen = current();
    if (screen == null) {
      return;
    }
    paint(gc, screen);
    int row = try_().getMaxHeight();
    gc.do_(0, n() - row, i(), row);
    gc.a(try_());
    gc.a(if__6());
    String left = screen.label(SOFT1);
    String right = screen.label(SOFT2);
    int y = n() - 1;
    if (left != null) {
      gc.a(left, 0, y, false);
    }
    if (right != null) {
      gc.a(right, i() - try_().getStringWidth(right), y, false);
    }
  }
}
