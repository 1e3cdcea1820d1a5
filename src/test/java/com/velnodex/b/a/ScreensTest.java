package com.velnodex.b.a;

import static org.junit.Assert.*;

import com.velnodex.browser.Text;
import com.velnodex.emulator.lcd.LcdFont;
import com.velnodex.emulator.lcd.LcdLayout;
import com.velnodex.emulator.lcd.LcdCanvas;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.Vector;
import org.junit.Test;

public class ScreensTest {

  /**
   * getRGB on a TYPE_INT_RGB image returns pixels with full alpha, as these constants have, so
   * they compare directly.
   */
  static final int BLACK = Color.black.getRGB(), WHITE = Color.white.getRGB();

  /** The LCD as the plug-ins set it up. */
  static com.velnodex.emulator.lcd.Lcd lcd(Properties settings) {
    com.velnodex.emulator.lcd.Lcd lcd = new com.velnodex.emulator.lcd.Lcd(new com.velnodex.emulator.a.Executive(settings));
    lcd.removeAll();
    lcd.setLayout(new LcdLayout());
    return lcd;
  }

  static BufferedImage paint(com.velnodex.emulator.lcd.Lcd lcd) {
    // Sixteen 6-pixel cells across; the bottom row, y 64, is where soft key labels are checked.
    BufferedImage img = new BufferedImage(96, 65, BufferedImage.TYPE_INT_RGB);
    lcd.paint(new LcdCanvas(img.getGraphics()));
    return img;
  }

  /** Whether the text's glyph cells are in the image from x on the baseline y, in that colour only. */
  static boolean drawn(BufferedImage img, String text, int x, int y, int rgb) {
    for (int k = 0; k < text.length(); k++) {
      byte[] glyph = new LcdFont().getGlyph(text.charAt(k));
      // Each cell is 6 columns, the 5 glyph columns plus an empty spacing column, and 7 rows from
      // y - 6 to y; bit n of a column byte is row n from the top.
      for (int col = 0; col < 6; col++) {
        int bits = col < 5 ? glyph[col] : 0;
        for (int row = 0; row < 7; row++) {
          // A pixel passes only if it has the colour exactly where the glyph bit is set, so a
          // stray mark or a background of the same colour fails the check.
          if (((bits >> row & 1) == 1) != (img.getRGB(x + 6 * k + col, y - 6 + row) == rgb)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  @Test
  public void alertShowsHeaderAndLinesThenItsTimerClosesIt() throws Exception {
    com.velnodex.emulator.lcd.Lcd lcd = lcd(new Properties());
    Screen card = new Screen("card");
    card.addLine(new com.velnodex.emulator.lcd.TextLine("Card"));
    lcd.show(card);
    Alert alert = new Alert(new Header(new Text("!")), new String[] {"Hello", "World"});
    lcd.show(alert);
    BufferedImage img = paint(lcd);
    // a blank row, then the lines one under the other with the header at the right of the first
    assertTrue(drawn(img, "      ", 0, 7, BLACK));
    assertTrue(drawn(img, "Hello", 0, 15, BLACK));
    assertTrue(drawn(img, "World", 0, 23, BLACK));
    // x 90 is the last of the 16 cells, so the header sits flush right on the first text line.
    assertTrue(drawn(img, "!", 90, 15, BLACK));
    long end = System.currentTimeMillis() + 6000;
    while (lcd.current() == alert && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    assertSame(card, lcd.current());
    assertTrue(drawn(paint(lcd), "Card", 0, 7, BLACK));
  }

  @Test
  public void keysMoveTheHighlightAndFireActions() throws Exception {
    final Vector fired = new Vector();
    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fired.addElement(e.getActionCommand());
      }
    };
    com.velnodex.emulator.lcd.Lcd lcd = lcd(new Properties());
    Screen home = new Screen("home");
    lcd.show(home);
    Screen card = new Screen("card");
    Item first = new Item(new Text("One"), listener, true);
    card.add(first);
    card.add(new Item(new Text("Text"), listener, false));
    SelectableItem go = new SelectableItem(new Text("Go"), listener) {
      protected String getText() {
        return "Go";
      }
    };
    card.add(go);
    card.setKey(com.velnodex.emulator.lcd.Lcd.SOFT1, "Opt", listener);
    lcd.show(card);
    lcd.key(com.velnodex.emulator.lcd.Lcd.DOWN);
    // One DOWN after showing the card is enough to highlight the first item.
    assertTrue(first.isHighlighted());
    lcd.key(com.velnodex.emulator.lcd.Lcd.DOWN);
    lcd.key(com.velnodex.emulator.lcd.Lcd.DOWN);
    assertFalse(first.isHighlighted());
    assertTrue(go.isHighlighted());
    BufferedImage img = paint(lcd);
    // the highlighted item's text inverted inside its brackets; the soft key's label at the bottom
    assertTrue(drawn(img, "[", 0, 23, BLACK) && drawn(img, "Go", 6, 23, WHITE) && drawn(img, "]", 18, 23, BLACK));
    assertTrue(drawn(img, "Text", 0, 15, BLACK) && drawn(img, "Opt", 0, 64, BLACK));
    lcd.key(com.velnodex.emulator.lcd.Lcd.SELECT);
    lcd.key(com.velnodex.emulator.lcd.Lcd.UP);
    lcd.key(com.velnodex.emulator.lcd.Lcd.SELECT);
    lcd.key(com.velnodex.emulator.lcd.Lcd.SOFT1);
    // SELECT fires the highlighted Go, UP returns to One, SELECT fires it, and SOFT1 delivers the
    // screen's name as its command, in that order.
    assertEquals("[Go, One, card]", fired.toString());
    lcd.key(com.velnodex.emulator.lcd.Lcd.BACK);
    assertSame(home, lcd.current());
  }

  @Test
  public void characterSelectorInvertsTheCurrentCharacter() {
    com.velnodex.emulator.lcd.Lcd lcd = lcd(new Properties());
    Screen screen = new Screen("chars");
    screen.add(new CharacterSelector(new CharacterModel() {
      public String getCharacters() {
        return "abc";
      }

      public int getPosition() {
        return 1;
      }
    }, null));
    lcd.show(screen);
    BufferedImage img = paint(lcd);
    // one a row from the top border; the current row filled, its character in the inverse colour
    assertTrue(drawn(img, "a", 3, 9, BLACK) && drawn(img, "b", 3, 17, WHITE));
    // Column 2 lies in the filled current row (rows 11 to 17) but not in a's row (rows 3 to 9), so
    // it is black at y 12 and white at y 5.
    assertEquals(BLACK, img.getRGB(2, 12));
    assertEquals(WHITE, img.getRGB(2, 5));
  }

  /**
   * A do-nothing view the settings name by its class name; only the type createView returns is
   * checked.
   */
  public static class View implements com.velnodex.emulator.a.View {
    public View(com.velnodex.emulator.lcd.Lcd lcd) {
    }

    public void show(com.velnodex.emulator.a.ContentData data) {
    }

    public void close() {
    }
  }

  @Test
  public void viewsAreTheClassesTheSettingsName() throws Exception {
    Properties settings = new Properties();
    // The key is lcd.view. followed by the data class's name; a class with no such setting, such
    // as Integer, gets null.
    settings.setProperty("lcd.view.java.lang.String", View.class.getName());
    com.velnodex.emulator.lcd.Lcd lcd = lcd(settings);
    assertTrue(lcd.createView(String.class) instanceof View);
    assertNull(lcd.createView(Integer.class));
  }
}
