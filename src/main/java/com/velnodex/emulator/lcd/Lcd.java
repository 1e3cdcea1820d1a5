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
public class Lcd extends WidgetPanel implements com.velnodex.emulator.a.Device {

  /** Keys, as the arrow keys, Enter, F1, F2 and Escape or Backspace press them. */
  public static final int SELECT = 0;

  public static final int BACK = 1;

  public static final int SOFT1 = 2;

  public static final int SOFT2 = 3;

  public static final int UP = 4;

  public static final int DOWN = 5;

  /**
   * Each LCD pixel shows as 3 by 3, so the 96 by 65 LCD is 288 by 195 on screen.
   */
  private static final int ZOOM = 3;

  private com.velnodex.emulator.a.Executive executive;

  private Canvas display = new Canvas() {

    public Dimension getPreferredSize() {
      return new Dimension(Lcd.this.getWidth() * ZOOM, Lcd.this.getHeight() * ZOOM);
    }

    // Painting without AWT's default clear avoids flicker; paint covers the whole area anyway.
    public void update(Graphics g) {
      paint(g);
    }

    public void paint(Graphics g) {
      // Drawn at the LCD's own size into an off-screen image, then scaled up by ZOOM.
      BufferedImage image = new BufferedImage(Lcd.this.getWidth(), Lcd.this.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics ig = image.getGraphics();
      Lcd.this.paint(new LcdCanvas(ig));
      ig.dispose();
      g.drawImage(image, 0, 0, Lcd.this.getWidth() * ZOOM, Lcd.this.getHeight() * ZOOM, null);
    }
  };

  public Lcd(com.velnodex.emulator.a.Executive executive) {
    this.executive = executive;
    font = new LcdFont();
    setSize(96, 65);
    display.addKeyListener(new KeyAdapter() {

      // Escape and Backspace both mean BACK; all other keys are ignored.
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

  public com.velnodex.emulator.a.Executive getExecutive() {
    return executive;
  }

  public com.velnodex.emulator.a.View createView(Class dataClass) throws Exception {
    // E.g. data of class com.velnodex.browser.WmlDeck uses the setting
    // "lcd.view.com.velnodex.browser.WmlDeck".
    String view = executive.getSetting("lcd.view." + dataClass.getName());
    if (view == null) {
      return null;
    }
    // The view class needs a public constructor taking an Lcd; otherwise the reflection exception
    // is thrown from here.
    return (com.velnodex.emulator.a.View) Class.forName(view).getConstructor(new Class[] {Lcd.class}).newInstance(
        new Object[] {this});
  }

  /** Makes the screen the current one. */
  public synchronized void show(com.velnodex.b.a.Screen screen) {
    add(screen);
    display.repaint();
  }

  /** Takes the screen off; the one shown before it is current again. */
  public synchronized void close(com.velnodex.b.a.Screen screen) {
    remove(screen);
    display.repaint();
  }

  /** The current screen, or null. */
  public synchronized com.velnodex.b.a.Screen current() {
    // The last child is current, so screens stack: show puts one on top, and closing the top one
    // uncovers the one below it.
    return children.isEmpty() ? null : (com.velnodex.b.a.Screen) children.lastElement();
  }

  /** Handles a key on the current screen. */
  public void key(int key) {
    // With no screen, keys do nothing.
    com.velnodex.b.a.Screen screen = current();
    if (screen == null) {
      return;
    }
    Vector items = new Vector();
    selectable(screen, items);
    int at = -1;
    // If several widgets are highlighted, the last one counts.
    for (int k = 0; k < items.size(); k++) {
      if (((Widget) items.elementAt(k)).isHighlighted()) {
        at = k;
      }
    }
    // Clamped to the list. With 3 items and none highlighted (at -1), both DOWN and UP give 0. UP
    // at 0 gives 0 again, so the key goes to the screen.
    int to = Math.max(0, Math.min(items.size() - 1, key == UP ? at - 1 : at + 1));
    // The highlight moves only to a different widget; otherwise the key goes on to select or to
    // the screen.
    if ((key == UP || key == DOWN) && !items.isEmpty() && to != at) {
      if (at >= 0) {
        ((Widget) items.elementAt(at)).setHighlighted(false);
      }
      ((Widget) items.elementAt(to)).setHighlighted(true);
    } else if (key == SELECT && at >= 0) {
      ((Widget) items.elementAt(at)).select();
    } else {
      screen.action(key);
    }
    display.repaint();
  }

  /** The text in lines that fit the LCD: broken at each line end, and between words where they can be. */
  public String[] lines(String text) {
    Vector lines = new Vector();
    String[] parts = com.velnodex.a.Util.split(text, "\r\n");
    for (int k = 0; k < parts.length; k++) {
      String rest = parts[k];
      // An empty part adds no line, so blank lines disappear.
      while (rest.length() > 0) {
        String line = TextFitter.fit(rest, getFont(), getWidth());
        int space = line.lastIndexOf(' ');
        // A cut inside a word goes back to the last space, but not to a space at index 0. If fit
        // gives "hello wo" of "hello world", the line becomes "hello" and the rest "world".
        if (line.length() < rest.length() && rest.charAt(line.length()) != ' ' && space > 0) {
          line = line.substring(0, space);
        }
        // When not even one character fits, one is taken anyway, so the loop always advances.
        line = line.length() > 0 ? line : rest.substring(0, 1);
        lines.addElement(line);
        // trim drops the spaces at the break, so no line starts with a space.
        rest = rest.substring(line.length()).trim();
      }
    }
    String[] out = new String[lines.size()];
    lines.copyInto(out);
    return out;
  }

  /** Adds the selectable widgets under the panel in the order they are laid out. */
  private static void selectable(WidgetPanel panel, Vector items) {
    // Depth-first in child order; a selectable panel comes before its own children.
    for (int k = 0; k < panel.getChildCount(); k++) {
      Widget child = panel.getChild(k);
      if (child.isSelectable()) {
        items.addElement(child);
      }
      if (child instanceof WidgetPanel) {
        selectable((WidgetPanel) child, items);
      }
    }
  }

  /** Paints the current screen, and its soft keys' labels in the bottom row. */
  public synchronized void paint(LcdCanvas gc) {
    // Layout runs on every paint, before the background is filled in the inverse colour.
    layout();
    gc.setColor(getInverseColor());
    gc.fillRect(0, 0, getWidth(), getHeight());
    com.velnodex.b.a.Screen screen = current();
    if (screen == null) {
      return;
    }
    paint(gc, screen);
    // The soft key row is one font height tall at the bottom and covers whatever the screen
    // painted there.
    int row = getFont().getMaxHeight();
    gc.fillRect(0, getHeight() - row, getWidth(), row);
    gc.setFont(getFont());
    gc.setColor(getNormalColor());
    String left = screen.label(SOFT1);
    String right = screen.label(SOFT2);
    // Both labels are drawn with y at the bottom pixel row; the right label is right-aligned by
    // its width.
    int y = getHeight() - 1;
    if (left != null) {
      gc.drawString(left, 0, y, false);
    }
    if (right != null) {
      gc.drawString(right, getWidth() - getFont().getStringWidth(right), y, false);
    }
  }
}
